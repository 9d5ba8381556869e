/*
 * Reads and writes rows of the SQLite lines table through Room, turning each row into a LineEntity
 * and back. Every method hands its work to performSuspending on the shared RoomDatabase: reads use
 * a reader connection with no explicit transaction, and writes use a writer connection inside one.
 * Whole-entity writes go through three adapters built once per DAO. Targeted updates and all
 * queries prepare their own SQL, bind from parameter 1, step, and close in a finally block. The
 * scan, reason and markLineAsDirty updates set dirty to 1 for the dirty queries to find, and
 * markLineAsSent sets it back to 0.
 */
package databaseHelper.linesManagement

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * LineDao_Impl implements LineDao against the one RoomDatabase passed in, and every method takes
 * its connection from it. Query methods all follow one shape: prepare the SQL, bind the arguments,
 * resolve column positions by name, step through the rows, and build a LineEntity from twenty
 * columns in constructor order. Besides db, the class holds only the three adapter fields, and
 * none of them is ever reassigned, so the methods share no changing state of their own.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class LineDao_Impl(
  private val db: RoomDatabase,
) : LineDao {
  /**
   * This is created once per DAO instance and shared by insertLine and insertAllLines. As an
   * EntityInsertAdapter, it binds a LineEntity's fields to its insert statement on whichever
   * connection performSuspending supplies, so it needs no connection of its own.
   */
  private val insertAdapter: EntityInsertAdapter<LineEntity> = LineEntityInsertAdapter()

  /**
   * Used only by deleteLine. handle binds the given entity, runs the delete, and returns the
   * changed-row count, which deleteLine then drops.
   */
  private val deleteAdapter: EntityDeleteOrUpdateAdapter<LineEntity> = LineEntityDeleteAdapter()

  /**
   * Used only by updateLine. The hand-written UPDATE methods further down do not use it; they
   * change only the columns named in their own SQL, plus dirty.
   */
  private val updateAdapter: EntityDeleteOrUpdateAdapter<LineEntity> = LineEntityUpdateAdapter()

  /**
   * Write paths pass isReadOnly = false and inTransaction = true, so the insert runs on a writer
   * connection inside a transaction. The parameter is named task but holds a LineEntity.
   */
  public override suspend fun insertLine(line: LineEntity): Unit = performSuspending(db, false,
      true) { _connection ->
    insertAdapter.insert(_connection, line)
  }

  /**
   * The whole list is inserted inside one transaction. If any row fails, the rows already inserted
   * from this list are rolled back with it. An empty list writes nothing.
   */
  public override suspend fun insertAllLines(lines: List<LineEntity>): Unit = performSuspending(db,
      false, true) { _connection ->
    insertAdapter.insert(_connection, lines)
  }

  /**
   * This runs in a write transaction. The row count returned by handle is discarded, so deleting a
   * line that is not in the table does nothing and raises no error.
   */
  public override suspend fun deleteLine(line: LineEntity): Unit = performSuspending(db, false,
      true) { _connection ->
    deleteAdapter.handle(_connection, line)
  }

  /**
   * The row count returned by handle is discarded. A line with no matching row changes nothing and
   * raises no error.
   */
  public override suspend fun updateLine(line: LineEntity): Unit = performSuspending(db, false,
      true) { _connection ->
    updateAdapter.handle(_connection, line)
  }

  /**
   * The result counts rows, not distinct line values, so two rows with line '-3' in the same task
   * count as 2. Example: a task whose rows have lines '1', '-1', '-2' and NULL yields 2, since
   * only the two negative casts pass the test.
   */
  public override suspend fun countExtraLines(taskId: String): Int {
    // line is stored as text, so it is cast before the sign test. '-3' casts to -3 and is counted.
    // '12' is not counted, and neither is non-numeric text such as 'A1', which casts to 0. A NULL
    // line casts to NULL and is never counted.
    val _sql: String = "SELECT COUNT(*) FROM lines WHERE task = ? AND CAST(line AS INTEGER) < 0"
    // Reads pass isReadOnly = true and inTransaction = false, so the single SELECT runs on a
    // reader connection without an explicit transaction.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The statement is closed in finally so it is released even when binding or stepping throws.
      try {
        // SQLite parameters are numbered from 1, so the first ? in the query takes index 1. An
        // index of 0 would be out of range.
        var _argIndex: Int = 1
        // taskId is non-null in the signature, so there is no bindNull branch here, unlike the
        // nullable queries further down.
        _stmt.bindText(_argIndex, taskId)
        // COUNT(*) always yields exactly one row, so the 0 branch is only a fallback. The Long
        // count is narrowed to Int.
        val _result: Int = if (_stmt.step()) _stmt.getLong(0).toInt() else 0
        // The last expression of the lambda is what performSuspending hands back, so this Int
        // becomes the method's return value once close has run.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This looks up one line by id. The id is passed as text and bound as text.
   */
  public override suspend fun getLineById(lineId: String): LineEntity? {
    // The query has no LIMIT, but only the first row that step returns is read below. If several
    // rows shared an id, the rest would be ignored.
    val _sql: String = "SELECT * FROM lines WHERE id = ?"
    // This uses a reader connection and no explicit transaction. The lambda's final expression,
    // _result, becomes the nullable LineEntity that the method returns.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Everything after prepare sits inside the try, so a throw from getColumnIndexOrThrow or
      // from reading a column still reaches the close in finally.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, lineId)
        // Column positions are looked up by name once, before stepping, so they do not depend on
        // the column order in the table. If a column is missing, getColumnIndexOrThrow throws
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        // The columns from task onward are looked up the same way. The twenty lookups must stay in
        // step with the twenty LineEntity constructor arguments built at the end of the row block.
        val _columnIndexOfTask: Int = getColumnIndexOrThrow(_stmt, "task")
        val _columnIndexOfLine: Int = getColumnIndexOrThrow(_stmt, "line")
        val _columnIndexOfUpdated: Int = getColumnIndexOrThrow(_stmt, "updated")
        val _columnIndexOfUpdated2: Int = getColumnIndexOrThrow(_stmt, "updated2")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfScanned: Int = getColumnIndexOrThrow(_stmt, "scanned")
        val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
        val _columnIndexOfPlannedtime: Int = getColumnIndexOrThrow(_stmt, "plannedtime")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfManualscanreason: Int = getColumnIndexOrThrow(_stmt, "manualscanreason")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
        val _columnIndexOfScantype: Int = getColumnIndexOrThrow(_stmt, "scantype")
        // dirty is the last of the twenty columns, and apart from id it is the only one read with
        // getLong rather than getText.
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        // _result is a val with no initial value. Kotlin requires both branches of the if below to
        // assign it exactly once, and the row and no-row branches each do.
        val _result: LineEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // The id is read as a Long and narrowed with toInt, which keeps only the low 32 bits.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          // Each text column from task through scantype follows this pattern: isNull is tested
          // first, so a SQL NULL becomes a Kotlin null, and getText is called only for non-NULL
          // values.
          val _tmpTask: String?
          if (_stmt.isNull(_columnIndexOfTask)) {
            _tmpTask = null
          } else {
            _tmpTask = _stmt.getText(_columnIndexOfTask)
          }
          val _tmpLine: String?
          if (_stmt.isNull(_columnIndexOfLine)) {
            _tmpLine = null
          } else {
            _tmpLine = _stmt.getText(_columnIndexOfLine)
          }
          val _tmpUpdated: String?
          if (_stmt.isNull(_columnIndexOfUpdated)) {
            _tmpUpdated = null
          } else {
            _tmpUpdated = _stmt.getText(_columnIndexOfUpdated)
          }
          val _tmpUpdated2: String?
          if (_stmt.isNull(_columnIndexOfUpdated2)) {
            _tmpUpdated2 = null
          } else {
            _tmpUpdated2 = _stmt.getText(_columnIndexOfUpdated2)
          }
          val _tmpStatus: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          }
          val _tmpCode: String?
          if (_stmt.isNull(_columnIndexOfCode)) {
            _tmpCode = null
          } else {
            _tmpCode = _stmt.getText(_columnIndexOfCode)
          }
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          // quantity is read with getText like the other text columns. If SQLite holds an integer
          // there, getText yields its decimal text, so a stored 5 comes back as "5", and a caller
          // that needs a number must parse it.
          val _tmpQuantity: String?
          if (_stmt.isNull(_columnIndexOfQuantity)) {
            _tmpQuantity = null
          } else {
            _tmpQuantity = _stmt.getText(_columnIndexOfQuantity)
          }
          // scanned is also read as text. resetScannedQty writes the text '0' into it, and
          // updateScannedQty writes whatever string, or NULL, it is given.
          val _tmpScanned: String?
          if (_stmt.isNull(_columnIndexOfScanned)) {
            _tmpScanned = null
          } else {
            _tmpScanned = _stmt.getText(_columnIndexOfScanned)
          }
          val _tmpVolume: String?
          if (_stmt.isNull(_columnIndexOfVolume)) {
            _tmpVolume = null
          } else {
            _tmpVolume = _stmt.getText(_columnIndexOfVolume)
          }
          val _tmpPlannedtime: String?
          if (_stmt.isNull(_columnIndexOfPlannedtime)) {
            _tmpPlannedtime = null
          } else {
            _tmpPlannedtime = _stmt.getText(_columnIndexOfPlannedtime)
          }
          val _tmpTime: String?
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime)
          }
          // manualscanreason is written by setManualScanReason and set back to NULL by
          // resetScannedQty. Neither updateScannedQty nor the mark methods touch it.
          val _tmpManualscanreason: String?
          if (_stmt.isNull(_columnIndexOfManualscanreason)) {
            _tmpManualscanreason = null
          } else {
            _tmpManualscanreason = _stmt.getText(_columnIndexOfManualscanreason)
          }
          val _tmpArchived: String?
          if (_stmt.isNull(_columnIndexOfArchived)) {
            _tmpArchived = null
          } else {
            _tmpArchived = _stmt.getText(_columnIndexOfArchived)
          }
          val _tmpExtra: String?
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra)
          }
          // scantype is written by updateScannedQty and cleared to NULL by resetScannedQty, so
          // after a reset this reads as null.
          val _tmpScantype: String?
          if (_stmt.isNull(_columnIndexOfScantype)) {
            _tmpScantype = null
          } else {
            _tmpScantype = _stmt.getText(_columnIndexOfScantype)
          }
          val _tmpDirty: Boolean
          val _tmp: Int
          // dirty is stored as an integer: any nonzero value maps to true and 0 maps to false.
          _tmp = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp != 0
          // The arguments are positional. Their order must match the LineEntity constructor, with
          // id first and dirty last; swapping two String? columns would still compile.
          _result = LineEntity(_tmpId,_tmpTask,_tmpLine,_tmpUpdated,_tmpUpdated2,_tmpStatus,_tmpCode,_tmpBarcode,_tmpName,_tmpType,_tmpQuantity,_tmpScanned,_tmpVolume,_tmpPlannedtime,_tmpTime,_tmpManualscanreason,_tmpArchived,_tmpExtra,_tmpScantype,_tmpDirty)
        } else {
          // A missing id takes this branch, as does any id when the table is empty, and the method
          // returns null rather than throwing.
          _result = null
        }
        // The try block's value is the value of the whole try/finally expression. _result
        // therefore reaches performSuspending only after close has run in finally.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the lines of one task, highest numeric line first.
   */
  public override suspend fun getLinesByTask(id: String?): List<LineEntity> {
    // The CAST makes the order numeric. Example: lines '2', '10', 'A' and '-1' come back as '10',
    // '2', 'A', '-1', because 'A' casts to 0. Rows that cast to the same number, such as '3' and
    // '03', fall back to id ascending. A NULL line casts to NULL, which SQLite treats as smallest,
    // so it comes last in this descending sort.
    val _sql: String =
        "SELECT * FROM lines WHERE task = ? ORDER BY CAST(line AS INTEGER) DESC, id ASC"
    // This uses the same reader path as the other queries: one SELECT with no transaction, with
    // the statement closed in finally whatever happens while rows are read.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // In SQL, NULL never equals anything, so a null id yields an empty list rather than the
        // lines that have no task.
        if (id == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, id)
        }
        // Column positions are resolved once per call, before the loop, so every row reuses the
        // same indexes instead of looking them up again.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTask: Int = getColumnIndexOrThrow(_stmt, "task")
        val _columnIndexOfLine: Int = getColumnIndexOrThrow(_stmt, "line")
        val _columnIndexOfUpdated: Int = getColumnIndexOrThrow(_stmt, "updated")
        val _columnIndexOfUpdated2: Int = getColumnIndexOrThrow(_stmt, "updated2")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfScanned: Int = getColumnIndexOrThrow(_stmt, "scanned")
        val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
        val _columnIndexOfPlannedtime: Int = getColumnIndexOrThrow(_stmt, "plannedtime")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfManualscanreason: Int = getColumnIndexOrThrow(_stmt, "manualscanreason")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
        val _columnIndexOfScantype: Int = getColumnIndexOrThrow(_stmt, "scantype")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        // Rows are appended in the order step returns them, so the list keeps the ORDER BY of the
        // query: highest cast line first, ties by lower id.
        val _result: MutableList<LineEntity> = mutableListOf()
        // If no row matches, the result is an empty list, never null.
        while (_stmt.step()) {
          val _item: LineEntity
          val _tmpId: Int
          // toInt keeps only the low 32 bits of the Long id. For example, an id of 3000000000
          // would read back as -1294967296.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTask: String?
          if (_stmt.isNull(_columnIndexOfTask)) {
            _tmpTask = null
          } else {
            _tmpTask = _stmt.getText(_columnIndexOfTask)
          }
          val _tmpLine: String?
          if (_stmt.isNull(_columnIndexOfLine)) {
            _tmpLine = null
          } else {
            _tmpLine = _stmt.getText(_columnIndexOfLine)
          }
          val _tmpUpdated: String?
          if (_stmt.isNull(_columnIndexOfUpdated)) {
            _tmpUpdated = null
          } else {
            _tmpUpdated = _stmt.getText(_columnIndexOfUpdated)
          }
          val _tmpUpdated2: String?
          if (_stmt.isNull(_columnIndexOfUpdated2)) {
            _tmpUpdated2 = null
          } else {
            _tmpUpdated2 = _stmt.getText(_columnIndexOfUpdated2)
          }
          val _tmpStatus: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          }
          val _tmpCode: String?
          if (_stmt.isNull(_columnIndexOfCode)) {
            _tmpCode = null
          } else {
            _tmpCode = _stmt.getText(_columnIndexOfCode)
          }
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpQuantity: String?
          if (_stmt.isNull(_columnIndexOfQuantity)) {
            _tmpQuantity = null
          } else {
            _tmpQuantity = _stmt.getText(_columnIndexOfQuantity)
          }
          val _tmpScanned: String?
          if (_stmt.isNull(_columnIndexOfScanned)) {
            _tmpScanned = null
          } else {
            _tmpScanned = _stmt.getText(_columnIndexOfScanned)
          }
          val _tmpVolume: String?
          if (_stmt.isNull(_columnIndexOfVolume)) {
            _tmpVolume = null
          } else {
            _tmpVolume = _stmt.getText(_columnIndexOfVolume)
          }
          val _tmpPlannedtime: String?
          if (_stmt.isNull(_columnIndexOfPlannedtime)) {
            _tmpPlannedtime = null
          } else {
            _tmpPlannedtime = _stmt.getText(_columnIndexOfPlannedtime)
          }
          val _tmpTime: String?
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime)
          }
          val _tmpManualscanreason: String?
          if (_stmt.isNull(_columnIndexOfManualscanreason)) {
            _tmpManualscanreason = null
          } else {
            _tmpManualscanreason = _stmt.getText(_columnIndexOfManualscanreason)
          }
          val _tmpArchived: String?
          if (_stmt.isNull(_columnIndexOfArchived)) {
            _tmpArchived = null
          } else {
            _tmpArchived = _stmt.getText(_columnIndexOfArchived)
          }
          val _tmpExtra: String?
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra)
          }
          val _tmpScantype: String?
          if (_stmt.isNull(_columnIndexOfScantype)) {
            _tmpScantype = null
          } else {
            _tmpScantype = _stmt.getText(_columnIndexOfScantype)
          }
          val _tmpDirty: Boolean
          val _tmp: Int
          // dirty is tested here as not equal to zero, but every dirty query in this class matches
          // only dirty = 1. A stored 2 would therefore read as true yet be left out of
          // getDirtyLines and countDirtyLines.
          _tmp = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp != 0
          // The arguments are positional again. The same order appears in every query method of
          // this class, so a change to the LineEntity constructor has to be repeated in each one.
          _item = LineEntity(_tmpId,_tmpTask,_tmpLine,_tmpUpdated,_tmpUpdated2,_tmpStatus,_tmpCode,_tmpBarcode,_tmpName,_tmpType,_tmpQuantity,_tmpScanned,_tmpVolume,_tmpPlannedtime,_tmpTime,_tmpManualscanreason,_tmpArchived,_tmpExtra,_tmpScantype,_tmpDirty)
          _result.add(_item)
        }
        // An unknown task, a null id, or an empty table all reach here with no rows added, so the
        // caller gets the empty list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads every row with no filter, including rows with a NULL task and rows with any dirty value.
   * The whole result is built in memory as one list before it is returned.
   */
  public override suspend fun getAllLines(): List<LineEntity> {
    // There is no ORDER BY, so rows come back in whatever order SQLite chooses.
    val _sql: String = "SELECT * FROM lines"
    // The reader connection and the lack of a transaction match the other single-SELECT methods.
    // The finished list is the lambda's final value.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // No arguments are bound because this query has no placeholders, so the code goes straight
      // to the column lookups.
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTask: Int = getColumnIndexOrThrow(_stmt, "task")
        val _columnIndexOfLine: Int = getColumnIndexOrThrow(_stmt, "line")
        val _columnIndexOfUpdated: Int = getColumnIndexOrThrow(_stmt, "updated")
        val _columnIndexOfUpdated2: Int = getColumnIndexOrThrow(_stmt, "updated2")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfScanned: Int = getColumnIndexOrThrow(_stmt, "scanned")
        val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
        val _columnIndexOfPlannedtime: Int = getColumnIndexOrThrow(_stmt, "plannedtime")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfManualscanreason: Int = getColumnIndexOrThrow(_stmt, "manualscanreason")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
        val _columnIndexOfScantype: Int = getColumnIndexOrThrow(_stmt, "scantype")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        // The list is created inside the lambda and filled by the loop below, so each call returns
        // a fresh list.
        val _result: MutableList<LineEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LineEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTask: String?
          if (_stmt.isNull(_columnIndexOfTask)) {
            _tmpTask = null
          } else {
            _tmpTask = _stmt.getText(_columnIndexOfTask)
          }
          val _tmpLine: String?
          if (_stmt.isNull(_columnIndexOfLine)) {
            _tmpLine = null
          } else {
            _tmpLine = _stmt.getText(_columnIndexOfLine)
          }
          val _tmpUpdated: String?
          if (_stmt.isNull(_columnIndexOfUpdated)) {
            _tmpUpdated = null
          } else {
            _tmpUpdated = _stmt.getText(_columnIndexOfUpdated)
          }
          val _tmpUpdated2: String?
          if (_stmt.isNull(_columnIndexOfUpdated2)) {
            _tmpUpdated2 = null
          } else {
            _tmpUpdated2 = _stmt.getText(_columnIndexOfUpdated2)
          }
          val _tmpStatus: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          }
          val _tmpCode: String?
          if (_stmt.isNull(_columnIndexOfCode)) {
            _tmpCode = null
          } else {
            _tmpCode = _stmt.getText(_columnIndexOfCode)
          }
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpQuantity: String?
          if (_stmt.isNull(_columnIndexOfQuantity)) {
            _tmpQuantity = null
          } else {
            _tmpQuantity = _stmt.getText(_columnIndexOfQuantity)
          }
          val _tmpScanned: String?
          if (_stmt.isNull(_columnIndexOfScanned)) {
            _tmpScanned = null
          } else {
            _tmpScanned = _stmt.getText(_columnIndexOfScanned)
          }
          val _tmpVolume: String?
          if (_stmt.isNull(_columnIndexOfVolume)) {
            _tmpVolume = null
          } else {
            _tmpVolume = _stmt.getText(_columnIndexOfVolume)
          }
          val _tmpPlannedtime: String?
          if (_stmt.isNull(_columnIndexOfPlannedtime)) {
            _tmpPlannedtime = null
          } else {
            _tmpPlannedtime = _stmt.getText(_columnIndexOfPlannedtime)
          }
          val _tmpTime: String?
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime)
          }
          val _tmpManualscanreason: String?
          if (_stmt.isNull(_columnIndexOfManualscanreason)) {
            _tmpManualscanreason = null
          } else {
            _tmpManualscanreason = _stmt.getText(_columnIndexOfManualscanreason)
          }
          val _tmpArchived: String?
          if (_stmt.isNull(_columnIndexOfArchived)) {
            _tmpArchived = null
          } else {
            _tmpArchived = _stmt.getText(_columnIndexOfArchived)
          }
          val _tmpExtra: String?
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra)
          }
          val _tmpScantype: String?
          if (_stmt.isNull(_columnIndexOfScantype)) {
            _tmpScantype = null
          } else {
            _tmpScantype = _stmt.getText(_columnIndexOfScantype)
          }
          val _tmpDirty: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp != 0
          _item = LineEntity(_tmpId,_tmpTask,_tmpLine,_tmpUpdated,_tmpUpdated2,_tmpStatus,_tmpCode,_tmpBarcode,_tmpName,_tmpType,_tmpQuantity,_tmpScanned,_tmpVolume,_tmpPlannedtime,_tmpTime,_tmpManualscanreason,_tmpArchived,_tmpExtra,_tmpScantype,_tmpDirty)
          _result.add(_item)
        }
        // If the table is empty the loop never runs, and this returns an empty list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds every row of one task whose barcode equals the given text, ignoring ASCII case, so
   * 'ab12' matches 'AB12'. Several rows can share a barcode within a task, which is why the result
   * is a list.
   */
  public override suspend fun getLinesByBarcode(barcode: String?, taskId: String?): List<LineEntity> {
    // NOCASE applies only to the barcode comparison and folds only ASCII letters; the task must
    // match exactly. A null barcode or taskId binds NULL and so matches no row.
    val _sql: String = "SELECT * FROM lines WHERE barcode = ? COLLATE NOCASE AND task = ?"
    // There are two placeholders, bound in the order they appear in the SQL text: barcode first,
    // then task.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (barcode == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, barcode)
        }
        // Binding follows the order of the ? marks in the SQL, not the order of the method's
        // parameters. The task value therefore goes to index 2 even though taskId is the second
        // parameter.
        _argIndex = 2
        if (taskId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, taskId)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTask: Int = getColumnIndexOrThrow(_stmt, "task")
        val _columnIndexOfLine: Int = getColumnIndexOrThrow(_stmt, "line")
        val _columnIndexOfUpdated: Int = getColumnIndexOrThrow(_stmt, "updated")
        val _columnIndexOfUpdated2: Int = getColumnIndexOrThrow(_stmt, "updated2")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfScanned: Int = getColumnIndexOrThrow(_stmt, "scanned")
        val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
        val _columnIndexOfPlannedtime: Int = getColumnIndexOrThrow(_stmt, "plannedtime")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfManualscanreason: Int = getColumnIndexOrThrow(_stmt, "manualscanreason")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
        val _columnIndexOfScantype: Int = getColumnIndexOrThrow(_stmt, "scantype")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        // Matching rows are collected in the order step returns them. The query has no ORDER BY,
        // so that order is whatever SQLite chooses.
        val _result: MutableList<LineEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LineEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTask: String?
          if (_stmt.isNull(_columnIndexOfTask)) {
            _tmpTask = null
          } else {
            _tmpTask = _stmt.getText(_columnIndexOfTask)
          }
          val _tmpLine: String?
          if (_stmt.isNull(_columnIndexOfLine)) {
            _tmpLine = null
          } else {
            _tmpLine = _stmt.getText(_columnIndexOfLine)
          }
          val _tmpUpdated: String?
          if (_stmt.isNull(_columnIndexOfUpdated)) {
            _tmpUpdated = null
          } else {
            _tmpUpdated = _stmt.getText(_columnIndexOfUpdated)
          }
          val _tmpUpdated2: String?
          if (_stmt.isNull(_columnIndexOfUpdated2)) {
            _tmpUpdated2 = null
          } else {
            _tmpUpdated2 = _stmt.getText(_columnIndexOfUpdated2)
          }
          val _tmpStatus: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          }
          val _tmpCode: String?
          if (_stmt.isNull(_columnIndexOfCode)) {
            _tmpCode = null
          } else {
            _tmpCode = _stmt.getText(_columnIndexOfCode)
          }
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpQuantity: String?
          if (_stmt.isNull(_columnIndexOfQuantity)) {
            _tmpQuantity = null
          } else {
            _tmpQuantity = _stmt.getText(_columnIndexOfQuantity)
          }
          val _tmpScanned: String?
          if (_stmt.isNull(_columnIndexOfScanned)) {
            _tmpScanned = null
          } else {
            _tmpScanned = _stmt.getText(_columnIndexOfScanned)
          }
          val _tmpVolume: String?
          if (_stmt.isNull(_columnIndexOfVolume)) {
            _tmpVolume = null
          } else {
            _tmpVolume = _stmt.getText(_columnIndexOfVolume)
          }
          val _tmpPlannedtime: String?
          if (_stmt.isNull(_columnIndexOfPlannedtime)) {
            _tmpPlannedtime = null
          } else {
            _tmpPlannedtime = _stmt.getText(_columnIndexOfPlannedtime)
          }
          val _tmpTime: String?
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime)
          }
          val _tmpManualscanreason: String?
          if (_stmt.isNull(_columnIndexOfManualscanreason)) {
            _tmpManualscanreason = null
          } else {
            _tmpManualscanreason = _stmt.getText(_columnIndexOfManualscanreason)
          }
          val _tmpArchived: String?
          if (_stmt.isNull(_columnIndexOfArchived)) {
            _tmpArchived = null
          } else {
            _tmpArchived = _stmt.getText(_columnIndexOfArchived)
          }
          val _tmpExtra: String?
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra)
          }
          val _tmpScantype: String?
          if (_stmt.isNull(_columnIndexOfScantype)) {
            _tmpScantype = null
          } else {
            _tmpScantype = _stmt.getText(_columnIndexOfScantype)
          }
          val _tmpDirty: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp != 0
          _item = LineEntity(_tmpId,_tmpTask,_tmpLine,_tmpUpdated,_tmpUpdated2,_tmpStatus,_tmpCode,_tmpBarcode,_tmpName,_tmpType,_tmpQuantity,_tmpScanned,_tmpVolume,_tmpPlannedtime,_tmpTime,_tmpManualscanreason,_tmpArchived,_tmpExtra,_tmpScantype,_tmpDirty)
          _result.add(_item)
        }
        // When the barcode is absent from the task, no rows are stepped and the list stays empty.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the rows of one task where either code or barcode equals the given value, ignoring
   * ASCII case, and where type is not TEXT. A row whose code and barcode both match appears once,
   * because the WHERE clause tests each row only once.
   */
  public override suspend fun getLinesByCodeOrBarcode(taskId: String?, code: String?):
      List<LineEntity> {
    // The type test trims and upper-cases before comparing, so ' text ' and 'Text' are both
    // excluded. The IS NULL branch is needed because NULL <> 'TEXT' yields NULL rather than true,
    // which would otherwise drop rows that have no type.
    val _sql: String =
        "SELECT * FROM lines WHERE task = ? AND (code = ? COLLATE NOCASE OR barcode = ? COLLATE NOCASE) AND (type IS NULL OR UPPER(TRIM(type)) <> 'TEXT')"
    // There are three placeholders: task first, then the same code value twice, once for the code
    // comparison and once for the barcode comparison.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A null taskId binds NULL, and task = NULL is never true, so the list comes back empty
        // whatever code is passed.
        if (taskId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, taskId)
        }
        _argIndex = 2
        if (code == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, code)
        }
        // The third placeholder gets the same code as the second. Each ? is a separate parameter,
        // so both must be bound, or the barcode branch would compare against NULL and never match.
        _argIndex = 3
        if (code == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, code)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTask: Int = getColumnIndexOrThrow(_stmt, "task")
        val _columnIndexOfLine: Int = getColumnIndexOrThrow(_stmt, "line")
        val _columnIndexOfUpdated: Int = getColumnIndexOrThrow(_stmt, "updated")
        val _columnIndexOfUpdated2: Int = getColumnIndexOrThrow(_stmt, "updated2")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfScanned: Int = getColumnIndexOrThrow(_stmt, "scanned")
        val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
        val _columnIndexOfPlannedtime: Int = getColumnIndexOrThrow(_stmt, "plannedtime")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfManualscanreason: Int = getColumnIndexOrThrow(_stmt, "manualscanreason")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
        val _columnIndexOfScantype: Int = getColumnIndexOrThrow(_stmt, "scantype")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<LineEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LineEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTask: String?
          if (_stmt.isNull(_columnIndexOfTask)) {
            _tmpTask = null
          } else {
            _tmpTask = _stmt.getText(_columnIndexOfTask)
          }
          val _tmpLine: String?
          if (_stmt.isNull(_columnIndexOfLine)) {
            _tmpLine = null
          } else {
            _tmpLine = _stmt.getText(_columnIndexOfLine)
          }
          val _tmpUpdated: String?
          if (_stmt.isNull(_columnIndexOfUpdated)) {
            _tmpUpdated = null
          } else {
            _tmpUpdated = _stmt.getText(_columnIndexOfUpdated)
          }
          val _tmpUpdated2: String?
          if (_stmt.isNull(_columnIndexOfUpdated2)) {
            _tmpUpdated2 = null
          } else {
            _tmpUpdated2 = _stmt.getText(_columnIndexOfUpdated2)
          }
          val _tmpStatus: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          }
          val _tmpCode: String?
          if (_stmt.isNull(_columnIndexOfCode)) {
            _tmpCode = null
          } else {
            _tmpCode = _stmt.getText(_columnIndexOfCode)
          }
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpQuantity: String?
          if (_stmt.isNull(_columnIndexOfQuantity)) {
            _tmpQuantity = null
          } else {
            _tmpQuantity = _stmt.getText(_columnIndexOfQuantity)
          }
          val _tmpScanned: String?
          if (_stmt.isNull(_columnIndexOfScanned)) {
            _tmpScanned = null
          } else {
            _tmpScanned = _stmt.getText(_columnIndexOfScanned)
          }
          val _tmpVolume: String?
          if (_stmt.isNull(_columnIndexOfVolume)) {
            _tmpVolume = null
          } else {
            _tmpVolume = _stmt.getText(_columnIndexOfVolume)
          }
          val _tmpPlannedtime: String?
          if (_stmt.isNull(_columnIndexOfPlannedtime)) {
            _tmpPlannedtime = null
          } else {
            _tmpPlannedtime = _stmt.getText(_columnIndexOfPlannedtime)
          }
          val _tmpTime: String?
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime)
          }
          val _tmpManualscanreason: String?
          if (_stmt.isNull(_columnIndexOfManualscanreason)) {
            _tmpManualscanreason = null
          } else {
            _tmpManualscanreason = _stmt.getText(_columnIndexOfManualscanreason)
          }
          val _tmpArchived: String?
          if (_stmt.isNull(_columnIndexOfArchived)) {
            _tmpArchived = null
          } else {
            _tmpArchived = _stmt.getText(_columnIndexOfArchived)
          }
          val _tmpExtra: String?
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra)
          }
          val _tmpScantype: String?
          if (_stmt.isNull(_columnIndexOfScantype)) {
            _tmpScantype = null
          } else {
            _tmpScantype = _stmt.getText(_columnIndexOfScantype)
          }
          val _tmpDirty: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp != 0
          _item = LineEntity(_tmpId,_tmpTask,_tmpLine,_tmpUpdated,_tmpUpdated2,_tmpStatus,_tmpCode,_tmpBarcode,_tmpName,_tmpType,_tmpQuantity,_tmpScanned,_tmpVolume,_tmpPlannedtime,_tmpTime,_tmpManualscanreason,_tmpArchived,_tmpExtra,_tmpScantype,_tmpDirty)
          _result.add(_item)
        }
        // With no ORDER BY in the query, the rows appear in whatever order SQLite returns them.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one row of a task whose line text equals negatedLine exactly, or null when there is
   * none. A null task or a null negatedLine binds NULL and so always gives null.
   */
  public override suspend fun getExtraLineForTaskAndLine(task: String?, negatedLine: String?):
      LineEntity? {
    // line is compared as text here, not cast, so '-3' does not match '-03'. The value is matched
    // exactly as passed; nothing in this method negates it. LIMIT 1 comes with no ORDER BY, so if
    // several rows share task and line, the returned row is not fixed.
    val _sql: String = "SELECT * FROM lines WHERE task = ? AND line = ? LIMIT 1"
    // This is a single read on a reader connection with no transaction. The nullable LineEntity
    // built below is the lambda's value.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (task == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, task)
        }
        _argIndex = 2
        // negatedLine is bound as text. A caller holding a number must first turn it into the same
        // text form stored in line, such as '-3', for the equality to hold.
        if (negatedLine == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, negatedLine)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTask: Int = getColumnIndexOrThrow(_stmt, "task")
        val _columnIndexOfLine: Int = getColumnIndexOrThrow(_stmt, "line")
        val _columnIndexOfUpdated: Int = getColumnIndexOrThrow(_stmt, "updated")
        val _columnIndexOfUpdated2: Int = getColumnIndexOrThrow(_stmt, "updated2")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfScanned: Int = getColumnIndexOrThrow(_stmt, "scanned")
        val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
        val _columnIndexOfPlannedtime: Int = getColumnIndexOrThrow(_stmt, "plannedtime")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfManualscanreason: Int = getColumnIndexOrThrow(_stmt, "manualscanreason")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
        val _columnIndexOfScantype: Int = getColumnIndexOrThrow(_stmt, "scantype")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: LineEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTask: String?
          if (_stmt.isNull(_columnIndexOfTask)) {
            _tmpTask = null
          } else {
            _tmpTask = _stmt.getText(_columnIndexOfTask)
          }
          val _tmpLine: String?
          if (_stmt.isNull(_columnIndexOfLine)) {
            _tmpLine = null
          } else {
            _tmpLine = _stmt.getText(_columnIndexOfLine)
          }
          val _tmpUpdated: String?
          if (_stmt.isNull(_columnIndexOfUpdated)) {
            _tmpUpdated = null
          } else {
            _tmpUpdated = _stmt.getText(_columnIndexOfUpdated)
          }
          val _tmpUpdated2: String?
          if (_stmt.isNull(_columnIndexOfUpdated2)) {
            _tmpUpdated2 = null
          } else {
            _tmpUpdated2 = _stmt.getText(_columnIndexOfUpdated2)
          }
          val _tmpStatus: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          }
          val _tmpCode: String?
          if (_stmt.isNull(_columnIndexOfCode)) {
            _tmpCode = null
          } else {
            _tmpCode = _stmt.getText(_columnIndexOfCode)
          }
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpQuantity: String?
          if (_stmt.isNull(_columnIndexOfQuantity)) {
            _tmpQuantity = null
          } else {
            _tmpQuantity = _stmt.getText(_columnIndexOfQuantity)
          }
          val _tmpScanned: String?
          if (_stmt.isNull(_columnIndexOfScanned)) {
            _tmpScanned = null
          } else {
            _tmpScanned = _stmt.getText(_columnIndexOfScanned)
          }
          val _tmpVolume: String?
          if (_stmt.isNull(_columnIndexOfVolume)) {
            _tmpVolume = null
          } else {
            _tmpVolume = _stmt.getText(_columnIndexOfVolume)
          }
          val _tmpPlannedtime: String?
          if (_stmt.isNull(_columnIndexOfPlannedtime)) {
            _tmpPlannedtime = null
          } else {
            _tmpPlannedtime = _stmt.getText(_columnIndexOfPlannedtime)
          }
          val _tmpTime: String?
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime)
          }
          val _tmpManualscanreason: String?
          if (_stmt.isNull(_columnIndexOfManualscanreason)) {
            _tmpManualscanreason = null
          } else {
            _tmpManualscanreason = _stmt.getText(_columnIndexOfManualscanreason)
          }
          val _tmpArchived: String?
          if (_stmt.isNull(_columnIndexOfArchived)) {
            _tmpArchived = null
          } else {
            _tmpArchived = _stmt.getText(_columnIndexOfArchived)
          }
          val _tmpExtra: String?
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra)
          }
          val _tmpScantype: String?
          if (_stmt.isNull(_columnIndexOfScantype)) {
            _tmpScantype = null
          } else {
            _tmpScantype = _stmt.getText(_columnIndexOfScantype)
          }
          val _tmpDirty: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp != 0
          _result = LineEntity(_tmpId,_tmpTask,_tmpLine,_tmpUpdated,_tmpUpdated2,_tmpStatus,_tmpCode,_tmpBarcode,_tmpName,_tmpType,_tmpQuantity,_tmpScanned,_tmpVolume,_tmpPlannedtime,_tmpTime,_tmpManualscanreason,_tmpArchived,_tmpExtra,_tmpScantype,_tmpDirty)
        } else {
          // This branch runs when no row matches, and the caller receives null rather than an
          // exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the tasks that have at least one row with dirty = 1. Example: rows (T1, dirty 1), (T1,
   * dirty 1) and (T2, dirty 0) give the list ['T1'].
   */
  public override suspend fun getTaskIdsWithDirtyLines(): List<String> {
    // The task IS NOT NULL filter is what lets column 0 be read into a non-null String below.
    // DISTINCT lists each task once even when it has many dirty lines. No ORDER BY is given, so
    // the order of the ids is not specified.
    val _sql: String = "SELECT DISTINCT task FROM lines WHERE dirty = 1 AND task IS NOT NULL"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        // step returns false once the rows run out, which ends the loop. A table with no dirty
        // rows leaves the list empty.
        while (_stmt.step()) {
          val _item: String
          // Column 0 is task, the only selected column. It cannot be NULL here because the WHERE
          // clause excludes NULL tasks.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A row with a NULL task can appear here even though getTaskIdsWithDirtyLines skips it. Such a
   * row sorts first, because NULL is the smallest value in an ascending sort.
   */
  public override suspend fun getDirtyLines(): List<LineEntity> {
    // Unlike getLinesByTask, line is ordered as text here, so within one task '10' sorts before
    // '9'. Only rows with dirty equal to 1 are selected. Every statement in this class that marks
    // a row dirty sets exactly 1.
    val _sql: String = "SELECT * FROM lines WHERE dirty = 1 ORDER BY task ASC, line ASC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTask: Int = getColumnIndexOrThrow(_stmt, "task")
        val _columnIndexOfLine: Int = getColumnIndexOrThrow(_stmt, "line")
        val _columnIndexOfUpdated: Int = getColumnIndexOrThrow(_stmt, "updated")
        val _columnIndexOfUpdated2: Int = getColumnIndexOrThrow(_stmt, "updated2")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfScanned: Int = getColumnIndexOrThrow(_stmt, "scanned")
        val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
        val _columnIndexOfPlannedtime: Int = getColumnIndexOrThrow(_stmt, "plannedtime")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfManualscanreason: Int = getColumnIndexOrThrow(_stmt, "manualscanreason")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
        val _columnIndexOfScantype: Int = getColumnIndexOrThrow(_stmt, "scantype")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        // Only rows with dirty = 1 reach this loop, so every entity in this list has dirty read as
        // true.
        val _result: MutableList<LineEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LineEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTask: String?
          if (_stmt.isNull(_columnIndexOfTask)) {
            _tmpTask = null
          } else {
            _tmpTask = _stmt.getText(_columnIndexOfTask)
          }
          val _tmpLine: String?
          if (_stmt.isNull(_columnIndexOfLine)) {
            _tmpLine = null
          } else {
            _tmpLine = _stmt.getText(_columnIndexOfLine)
          }
          val _tmpUpdated: String?
          if (_stmt.isNull(_columnIndexOfUpdated)) {
            _tmpUpdated = null
          } else {
            _tmpUpdated = _stmt.getText(_columnIndexOfUpdated)
          }
          val _tmpUpdated2: String?
          if (_stmt.isNull(_columnIndexOfUpdated2)) {
            _tmpUpdated2 = null
          } else {
            _tmpUpdated2 = _stmt.getText(_columnIndexOfUpdated2)
          }
          val _tmpStatus: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          }
          val _tmpCode: String?
          if (_stmt.isNull(_columnIndexOfCode)) {
            _tmpCode = null
          } else {
            _tmpCode = _stmt.getText(_columnIndexOfCode)
          }
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpQuantity: String?
          if (_stmt.isNull(_columnIndexOfQuantity)) {
            _tmpQuantity = null
          } else {
            _tmpQuantity = _stmt.getText(_columnIndexOfQuantity)
          }
          val _tmpScanned: String?
          if (_stmt.isNull(_columnIndexOfScanned)) {
            _tmpScanned = null
          } else {
            _tmpScanned = _stmt.getText(_columnIndexOfScanned)
          }
          val _tmpVolume: String?
          if (_stmt.isNull(_columnIndexOfVolume)) {
            _tmpVolume = null
          } else {
            _tmpVolume = _stmt.getText(_columnIndexOfVolume)
          }
          val _tmpPlannedtime: String?
          if (_stmt.isNull(_columnIndexOfPlannedtime)) {
            _tmpPlannedtime = null
          } else {
            _tmpPlannedtime = _stmt.getText(_columnIndexOfPlannedtime)
          }
          val _tmpTime: String?
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime)
          }
          val _tmpManualscanreason: String?
          if (_stmt.isNull(_columnIndexOfManualscanreason)) {
            _tmpManualscanreason = null
          } else {
            _tmpManualscanreason = _stmt.getText(_columnIndexOfManualscanreason)
          }
          val _tmpArchived: String?
          if (_stmt.isNull(_columnIndexOfArchived)) {
            _tmpArchived = null
          } else {
            _tmpArchived = _stmt.getText(_columnIndexOfArchived)
          }
          val _tmpExtra: String?
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra)
          }
          val _tmpScantype: String?
          if (_stmt.isNull(_columnIndexOfScantype)) {
            _tmpScantype = null
          } else {
            _tmpScantype = _stmt.getText(_columnIndexOfScantype)
          }
          val _tmpDirty: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp != 0
          _item = LineEntity(_tmpId,_tmpTask,_tmpLine,_tmpUpdated,_tmpUpdated2,_tmpStatus,_tmpCode,_tmpBarcode,_tmpName,_tmpType,_tmpQuantity,_tmpScanned,_tmpVolume,_tmpPlannedtime,_tmpTime,_tmpManualscanreason,_tmpArchived,_tmpExtra,_tmpScantype,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the dirty lines of every task on one route, grouped by task.
   */
  public override suspend fun getDirtyLinesForRoute(routeId: String): List<LineEntity> {
    // trimMargin removes everything up to and including each leading '|', leaving plain SQL. The
    // inner join keeps only lines whose task matches a tasks row with the given route. Lines with
    // a NULL task, or with no matching tasks row, are never returned. Selecting lines.* keeps the
    // result columns named as in the lines table, which the name lookups below rely on.
    val _sql: String = """
        |
        |        SELECT lines.* FROM lines
        |        INNER JOIN tasks ON tasks.id = lines.task
        |        WHERE lines.dirty = 1 AND tasks.route = ?
        |        ORDER BY lines.task ASC, lines.line ASC
        |        
        """.trimMargin()
    // An inner join emits one result row for each matching tasks row. If several tasks rows shared
    // one id with the given route, the same line would appear once for each of them.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // routeId fills the only placeholder, tasks.route = ?. A route with no tasks, or with no
        // dirty lines, gives an empty list.
        _stmt.bindText(_argIndex, routeId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTask: Int = getColumnIndexOrThrow(_stmt, "task")
        val _columnIndexOfLine: Int = getColumnIndexOrThrow(_stmt, "line")
        val _columnIndexOfUpdated: Int = getColumnIndexOrThrow(_stmt, "updated")
        val _columnIndexOfUpdated2: Int = getColumnIndexOrThrow(_stmt, "updated2")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfScanned: Int = getColumnIndexOrThrow(_stmt, "scanned")
        val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
        val _columnIndexOfPlannedtime: Int = getColumnIndexOrThrow(_stmt, "plannedtime")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfManualscanreason: Int = getColumnIndexOrThrow(_stmt, "manualscanreason")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
        val _columnIndexOfScantype: Int = getColumnIndexOrThrow(_stmt, "scantype")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<LineEntity> = mutableListOf()
        // Each step yields one joined row, but lines.* supplies only the lines columns, so the row
        // is read exactly as in getDirtyLines.
        while (_stmt.step()) {
          val _item: LineEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTask: String?
          if (_stmt.isNull(_columnIndexOfTask)) {
            _tmpTask = null
          } else {
            _tmpTask = _stmt.getText(_columnIndexOfTask)
          }
          val _tmpLine: String?
          if (_stmt.isNull(_columnIndexOfLine)) {
            _tmpLine = null
          } else {
            _tmpLine = _stmt.getText(_columnIndexOfLine)
          }
          val _tmpUpdated: String?
          if (_stmt.isNull(_columnIndexOfUpdated)) {
            _tmpUpdated = null
          } else {
            _tmpUpdated = _stmt.getText(_columnIndexOfUpdated)
          }
          val _tmpUpdated2: String?
          if (_stmt.isNull(_columnIndexOfUpdated2)) {
            _tmpUpdated2 = null
          } else {
            _tmpUpdated2 = _stmt.getText(_columnIndexOfUpdated2)
          }
          val _tmpStatus: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          }
          val _tmpCode: String?
          if (_stmt.isNull(_columnIndexOfCode)) {
            _tmpCode = null
          } else {
            _tmpCode = _stmt.getText(_columnIndexOfCode)
          }
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpQuantity: String?
          if (_stmt.isNull(_columnIndexOfQuantity)) {
            _tmpQuantity = null
          } else {
            _tmpQuantity = _stmt.getText(_columnIndexOfQuantity)
          }
          val _tmpScanned: String?
          if (_stmt.isNull(_columnIndexOfScanned)) {
            _tmpScanned = null
          } else {
            _tmpScanned = _stmt.getText(_columnIndexOfScanned)
          }
          val _tmpVolume: String?
          if (_stmt.isNull(_columnIndexOfVolume)) {
            _tmpVolume = null
          } else {
            _tmpVolume = _stmt.getText(_columnIndexOfVolume)
          }
          val _tmpPlannedtime: String?
          if (_stmt.isNull(_columnIndexOfPlannedtime)) {
            _tmpPlannedtime = null
          } else {
            _tmpPlannedtime = _stmt.getText(_columnIndexOfPlannedtime)
          }
          val _tmpTime: String?
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime)
          }
          val _tmpManualscanreason: String?
          if (_stmt.isNull(_columnIndexOfManualscanreason)) {
            _tmpManualscanreason = null
          } else {
            _tmpManualscanreason = _stmt.getText(_columnIndexOfManualscanreason)
          }
          val _tmpArchived: String?
          if (_stmt.isNull(_columnIndexOfArchived)) {
            _tmpArchived = null
          } else {
            _tmpArchived = _stmt.getText(_columnIndexOfArchived)
          }
          val _tmpExtra: String?
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra)
          }
          val _tmpScantype: String?
          if (_stmt.isNull(_columnIndexOfScantype)) {
            _tmpScantype = null
          } else {
            _tmpScantype = _stmt.getText(_columnIndexOfScantype)
          }
          val _tmpDirty: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp != 0
          // The entity is built from the lines columns alone. Nothing from the tasks row is
          // carried into the result.
          _item = LineEntity(_tmpId,_tmpTask,_tmpLine,_tmpUpdated,_tmpUpdated2,_tmpStatus,_tmpCode,_tmpBarcode,_tmpName,_tmpType,_tmpQuantity,_tmpScanned,_tmpVolume,_tmpPlannedtime,_tmpTime,_tmpManualscanreason,_tmpArchived,_tmpExtra,_tmpScantype,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts rows, not tasks. Three dirty rows in one task count as 3, while
   * getTaskIdsWithDirtyLines would list that task once.
   */
  public override suspend fun countDirtyLines(): Int {
    val _sql: String = "SELECT COUNT(*) FROM lines WHERE dirty = 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // This uses the same dirty = 1 filter as getDirtyLines, so the count equals the size of
        // that list. COUNT(*) always returns one row, so the 0 branch is only a fallback.
        val _result: Int = if (_stmt.step()) _stmt.getLong(0).toInt() else 0
        // With no dirty rows, COUNT(*) still returns one row holding 0, so this yields 0.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row, dirty or not, without reading any of them first. The dirty queries return
   * empty results afterwards.
   */
  public override suspend fun deleteAllLines() {
    val _sql: String = "DELETE FROM lines"
    // The method returns Unit, so the lambda's result is coerced to Unit and the Boolean from step
    // is dropped.
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A DELETE yields no rows, so the result of step is ignored. The whole table is cleared
        // inside one write transaction; on failure, no rows are removed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Replaces scanned and scantype for one row found by id and marks it dirty. Passing null for
   * either one stores NULL in that column, whereas resetScannedQty stores '0' in scanned.
   */
  public override suspend fun updateScannedQty(
    lineId: String,
    scanned: String?,
    scantype: String?,
  ) {
    // Setting dirty in the same statement ties every scan change to the dirty queries, so no
    // separate markLineAsDirty call is needed. A lineId that matches no row changes nothing and
    // raises no error.
    val _sql: String = "UPDATE lines SET scanned = ?, scantype = ?, dirty = 1 WHERE id = ?"
    // The single UPDATE runs in a write transaction. Because scanned, scantype and dirty change in
    // one statement, they are applied together or not at all.
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (scanned == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, scanned)
        }
        _argIndex = 2
        if (scantype == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, scantype)
        }
        // lineId binds to the third ?, the one in WHERE id = ?, which follows the order of the SQL
        // rather than the parameter list.
        _argIndex = 3
        _stmt.bindText(_argIndex, lineId)
        // One step runs the UPDATE. Its Boolean result is ignored because an UPDATE returns no
        // rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Resets one row, found by id, to an unscanned state. The new values are literals in the SQL, so
   * only the id is supplied at run time.
   */
  public override suspend fun resetScannedQty(lineId: String) {
    // scanned is reset to the text '0', not to NULL, so readers see a zero count rather than a
    // missing one. The scan type and manual reason are cleared in the same statement. dirty is set
    // so that getDirtyLines picks up the reset.
    val _sql: String =
        "UPDATE lines SET scanned = '0', scantype = null, manualscanreason = null, dirty = 1 WHERE id = ?"
    // The write transaction wraps one UPDATE, so the four column changes apply together or not at
    // all.
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // lineId is the only placeholder. A lineId that matches no row leaves the table as it was.
        _stmt.bindText(_argIndex, lineId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores a manual-scan reason on one row by id. scanned and scantype keep their current values.
   */
  public override suspend fun setManualScanReason(lineId: String, reason: String) {
    // The line is also marked dirty so the new reason is picked up with the other pending changes.
    // A lineId that matches no row changes nothing.
    val _sql: String = "UPDATE lines SET manualscanreason = ?, dirty = 1 WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // reason is non-null in the signature, so this method cannot clear the column.
        // resetScannedQty is the method in this class that sets manualscanreason back to NULL.
        _stmt.bindText(_argIndex, reason)
        _argIndex = 2
        _stmt.bindText(_argIndex, lineId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears only the flag; every other column, scanned included, keeps its value. Calling it for a
   * task and line pair with no rows changes nothing.
   */
  public override suspend fun markLineAsSent(taskId: String, line: String) {
    // dirty is cleared by task and line, not by id, so every row sharing that pair is cleared at
    // once. line is compared as text, as in getExtraLineForTaskAndLine, so '-3' and '-03' are
    // different lines.
    val _sql: String = "UPDATE lines SET dirty = 0 WHERE task = ? AND line = ?"
    // The UPDATE runs inside a write transaction, so it clears every matching row together or, on
    // failure, none of them.
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 2
        _stmt.bindText(_argIndex, line)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Does the reverse of markLineAsSent for the same task and line pair and changes no other
   * column. Calling markLineAsDirty and then markLineAsSent for a pair leaves dirty at 0.
   */
  public override suspend fun markLineAsDirty(taskId: String, line: String) {
    // This sets dirty on every row with this task and line. If no row matches, the table is
    // unchanged and no error is raised.
    val _sql: String = "UPDATE lines SET dirty = 1 WHERE task = ? AND line = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _argIndex = 2
        _stmt.bindText(_argIndex, line)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row that has a preferred twin and returns how many rows went. Twins share task
   * and line, compared with IS, so two NULLs count as equal. Within a group the preferred row has
   * the highest dirty value, and among those the lowest id. Example: ids 5 (dirty 0), 7 (dirty 1)
   * and 9 (dirty 1) in task 'T', line '3'. Row 5 goes because 7 is dirtier, row 9 goes because 7
   * has the lower id, and row 7 stays.
   */
  public override suspend fun dedupeLines(): Int {
    // The survivor of each group is never deleted, since no row beats it, and it beats every other
    // member of its group directly. The result therefore does not depend on the order in which
    // SQLite visits rows. A group of one row is left alone because the row cannot beat itself: for
    // the same row, k.dirty > lines.dirty and k.id < lines.id are both false.
    val _sql: String = "DELETE FROM lines WHERE EXISTS (SELECT 1 FROM lines AS k WHERE k.task IS lines.task AND k.line IS lines.line AND (k.dirty > lines.dirty OR (k.dirty = lines.dirty AND k.id < lines.id)))"
    // The DELETE runs in one write transaction, so either all duplicates are removed or, on
    // failure, none are.
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // step executes the DELETE. It must run before getTotalChangedRows, which reports the rows
        // changed by the most recent data-changing statement on this connection.
        _stmt.step()
        // This count is the lambda's last expression and becomes the Int that dedupeLines returns.
        // For the example above it is 2.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same predicate as dedupeLines but counts rows instead of deleting them. It reports
   * how many rows dedupeLines would remove if nothing changes in between; the example given for
   * dedupeLines yields 2.
   */
  public override suspend fun countDuplicateLines(): Int {
    val _sql: String = "SELECT COUNT(*) FROM lines WHERE EXISTS (SELECT 1 FROM lines AS k WHERE k.task IS lines.task AND k.line IS lines.line AND (k.dirty > lines.dirty OR (k.dirty = lines.dirty AND k.id < lines.id)))"
    // This runs on a reader connection, separately from dedupeLines, so a write between the two
    // calls can change the figure.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // COUNT(*) always yields one row. For a table with no twins, the value is 0.
        val _result: Int = if (_stmt.step()) _stmt.getLong(0).toInt() else 0
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The companion holds no state, and its one function is called on the class without an instance.
   */
  public companion object {
    /**
     * The list is empty because every column maps directly to text, an integer or a boolean, so no
     * type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
