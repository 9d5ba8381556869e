package databaseHelper.userManagement

import android.content.Context

import databaseHelper.AppDatabase


class UserRepository(context: Context) {
    private val userDao = AppDatabase.getDatabase(context).userDao()

    suspend fun insertUser(user: UserEntity) {
        // Mark as dirty when local change is made
        val dirtyUser = user.copy(dirty = true)
        userDao.insertUser(dirtyUser)
    }
suspend fun getUsers(): List<UserEntity> {
    return userDao.getAllUsers()
}

    suspend fun syncDirtyUsers() {
        // Loads the pending local changes; they are not sent anywhere yet
        val dirtyUsers = userDao.getDirtyUsers()
    }
    /**
     * Like insertUser, the stored copy always has dirty set, whatever the caller passed.
     */
    suspend fun updateUser(user: UserEntity) {
        userDao.updateUser(user.copy(dirty = true))
    }

    /**
     * Deletes remove the row outright, so no dirty record remains for it.
     */
    suspend fun deleteUser(id: String) {
        userDao.deleteUser(id)
    }

    suspend fun deleteMultiple(ids: List<String>) {
        userDao.deleteMultiple(ids)
    }
}
