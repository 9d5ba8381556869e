package helper

/**
 * Remembers the last reason chosen for a given task type + status, so it can be
 * offered again for the same context.
 */
object ReasonMemory {

    private var typeStatus: String = ""
    private var reasonCode: String = ""

    fun remember(type: String?, status: String, code: String?) {
        if (status.isEmpty() || code.isNullOrBlank()) return
        typeStatus = key(type, status)
        reasonCode = code
    }

    fun recall(type: String?, status: String): String? {
        if (typeStatus.isEmpty() || typeStatus != key(type, status) || reasonCode.isEmpty()) return null
        return reasonCode
    }

    fun clear() {
        typeStatus = ""
        reasonCode = ""
    }

    private fun key(type: String?, status: String): String = (type?.trim().orEmpty()) + status
}
