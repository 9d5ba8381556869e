/*
 * Top-level response shape whose single non-null routes field carries the status and route table.
 */
package databaseHelper.routesManagement

data class RoutesApiResponse(
    val routes: RoutesWrapper
)
