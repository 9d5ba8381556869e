/*
 * Declares an empty class in this package with no members.
 */
package databaseHelper.routeEventsManagement

class `RouteEventEntity$$ExternalSyntheticBackport0` {
}
