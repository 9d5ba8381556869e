package helper

/**
 * Classifies the server's task status codes.
 */
object TaskStatus {

    /** True when [status] is absent, empty, `N` or `O`. */
    fun isOpen(status: String?): Boolean = status.isNullOrEmpty() ||
        status == "N" ||
        status == "O"

    /** True when [status] is one of `S`, `P`, `F` or `X`. */
    fun isFinished(status: String?): Boolean = status in setOf(
        "S",
        "P",
        "F",
        "X"
    )
}
