package helper

/** Constants for the demo database. */
object DemoSettings {
    /** The demo database name. */
    const val DATABASE = "sbodemogb"
}
