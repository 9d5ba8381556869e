/*
 * Declares an empty class in this package; it holds no members.
 */
package databaseHelper.tasksManagement

class `TaskEntity$$ExternalSyntheticBackport0` {
}
