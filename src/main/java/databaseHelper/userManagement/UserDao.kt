/*
 * Room data access for the users table, with plain queries plus one transactional merge of server
 * data. upsertSyncedUsers reads all local rows and merges each incoming user with its local match.
 * It then writes the result back through insertUsers. The dirty column marks unsent local edits:
 * markUserAsSent clears it, and getDirtyUsers and countDirtyUsers read it.
 */
package databaseHelper.userManagement

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update


@Dao
interface UserDao {
    /**
     * REPLACE overwrites any row with the same key rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: UserEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUsers(users: List<UserEntity>)

    @Update
    suspend fun updateUser(user: UserEntity)

    @Query("DELETE FROM users")
    suspend fun deleteAll()

    @Query("DELETE FROM users WHERE id IN (:ids)")
    suspend fun deleteMultiple(ids: List<String>)

    /**
     * Rows with a NULL codenumber survive a non-empty list, because NOT IN yields NULL for them.
     */
    @Query("DELETE FROM users WHERE codenumber NOT IN (:codes)")
    suspend fun deleteUsersExcept(codes: List<String>)

    @Query("DELETE FROM users WHERE id = :id")
    suspend fun deleteUser(id: String)

    @Transaction
    suspend fun upsertSyncedUsers(incoming: List<UserEntity>) {
        // Local rows indexed by id, so each incoming user is matched in one lookup.
        val local = getAllUsers().associateBy { it.id }

        val merged = incoming.map { server ->
            val existing = local[server.id]
            // A user with unsent local changes keeps its local copy until it is sent.
            if (existing?.dirty == true) {
                // The server version is discarded here.
                existing
            } else if (existing != null) {
                // A blank or null server password keeps the stored one: server "" with local "abc"
                // stores "abc".
                server.copy(
                    password = if (server.password.isNullOrBlank())
                        existing.password else server.password,
                    dirty = existing.dirty
                )
            } else {
                // Users unknown locally are stored exactly as the server sent them.
                server
            }
        }

        // Local users absent from the incoming list are left untouched.
        insertUsers(merged)
    }

    @Query("SELECT * FROM users")
    suspend fun getAllUsers(): List<UserEntity>

    @Query("SELECT * FROM users WHERE id = :id LIMIT 1")
    suspend fun getUserById(id: String): UserEntity?

    @Query("SELECT * FROM users WHERE name = :name LIMIT 1")
    suspend fun getUserByName(name: String): UserEntity?

    @Query("SELECT * FROM users WHERE name = :name AND password = :password LIMIT 1")
    suspend fun getUserByNameAndPassword(name: String, password: String): UserEntity?

    @Query("UPDATE users SET dirty = 0 WHERE id = :userId")
    suspend fun markUserAsSent(userId: String)

    /**
     * Changes only codenumber; the dirty flag is not set.
     */
    @Query("UPDATE users SET codenumber = :codenumber WHERE id = :userId")
    suspend fun updateUserCodeNumber(userId: String, codenumber: String)

    @Query("SELECT * FROM users WHERE dirty = 1")
    suspend fun getDirtyUsers(): List<UserEntity>

    @Query("SELECT COUNT(*) FROM users WHERE dirty = 1")
    suspend fun countDirtyUsers(): Int
}
