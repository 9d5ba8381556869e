/*
 * Describes one user row keyed by id; dirty defaults to false, and UserRepository sets it to true
 * on each insert or update.
 */
package databaseHelper.userManagement

import androidx.room.PrimaryKey

data class UserEntity(
    @PrimaryKey val id: String,
    val code: String?,
    val name: String?,
    val phoneno: String?,
    val address: String?,
    val description: String?,
    val codenumber: String?,
    val password: String?,
    var dirty: Boolean = false,
    val updated: String?,
    val updated2: String?,
    val status: String?,
    val userstatus: String?
)
