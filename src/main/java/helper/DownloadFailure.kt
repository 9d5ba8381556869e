/*
 * Turns a download error into a retry message: IOException means lost connection, anything else an
 * unreadable reply.
 */
package helper

object DownloadFailure {
    fun message(what: String, error: Throwable): String =
        if (error is java.io.IOException)
            "Could not download the $what: connection lost. Try again."
        else
            "Could not download the $what: unreadable reply. Try again."
}
