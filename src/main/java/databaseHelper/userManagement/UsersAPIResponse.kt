/*
 * Top-level response holding a single UsersWrapper in its users field.
 */
package databaseHelper.userManagement

data class UsersAPIResponse(
    val users: UsersWrapper
)
