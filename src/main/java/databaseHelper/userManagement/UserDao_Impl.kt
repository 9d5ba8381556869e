/*
 * Maps `UserEntity` objects to rows of the `users` table and back through prepared SQLite
 * statements. Three adapter objects hold the insert, delete-by-id and full-update statements and
 * their bindings. Every DAO method builds its SQL, runs it inside `performSuspending` on `__db`,
 * binds its arguments from index 1 in placeholder order, steps the statement and closes it in a
 * `finally`. Writes pass read-only false and transaction true, and reads pass true and false.
 * Every query that returns users turns each row into an entity through the private converter at
 * the end, so table columns and entity fields meet in two places only: the adapters' bindings and
 * that converter.
 */
package databaseHelper.userManagement

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Room implementation of UserDao over the users table that AppDatabase_Impl creates.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class UserDao_Impl(
  __db: RoomDatabase,
) : UserDao {
  /**
   * The only state the DAO holds; every method takes its connection from this database through
   * `performSuspending`, and each statement is opened and closed within one call.
   */
  private val __db: RoomDatabase = __db

  /**
   * INSERT OR REPLACE makes SQLite delete any existing row that clashes with a unique or
   * primary-key constraint and then insert the new one. Inserting a user whose key already exists
   * therefore overwrites all 13 columns instead of failing.
   */
  private val __insertAdapterOfUserEntity: EntityInsertAdapter<UserEntity> = object : EntityInsertAdapter<UserEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `users` (`id`,`code`,`name`,`phoneno`,`address`,`description`,`codenumber`,`password`,`dirty`,`updated`,`updated2`,`status`,`userstatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"
  
    // Placeholder indexes are 1-based and follow the column list in `createQuery` exactly, so
    // adding or moving a column means changing both the SQL text and these indexes. Each nullable
    // field binds SQL NULL when it is null, and `id` is bound with no null check.
    protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
      statement.bindText(1, entity.id)
      val _tmpCode: String? = entity.code
      if (_tmpCode == null) {
        statement.bindNull(2)
      } else {
        statement.bindText(2, _tmpCode)
      }
      val _tmpName: String? = entity.name
      if (_tmpName == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmpName)
      }
      val _tmpPhoneno: String? = entity.phoneno
      if (_tmpPhoneno == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpPhoneno)
      }
      val _tmpAddress: String? = entity.address
      if (_tmpAddress == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpAddress)
      }
      val _tmpDescription: String? = entity.description
      if (_tmpDescription == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpDescription)
      }
      val _tmpCodenumber: String? = entity.codenumber
      if (_tmpCodenumber == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpCodenumber)
      }
      val _tmpPassword: String? = entity.password
      if (_tmpPassword == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpPassword)
      }
      // The Boolean is stored as the integer 1 or 0. `getDirtyUsers` and `countDirtyUsers` filter
      // on `dirty = 1`, and the converter reads any nonzero value back as true.
      val _tmpDirty: Int = if (entity.dirty) 1 else 0
      statement.bindLong(9, _tmpDirty.toLong())
      val _tmpUpdated: String? = entity.updated
      if (_tmpUpdated == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpUpdated)
      }
      val _tmpUpdated2: String? = entity.updated2
      if (_tmpUpdated2 == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpUpdated2)
      }
      val _tmpStatus: String? = entity.status
      if (_tmpStatus == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpStatus)
      }
      val _tmpUserstatus: String? = entity.userstatus
      if (_tmpUserstatus == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmpUserstatus)
      }
    }
  }

  /**
   * Matches on `id` alone, so the other fields of the entity passed in play no part in which row
   * is removed.
   */
  private val __deleteAdapterOfUserEntity: EntityDeleteOrUpdateAdapter<UserEntity> = object : EntityDeleteOrUpdateAdapter<UserEntity>() {
    protected override fun createQuery(): String =
        "DELETE FROM `users` WHERE `id` = ?"
  
    protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
      statement.bindText(1, entity.id)
    }
  }

  /**
   * The statement has 14 placeholders: the 13 column values in SET order, then the `id` again for
   * the WHERE clause. OR ABORT means a constraint violation stops this statement and undoes its
   * change instead of replacing other rows.
   */
  private val __updateAdapterOfUserEntity: EntityDeleteOrUpdateAdapter<UserEntity> = object : EntityDeleteOrUpdateAdapter<UserEntity>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `users` SET `id` = ?,`code` = ?,`name` = ?,`phoneno` = ?,`address` = ?,`description` = ?,`codenumber` = ?,`password` = ?,`dirty` = ?,`updated` = ?,`updated2` = ?,`status` = ?,`userstatus` = ? WHERE `id` = ?"
  
    protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
      statement.bindText(1, entity.id)
      val _tmpCode: String? = entity.code
      if (_tmpCode == null) {
        statement.bindNull(2)
      } else {
        statement.bindText(2, _tmpCode)
      }
      val _tmpName: String? = entity.name
      if (_tmpName == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmpName)
      }
      val _tmpPhoneno: String? = entity.phoneno
      if (_tmpPhoneno == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpPhoneno)
      }
      val _tmpAddress: String? = entity.address
      if (_tmpAddress == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpAddress)
      }
      val _tmpDescription: String? = entity.description
      if (_tmpDescription == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpDescription)
      }
      val _tmpCodenumber: String? = entity.codenumber
      if (_tmpCodenumber == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpCodenumber)
      }
      val _tmpPassword: String? = entity.password
      if (_tmpPassword == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpPassword)
      }
      val _tmpDirty: Int = if (entity.dirty) 1 else 0
      statement.bindLong(9, _tmpDirty.toLong())
      val _tmpUpdated: String? = entity.updated
      if (_tmpUpdated == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpUpdated)
      }
      val _tmpUpdated2: String? = entity.updated2
      if (_tmpUpdated2 == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpUpdated2)
      }
      val _tmpStatus: String? = entity.status
      if (_tmpStatus == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpStatus)
      }
      val _tmpUserstatus: String? = entity.userstatus
      if (_tmpUserstatus == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmpUserstatus)
      }
      // Placeholder 14 is the WHERE key. Both it and placeholder 1 come from `entity.id`, so this
      // update never changes a row's id, and a user with no matching row updates nothing.
      statement.bindText(14, entity.id)
    }
  }

  /**
   * Runs as a write inside a transaction. A user whose key already exists replaces the old row
   * because the adapter uses INSERT OR REPLACE.
   */
  public override suspend fun insertUser(user: UserEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserEntity.insert(_connection, user)
  }

  /**
   * The whole list goes through the same insert adapter inside one transaction. An empty list
   * writes nothing.
   */
  public override suspend fun insertUsers(users: List<UserEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserEntity.insert(_connection, users)
  }

  /**
   * The count of changed rows returned by `handle` is discarded. An entity whose id is not in the
   * table changes nothing and raises no error.
   */
  public override suspend fun updateUser(user: UserEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfUserEntity.handle(_connection, user)
  }

  /**
   * An unqualified DELETE empties the whole table in one write transaction.
   */
  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM users"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * `appendPlaceholders` writes one `?` per id, separated by commas. For ids ["a","b","c"] the SQL
   * is `DELETE FROM users WHERE id IN (?,?,?)`, with a, b and c bound at 1 to 3. An empty list
   * yields `IN ()`, which SQLite treats as matching nothing.
   */
  public override suspend fun deleteMultiple(ids: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM users WHERE id IN (")
    val _inputSize: Int = ids.size
    // Only the list size is needed to build the SQL text, so it is built before the transaction
    // and the values are bound inside it.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every user whose `codenumber` is not in `codes`. With codes ["7","9"], rows with 7 or
   * 9 stay. A row whose codenumber is NULL also stays, because `NULL NOT IN (...)` is not true for
   * a non-empty list. With an empty list SQLite treats `NOT IN ()` as true for every row, so the
   * table is emptied.
   */
  public override suspend fun deleteUsersExcept(codes: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM users WHERE codenumber NOT IN (")
    val _inputSize: Int = codes.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in codes) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by the id column. An unknown id deletes nothing and does not fail.
   */
  public override suspend fun deleteUser(id: String): Unit {
    val _sql: String = "DELETE FROM users WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Read-only and outside a transaction. Each stepped row is converted to an entity, and an empty
   * table gives an empty list.
   */
  public override suspend fun getAllUsers(): List<UserEntity> {
    val _sql: String = "SELECT * FROM users"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<UserEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_databaseHelperUserManagementUserEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * LIMIT 1 stops after the first match, and the result is null when `step()` finds no row.
   */
  public override suspend fun getUserById(id: String): UserEntity? {
    val _sql: String = "SELECT * FROM users WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _result: UserEntity? = if (_stmt.step()) __entityStatementConverter_databaseHelperUserManagementUserEntity(_stmt) else null
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Nothing in this query makes names unique. With several matches, LIMIT 1 and no ORDER BY return
   * whichever row SQLite yields first.
   */
  public override suspend fun getUserByName(name: String): UserEntity? {
    val _sql: String = "SELECT * FROM users WHERE name = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        val _result: UserEntity? = if (_stmt.step()) __entityStatementConverter_databaseHelperUserManagementUserEntity(_stmt) else null
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both values are matched with `=`, so a stored NULL name or password never matches. Under
   * SQLite's default BINARY collation the match is case-sensitive.
   */
  public override suspend fun getUserByNameAndPassword(name: String, password: String): UserEntity? {
    val _sql: String = "SELECT * FROM users WHERE name = ? AND password = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _argIndex++
        _stmt.bindText(_argIndex, password)
        val _result: UserEntity? = if (_stmt.step()) __entityStatementConverter_databaseHelperUserManagementUserEntity(_stmt) else null
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only clears `dirty`, leaving every other column as it is. After this call the row no longer
   * appears in `getDirtyUsers` or `countDirtyUsers`.
   */
  public override suspend fun markUserAsSent(userId: String): Unit {
    val _sql: String = "UPDATE users SET dirty = 0 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * `codenumber` is bound first and `userId` second, to match the order of the two placeholders in
   * the SQL.
   */
  public override suspend fun updateUserCodeNumber(userId: String, codenumber: String): Unit {
    val _sql: String = "UPDATE users SET codenumber = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, codenumber)
        _argIndex++
        _stmt.bindText(_argIndex, userId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches rows whose `dirty` is exactly 1, which is what both adapters write for true.
   */
  public override suspend fun getDirtyUsers(): List<UserEntity> {
    val _sql: String = "SELECT * FROM users WHERE dirty = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<UserEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_databaseHelperUserManagementUserEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) always yields one row, so the 0 fallback applies only if `step()` returns false. The
   * Long count is narrowed with `toInt()`.
   */
  public override suspend fun countDirtyUsers(): Int {
    val _sql: String = "SELECT COUNT(*) FROM users WHERE dirty = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int = if (_stmt.step()) _stmt.getLong(0).toInt() else 0
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up column indexes by name for every row it converts, so the column order of `SELECT *`
   * does not matter, and `getColumnIndexOrThrow` throws if a column is missing. `id` is read
   * without a null check, and each other text column becomes null when its value is SQL NULL.
   */
  private fun __entityStatementConverter_databaseHelperUserManagementUserEntity(statement: SQLiteStatement): UserEntity {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfCode: Int = getColumnIndexOrThrow(statement, "code")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(statement, "name")
    val _columnIndexOfPhoneno: Int = getColumnIndexOrThrow(statement, "phoneno")
    val _columnIndexOfAddress: Int = getColumnIndexOrThrow(statement, "address")
    val _columnIndexOfDescription: Int = getColumnIndexOrThrow(statement, "description")
    val _columnIndexOfCodenumber: Int = getColumnIndexOrThrow(statement, "codenumber")
    val _columnIndexOfPassword: Int = getColumnIndexOrThrow(statement, "password")
    val _columnIndexOfDirty: Int = getColumnIndexOrThrow(statement, "dirty")
    val _columnIndexOfUpdated: Int = getColumnIndexOrThrow(statement, "updated")
    val _columnIndexOfUpdated2: Int = getColumnIndexOrThrow(statement, "updated2")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(statement, "status")
    val _columnIndexOfUserstatus: Int = getColumnIndexOrThrow(statement, "userstatus")
    val _tmpId: String = statement.getText(_columnIndexOfId)
    val _tmpCode: String? = if (statement.isNull(_columnIndexOfCode)) null else statement.getText(_columnIndexOfCode)
    val _tmpName: String? = if (statement.isNull(_columnIndexOfName)) null else statement.getText(_columnIndexOfName)
    val _tmpPhoneno: String? = if (statement.isNull(_columnIndexOfPhoneno)) null else statement.getText(_columnIndexOfPhoneno)
    val _tmpAddress: String? = if (statement.isNull(_columnIndexOfAddress)) null else statement.getText(_columnIndexOfAddress)
    val _tmpDescription: String? = if (statement.isNull(_columnIndexOfDescription)) null else statement.getText(_columnIndexOfDescription)
    val _tmpCodenumber: String? = if (statement.isNull(_columnIndexOfCodenumber)) null else statement.getText(_columnIndexOfCodenumber)
    val _tmpPassword: String? = if (statement.isNull(_columnIndexOfPassword)) null else statement.getText(_columnIndexOfPassword)
    // Any nonzero stored value reads as true; for example 2 gives true and 0 gives false.
    val _tmpDirty: Boolean = statement.getLong(_columnIndexOfDirty).toInt() != 0
    val _tmpUpdated: String? = if (statement.isNull(_columnIndexOfUpdated)) null else statement.getText(_columnIndexOfUpdated)
    val _tmpUpdated2: String? = if (statement.isNull(_columnIndexOfUpdated2)) null else statement.getText(_columnIndexOfUpdated2)
    val _tmpStatus: String? = if (statement.isNull(_columnIndexOfStatus)) null else statement.getText(_columnIndexOfStatus)
    val _tmpUserstatus: String? = if (statement.isNull(_columnIndexOfUserstatus)) null else statement.getText(_columnIndexOfUserstatus)
    return UserEntity(id = _tmpId, code = _tmpCode, name = _tmpName, phoneno = _tmpPhoneno, address = _tmpAddress, description = _tmpDescription, codenumber = _tmpCodenumber, password = _tmpPassword, dirty = _tmpDirty, updated = _tmpUpdated, updated2 = _tmpUpdated2, status = _tmpStatus, userstatus = _tmpUserstatus)
  }

  /**
   * An empty list, because every column maps directly to text or an integer and no type converters
   * are needed.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
