/*
 * Pairs a non-null StatusResponse with the list of RouteEntity rows it describes.
 */
package databaseHelper.routesManagement

data class RoutesWrapper(
    val status: StatusResponse,
    val table: List<RouteEntity>
)
