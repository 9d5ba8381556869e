/*
 * Declares an empty class here with no fields or methods.
 */
package databaseHelper.userManagement

class `UserEntity$$ExternalSyntheticBackport0` {
}
