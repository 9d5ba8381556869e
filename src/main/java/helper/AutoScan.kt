package helper

/**
 * Decides whether the camera reopens after a scanned/typed code has been handled, based on the
 * continuous-scan setting. Only the value "1" enables it; a task lock or a built-in laser
 * scanner keeps the camera closed.
 */
object AutoScan {
    /**
     * Should the camera be reopened (resumed) after this code was handled? [settingValue] is the
     * raw setting value (may be null); only "1" enables it. [taskLocked] snapshots the task-wide
     * locks; [laserScannerAvailable] is true on devices with a built-in laser reader.
     */
    fun shouldReopenCamera(
        settingValue: String?,
        taskLocked: Boolean,
        laserScannerAvailable: Boolean
    ): Boolean = settingValue == "1" && !taskLocked && !laserScannerAvailable
}
