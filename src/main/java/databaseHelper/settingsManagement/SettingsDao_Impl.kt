/*
 * Runs every SettingsDao operation against the settings table, whose rows are keyed by code and
 * carry a nullable name and value. Writes go either through three adapter objects for insert,
 * delete and update, or through statements built in the method. Reads prepare a statement, step
 * through its rows and map each one with the shared row converter. Every method hands its work to
 * performSuspending: reads run read-only with no transaction, and writes run read-write inside a
 * transaction. Every prepared statement is closed in a finally block, even when stepping throws.
 */
package databaseHelper.settingsManagement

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
 * Room implementation of SettingsDao over the settings table (keyed by code) that AppDatabase_Impl creates.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class SettingsDao_Impl(
  __db: RoomDatabase,
) : SettingsDao {
  /**
   * Shared by every method, each of which passes it to performSuspending to get a connection.
   */
  private val __db: RoomDatabase = __db

  /**
   * code is bound with bindText and no null branch because SettingEntity.code is non-null. An
   * insert on an existing code replaces that row.
   */
  private val __insertAdapterOfSettingEntity: EntityInsertAdapter<SettingEntity> = object : EntityInsertAdapter<SettingEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `settings` (`code`,`name`,`value`) VALUES (?,?,?)"
  
    protected override fun bind(statement: SQLiteStatement, entity: SettingEntity) {
      statement.bindText(1, entity.code)
      val _tmpName: String? = entity.name
      if (_tmpName == null) {
        statement.bindNull(2)
      } else {
        statement.bindText(2, _tmpName)
      }
      val _tmpValue: String? = entity.value
      if (_tmpValue == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmpValue)
      }
    }
  }

  /**
   * Only code is bound, so the name and value of the passed entity do not affect which row is
   * deleted.
   */
  private val __deleteAdapterOfSettingEntity: EntityDeleteOrUpdateAdapter<SettingEntity> = object : EntityDeleteOrUpdateAdapter<SettingEntity>() {
    protected override fun createQuery(): String =
        "DELETE FROM `settings` WHERE `code` = ?"
  
    protected override fun bind(statement: SQLiteStatement, entity: SettingEntity) {
      statement.bindText(1, entity.code)
    }
  }

  /**
   * code is set to its own value and also bound to WHERE, so the key stays as it was.
   */
  private val __updateAdapterOfSettingEntity: EntityDeleteOrUpdateAdapter<SettingEntity> = object : EntityDeleteOrUpdateAdapter<SettingEntity>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `settings` SET `code` = ?,`name` = ?,`value` = ? WHERE `code` = ?"
  
    protected override fun bind(statement: SQLiteStatement, entity: SettingEntity) {
      statement.bindText(1, entity.code)
      val _tmpName: String? = entity.name
      if (_tmpName == null) {
        statement.bindNull(2)
      } else {
        statement.bindText(2, _tmpName)
      }
      val _tmpValue: String? = entity.value
      if (_tmpValue == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmpValue)
      }
      statement.bindText(4, entity.code)
    }
  }

  public override suspend fun insertSetting(settingEntity: SettingEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSettingEntity.insert(_connection, settingEntity)
  }

  /**
   * The whole list is written inside one transaction, so a failure partway through leaves none of
   * it stored.
   */
  public override suspend fun insertAllSettings(settings: List<SettingEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSettingEntity.insert(_connection, settings)
  }

  public override suspend fun deleteSettingByCode(code: String): Unit {
    val _sql: String = "DELETE FROM settings WHERE code = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, code)
        // One step runs the DELETE. A code with no row deletes nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllSettings(): List<SettingEntity> {
    val _sql: String = "SELECT * FROM settings ORDER BY code ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<SettingEntity> = mutableListOf()
        // step returns false after the last row, so an empty table yields an empty list.
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_databaseHelperSettingsManagementSettingEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A code with no row updates nothing. The changed-row count from handle is dropped.
   */
  public override suspend fun updateSetting(settingEntity: SettingEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfSettingEntity.handle(_connection, settingEntity)
  }

  public override suspend fun deleteSetting(settingEntity: SettingEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfSettingEntity.handle(_connection, settingEntity)
  }

  public override suspend fun deleteAllSettings(): Unit {
    val _sql: String = "DELETE FROM settings"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSettingByCode(code: String): SettingEntity? {
    val _sql: String = "SELECT * FROM settings WHERE code = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, code)
        // Only the first row is read. When there is no row, step is false and null comes back.
        val _result: SettingEntity? = if (_stmt.step()) __entityStatementConverter_databaseHelperSettingsManagementSettingEntity(_stmt) else null
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getValue(code: String): String? {
    val _sql: String = "SELECT value FROM settings WHERE code = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, code)
        // Null means either that no row has this code or that the row's value is NULL, and callers
        // cannot tell these apart.
        val _result: String? = if (_stmt.step() && !_stmt.isNull(0)) _stmt.getText(0) else null
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSettingsByCodePrefix(prefix: String): List<SettingEntity> {
    // The prefix is joined to '%' inside SQL. LIKE folds ASCII case and treats % or _ in the
    // prefix as wildcards, so "del" matches both "DEL_A" and "delivery".
    val _sql: String = "SELECT * FROM settings WHERE code LIKE ? || '%' ORDER BY code"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, prefix)
        val _result: MutableList<SettingEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_databaseHelperSettingsManagementSettingEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getStatusValueForReason(reason: String): String? {
    val _sql: String = "SELECT value FROM settings WHERE type = 'red_fail' AND value LIKE '%' || ? || '%' LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, reason)
        val _result: String? = if (_stmt.step() && !_stmt.isNull(0)) _stmt.getText(0) else null
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun findReasonCode(prefix: String, value: String): String? {
    // A code must start with the prefix followed by a dot, so prefix D matches D.1 but not D1. The
    // selected value equals the value argument, so the result is either that argument or null.
    val _sql: String = "SELECT value FROM settings WHERE code LIKE ? || '.%' AND value = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, prefix)
        // Moves to the second placeholder, the value compared with =.
        _argIndex++
        _stmt.bindText(_argIndex, value)
        val _result: String? = if (_stmt.step() && !_stmt.isNull(0)) _stmt.getText(0) else null
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getListOfReasonsForStatus(taskType: String): List<SettingEntity> {
    // Uses the same dot rule as findReasonCode: taskType P returns P.01 and P.02 sorted by code,
    // but not PX.
    val _sql: String = "SELECT * FROM settings WHERE code LIKE ? || '.%' ORDER BY code ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskType)
        val _result: MutableList<SettingEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_databaseHelperSettingsManagementSettingEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllCodes(): List<String> {
    // There is no ORDER BY, so codes come back in no set order.
    val _sql: String = "SELECT code FROM settings"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getText(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM settings"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // COUNT(*) yields one row; if step returns nothing, the result falls back to 0.
        val _result: Int = if (_stmt.step()) _stmt.getLong(0).toInt() else 0
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Keeps only the listed codes. An empty list builds NOT IN (), which SQLite accepts and which is
   * true for every row, so the whole table is cleared.
   */
  public override suspend fun deleteNotInCodes(validCodes: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM settings WHERE code NOT IN (")
    val _inputSize: Int = validCodes.size
    // Appends one ? per code, separated by commas: three codes give ?,?,?.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the codes in list order from index 1, matching the placeholders one to one.
        for (_item: String in validCodes) {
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
   * Finds columns by name rather than by position, so it fits any SELECT * over settings and
   * throws if a column is missing. code is read without a null check because the entity requires
   * it.
   */
  private fun __entityStatementConverter_databaseHelperSettingsManagementSettingEntity(statement: SQLiteStatement): SettingEntity {
    val _columnIndexOfCode: Int = getColumnIndexOrThrow(statement, "code")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(statement, "name")
    val _columnIndexOfValue: Int = getColumnIndexOrThrow(statement, "value")
    val _tmpCode: String = statement.getText(_columnIndexOfCode)
    val _tmpName: String? = if (statement.isNull(_columnIndexOfName)) null else statement.getText(_columnIndexOfName)
    val _tmpValue: String? = if (statement.isNull(_columnIndexOfValue)) null else statement.getText(_columnIndexOfValue)
    return SettingEntity(code = _tmpCode, name = _tmpName, value = _tmpValue)
  }

  /**
   * No type converters are needed, since every column maps to a String.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
