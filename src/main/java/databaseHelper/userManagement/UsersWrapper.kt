/*
 * Groups a StatusResponse with a list of UserEntity rows and a list of code strings.
 */
package databaseHelper.userManagement

data class UsersWrapper(
    val status: StatusResponse,
    val table: List<UserEntity>,
    val codes: List<String>
)
