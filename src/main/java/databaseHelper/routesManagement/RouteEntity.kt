/*
 * Holds one route record as plain values: id is the only required String, every other text field
 * may be null, and dirty defaults to false when a caller leaves it out.
 */
package databaseHelper.routesManagement

data class RouteEntity(
    val id: String,
    val direction: String?,
    val numberplate: String?,
    val device: String?,
    val driver: String?,
    val driver2: String?,
    val status: String?,
    val status2: String?,
    val statusclock: String?,
    val updated: String?,
    val updated2: String?,
    val start: String?,
    val stop: String?,
    val pin: String?,
    val pin2: String?,
    val startsurvey: String?,
    val stopsurvey: String?,
    val mileage: String?,
    val tasks: String?,
    val archived: String?,

    val dirty: Boolean = false
)
