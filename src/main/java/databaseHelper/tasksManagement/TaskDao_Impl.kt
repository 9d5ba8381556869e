/*
 * Stores and reads delivery tasks in the tasks table, mapping each TaskEntity field to one column
 * and back. Whole rows enter through the insert adapter, which binds all 67 columns, and every
 * SELECT * result returns through the row converter at the end of the class. The other writes are
 * single UPDATE statements that change a few columns by id, most of them the flags dirty, dirty2,
 * dirty3 and signaturesent. Together those flags track what a task still has to send. Order
 * matters: markSignatureAsSent only takes effect after markTaskAsSent has set dirty to 0.
 */
package databaseHelper.tasksManagement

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
 * Room implementation of TaskDao over the tasks table that AppDatabase_Impl creates. Each call runs on its own
 * connection through performSuspending; @Transaction defaults such as upsertSyncedTasks are inherited.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class TaskDao_Impl(
  __db: RoomDatabase,
) : TaskDao {
  /**
   * The database that every method hands to performSuspending; the class keeps no other state, so
   * calls share nothing but this handle.
   */
  private val __db: RoomDatabase = __db

  /**
   * Writes a whole TaskEntity as one row; insertAllTasks and insertTask both use it, and the
   * upsertSyncedTasks default inherited from TaskDao reaches it through insertAllTasks.
   */
  private val __insertAdapterOfTaskEntity: EntityInsertAdapter<TaskEntity> = object : EntityInsertAdapter<TaskEntity>() {
    // The column list and the placeholder list must stay the same length (67 each) and in the same
    // order as the bind indexes below; adding a column to TaskEntity means adding it in three
    // places here and in the converter. OR REPLACE means a row with an existing id is removed and
    // written again from the entity alone, so no column of the old row survives.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `tasks` (`id`,`created`,`updated`,`updated2`,`due`,`timeslot`,`started`,`closed`,`status`,`subject`,`text`,`data`,`kind`,`todo`,`take`,`done`,`sequence`,`comments`,`reason`,`taken`,`address1`,`address2`,`timecount`,`timestarted`,`tracker`,`docnum`,`route`,`direction`,`numberplate`,`company`,`person`,`phone`,`mobile`,`city`,`zipcode`,`county`,`country`,`pictures`,`remarks`,`signature`,`lines`,`extralines`,`additionaltime`,`type`,`flag`,`email`,`signaturetime`,`locked`,`archived`,`latlng`,`stoptype`,`stopextratime`,`value`,`freight`,`charges`,`user`,`servicelevel`,`dirty`,`dirty2`,`eta`,`orderfield`,`pictures2`,`time`,`loadpictures`,`loadpictures2`,`dirty3`,`signaturesent`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
  
    // Binds by position, 1 to 67, in the order of the column list; a shifted index would silently
    // write a value into the wrong column rather than fail.
    protected override fun bind(statement: SQLiteStatement, entity: TaskEntity) {
      // The id is bound without a null check because the entity field is non-null; it is the value
      // the delete adapter and the WHERE id = ? updates match on.
      statement.bindText(1, entity.id)
      val _tmpCreated: String? = entity.created
      // Each nullable text field binds SQL NULL when the field is null and its text otherwise, so
      // a null created becomes NULL in the row, not the word null.
      if (_tmpCreated == null) {
        statement.bindNull(2)
      } else {
        statement.bindText(2, _tmpCreated)
      }
      val _tmpUpdated: String? = entity.updated
      if (_tmpUpdated == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmpUpdated)
      }
      val _tmpUpdated2: String? = entity.updated2
      if (_tmpUpdated2 == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpUpdated2)
      }
      val _tmpDue: String? = entity.due
      if (_tmpDue == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpDue)
      }
      val _tmpTimeslot: String? = entity.timeslot
      if (_tmpTimeslot == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpTimeslot)
      }
      val _tmpStarted: String? = entity.started
      if (_tmpStarted == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpStarted)
      }
      val _tmpClosed: String? = entity.closed
      if (_tmpClosed == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpClosed)
      }
      // Status is kept NULL or text exactly as given; the open-stop queries treat both NULL and
      // the empty string as open, alongside N and O, so either form keeps a task in the OPEN view.
      val _tmpStatus: String? = entity.status
      if (_tmpStatus == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpStatus)
      }
      val _tmpSubject: String? = entity.subject
      if (_tmpSubject == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpSubject)
      }
      val _tmpText: String? = entity.text
      if (_tmpText == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpText)
      }
      val _tmpData: String? = entity.data
      if (_tmpData == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpData)
      }
      val _tmpKind: String? = entity.kind
      if (_tmpKind == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmpKind)
      }
      val _tmpTodo: String? = entity.todo
      if (_tmpTodo == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpTodo)
      }
      val _tmpTake: String? = entity.take
      if (_tmpTake == null) {
        statement.bindNull(15)
      } else {
        statement.bindText(15, _tmpTake)
      }
      val _tmpDone: String? = entity.done
      if (_tmpDone == null) {
        statement.bindNull(16)
      } else {
        statement.bindText(16, _tmpDone)
      }
      val _tmpSequence: String? = entity.sequence
      if (_tmpSequence == null) {
        statement.bindNull(17)
      } else {
        statement.bindText(17, _tmpSequence)
      }
      val _tmpComments: String? = entity.comments
      if (_tmpComments == null) {
        statement.bindNull(18)
      } else {
        statement.bindText(18, _tmpComments)
      }
      val _tmpReason: String? = entity.reason
      if (_tmpReason == null) {
        statement.bindNull(19)
      } else {
        statement.bindText(19, _tmpReason)
      }
      val _tmpTaken: String? = entity.taken
      if (_tmpTaken == null) {
        statement.bindNull(20)
      } else {
        statement.bindText(20, _tmpTaken)
      }
      val _tmpAddress1: String? = entity.address1
      if (_tmpAddress1 == null) {
        statement.bindNull(21)
      } else {
        statement.bindText(21, _tmpAddress1)
      }
      val _tmpAddress2: String? = entity.address2
      if (_tmpAddress2 == null) {
        statement.bindNull(22)
      } else {
        statement.bindText(22, _tmpAddress2)
      }
      val _tmpTimecount: String? = entity.timecount
      if (_tmpTimecount == null) {
        statement.bindNull(23)
      } else {
        statement.bindText(23, _tmpTimecount)
      }
      val _tmpTimestarted: String? = entity.timestarted
      if (_tmpTimestarted == null) {
        statement.bindNull(24)
      } else {
        statement.bindText(24, _tmpTimestarted)
      }
      val _tmpTracker: String? = entity.tracker
      if (_tmpTracker == null) {
        statement.bindNull(25)
      } else {
        statement.bindText(25, _tmpTracker)
      }
      val _tmpDocnum: String? = entity.docnum
      if (_tmpDocnum == null) {
        statement.bindNull(26)
      } else {
        statement.bindText(26, _tmpDocnum)
      }
      // A task whose route is null is stored as NULL, and route = ? never matches NULL in SQL, so
      // such a task appears in no route query, only in getAllTasks and the unfiltered dirty
      // queries.
      val _tmpRoute: String? = entity.route
      if (_tmpRoute == null) {
        statement.bindNull(27)
      } else {
        statement.bindText(27, _tmpRoute)
      }
      val _tmpDirection: String? = entity.direction
      if (_tmpDirection == null) {
        statement.bindNull(28)
      } else {
        statement.bindText(28, _tmpDirection)
      }
      val _tmpNumberplate: String? = entity.numberplate
      if (_tmpNumberplate == null) {
        statement.bindNull(29)
      } else {
        statement.bindText(29, _tmpNumberplate)
      }
      val _tmpCompany: String? = entity.company
      if (_tmpCompany == null) {
        statement.bindNull(30)
      } else {
        statement.bindText(30, _tmpCompany)
      }
      val _tmpPerson: String? = entity.person
      if (_tmpPerson == null) {
        statement.bindNull(31)
      } else {
        statement.bindText(31, _tmpPerson)
      }
      val _tmpPhone: String? = entity.phone
      if (_tmpPhone == null) {
        statement.bindNull(32)
      } else {
        statement.bindText(32, _tmpPhone)
      }
      val _tmpMobile: String? = entity.mobile
      if (_tmpMobile == null) {
        statement.bindNull(33)
      } else {
        statement.bindText(33, _tmpMobile)
      }
      val _tmpCity: String? = entity.city
      if (_tmpCity == null) {
        statement.bindNull(34)
      } else {
        statement.bindText(34, _tmpCity)
      }
      val _tmpZipcode: String? = entity.zipcode
      if (_tmpZipcode == null) {
        statement.bindNull(35)
      } else {
        statement.bindText(35, _tmpZipcode)
      }
      val _tmpCounty: String? = entity.county
      if (_tmpCounty == null) {
        statement.bindNull(36)
      } else {
        statement.bindText(36, _tmpCounty)
      }
      val _tmpCountry: String? = entity.country
      if (_tmpCountry == null) {
        statement.bindNull(37)
      } else {
        statement.bindText(37, _tmpCountry)
      }
      val _tmpPictures: String? = entity.pictures
      if (_tmpPictures == null) {
        statement.bindNull(38)
      } else {
        statement.bindText(38, _tmpPictures)
      }
      val _tmpRemarks: String? = entity.remarks
      if (_tmpRemarks == null) {
        statement.bindNull(39)
      } else {
        statement.bindText(39, _tmpRemarks)
      }
      // The signature is written as whatever text the entity holds; updateTaskSignature and
      // storeSignature change it later without rewriting the rest of the row.
      val _tmpSignature: String? = entity.signature
      if (_tmpSignature == null) {
        statement.bindNull(40)
      } else {
        statement.bindText(40, _tmpSignature)
      }
      val _tmpLines: String? = entity.lines
      if (_tmpLines == null) {
        statement.bindNull(41)
      } else {
        statement.bindText(41, _tmpLines)
      }
      val _tmpExtralines: String? = entity.extralines
      if (_tmpExtralines == null) {
        statement.bindNull(42)
      } else {
        statement.bindText(42, _tmpExtralines)
      }
      val _tmpAdditionaltime: String? = entity.additionaltime
      if (_tmpAdditionaltime == null) {
        statement.bindNull(43)
      } else {
        statement.bindText(43, _tmpAdditionaltime)
      }
      val _tmpType: String? = entity.type
      if (_tmpType == null) {
        statement.bindNull(44)
      } else {
        statement.bindText(44, _tmpType)
      }
      val _tmpFlag: String? = entity.flag
      if (_tmpFlag == null) {
        statement.bindNull(45)
      } else {
        statement.bindText(45, _tmpFlag)
      }
      val _tmpEmail: String? = entity.email
      if (_tmpEmail == null) {
        statement.bindNull(46)
      } else {
        statement.bindText(46, _tmpEmail)
      }
      val _tmpSignaturetime: String? = entity.signaturetime
      if (_tmpSignaturetime == null) {
        statement.bindNull(47)
      } else {
        statement.bindText(47, _tmpSignaturetime)
      }
      val _tmpLocked: String? = entity.locked
      if (_tmpLocked == null) {
        statement.bindNull(48)
      } else {
        statement.bindText(48, _tmpLocked)
      }
      val _tmpArchived: String? = entity.archived
      if (_tmpArchived == null) {
        statement.bindNull(49)
      } else {
        statement.bindText(49, _tmpArchived)
      }
      val _tmpLatlng: String? = entity.latlng
      if (_tmpLatlng == null) {
        statement.bindNull(50)
      } else {
        statement.bindText(50, _tmpLatlng)
      }
      val _tmpStoptype: String? = entity.stoptype
      if (_tmpStoptype == null) {
        statement.bindNull(51)
      } else {
        statement.bindText(51, _tmpStoptype)
      }
      val _tmpStopextratime: String? = entity.stopextratime
      if (_tmpStopextratime == null) {
        statement.bindNull(52)
      } else {
        statement.bindText(52, _tmpStopextratime)
      }
      val _tmpValue: String? = entity.value
      if (_tmpValue == null) {
        statement.bindNull(53)
      } else {
        statement.bindText(53, _tmpValue)
      }
      val _tmpFreight: String? = entity.freight
      if (_tmpFreight == null) {
        statement.bindNull(54)
      } else {
        statement.bindText(54, _tmpFreight)
      }
      val _tmpCharges: String? = entity.charges
      if (_tmpCharges == null) {
        statement.bindNull(55)
      } else {
        statement.bindText(55, _tmpCharges)
      }
      val _tmpUser: String? = entity.user
      if (_tmpUser == null) {
        statement.bindNull(56)
      } else {
        statement.bindText(56, _tmpUser)
      }
      val _tmpServicelevel: String? = entity.servicelevel
      if (_tmpServicelevel == null) {
        statement.bindNull(57)
      } else {
        statement.bindText(57, _tmpServicelevel)
      }
      // Booleans are stored as 1 or 0, which is what the WHERE dirty = 1 queries and the markX
      // updates compare against; a whole-row insert takes the flag from the entity, so an entity
      // with dirty false clears a pending change.
      val _tmpDirty: Int = if (entity.dirty) 1 else 0
      statement.bindLong(58, _tmpDirty.toLong())
      val _tmpDirty2: Int = if (entity.dirty2) 1 else 0
      statement.bindLong(59, _tmpDirty2.toLong())
      val _tmpEta: String? = entity.eta
      if (_tmpEta == null) {
        statement.bindNull(60)
      } else {
        statement.bindText(60, _tmpEta)
      }
      // orderfield is bound as text; when the column holds text, ORDER BY orderfield compares
      // strings, so "10" sorts before "9" in the route lists.
      val _tmpOrderfield: String? = entity.orderfield
      if (_tmpOrderfield == null) {
        statement.bindNull(61)
      } else {
        statement.bindText(61, _tmpOrderfield)
      }
      // pictures2 holds the count of photos sent so far as a string, the value updatePictures2
      // also writes.
      val _tmpPictures2: String? = entity.pictures2
      if (_tmpPictures2 == null) {
        statement.bindNull(62)
      } else {
        statement.bindText(62, _tmpPictures2)
      }
      val _tmpTime: String? = entity.time
      if (_tmpTime == null) {
        statement.bindNull(63)
      } else {
        statement.bindText(63, _tmpTime)
      }
      val _tmpLoadpictures: String? = entity.loadpictures
      if (_tmpLoadpictures == null) {
        statement.bindNull(64)
      } else {
        statement.bindText(64, _tmpLoadpictures)
      }
      val _tmpLoadpictures2: String? = entity.loadpictures2
      if (_tmpLoadpictures2 == null) {
        statement.bindNull(65)
      } else {
        statement.bindText(65, _tmpLoadpictures2)
      }
      // dirty3 marks unsent loading photos and, like dirty2, is overwritten by the entity's value
      // on each whole-row insert.
      val _tmpDirty3: Int = if (entity.dirty3) 1 else 0
      statement.bindLong(66, _tmpDirty3.toLong())
      // signaturesent uses the same 1/0 encoding; updateTaskSignature sets it to 0 and
      // markSignatureAsSent to 1.
      val _tmpSignaturesent: Int = if (entity.signaturesent) 1 else 0
      statement.bindLong(67, _tmpSignaturesent.toLong())
    }
  }

  /**
   * Deletes by id alone, so deleteTask only needs the entity's id to be right; its other fields
   * are ignored.
   */
  private val __deleteAdapterOfTaskEntity: EntityDeleteOrUpdateAdapter<TaskEntity> = object : EntityDeleteOrUpdateAdapter<TaskEntity>() {
    protected override fun createQuery(): String =
        "DELETE FROM `tasks` WHERE `id` = ?"
  
    // The single placeholder is the id, bound as text.
    protected override fun bind(statement: SQLiteStatement, entity: TaskEntity) {
      statement.bindText(1, entity.id)
    }
  }

  /**
   * Handles updateTask; the statement it runs is defined by TaskUpdateAdapter.
   */
  private val __updateAdapterOfTaskEntity: EntityDeleteOrUpdateAdapter<TaskEntity> = TaskUpdateAdapter()

  /**
   * Writes the whole list through one adapter call inside one transaction (false, true: writable,
   * transactional), so a failure part way leaves none of the list written; an empty list writes
   * nothing.
   */
  public override suspend fun insertAllTasks(tasks: List<TaskEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTaskEntity.insert(_connection, tasks)
  }

  /**
   * Same REPLACE semantics as insertAllTasks for a single entity.
   */
  public override suspend fun insertTask(task: TaskEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTaskEntity.insert(_connection, task)
  }

  /**
   * Reads every row with no filter or order; upsertSyncedTasks indexes this list by id to find
   * each incoming task's local copy.
   */
  public override suspend fun getAllTasks(): List<TaskEntity> {
    val _sql: String = "SELECT * FROM tasks"
    // Each read passes true, false: a read-only connection without a transaction of its own.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The statement is closed in finally so it is released even when stepping or converting a
      // row throws.
      try {
        val _result: MutableList<TaskEntity> = mutableListOf()
        while (_stmt.step()) {
          // step() returns true while rows remain, so the loop converts one row per call and ends
          // at the first false.
          _result.add(__entityStatementConverter_databaseHelperTasksManagementTaskEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Filters by exact route match and has no ORDER BY, so the row order is whatever SQLite returns.
   */
  public override suspend fun getByRoute(route: String): List<TaskEntity> {
    val _sql: String = "SELECT * FROM tasks WHERE route = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The first placeholder has index 1, as SQLite's bind positions start at 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, route)
        val _result: MutableList<TaskEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_databaseHelperTasksManagementTaskEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same filter and order as getUncompletedTasks; the two methods return the same rows for the
   * same route.
   */
  public override suspend fun getPendingTasksByRoute(route: String): List<TaskEntity> {
    // A task with status D, for example, is left out; NULL, the empty string, N and O all count as
    // open, sorted by orderfield ascending.
    val _sql: String = "SELECT * FROM tasks WHERE route = ? AND (status IS NULL OR status IN ('', 'N', 'O')) ORDER BY orderfield ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, route)
        val _result: MutableList<TaskEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_databaseHelperTasksManagementTaskEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same SQL as getPendingTasksByRoute and builds the list the same way.
   */
  public override suspend fun getUncompletedTasks(route: String): List<TaskEntity> {
    val _sql: String = "SELECT * FROM tasks WHERE route = ? AND (status IS NULL OR status IN ('', 'N', 'O')) ORDER BY orderfield ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, route)
        val _result: MutableList<TaskEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_databaseHelperTasksManagementTaskEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only the route is filtered, so open and closed stops are both returned, ordered like the open
   * views.
   */
  public override suspend fun getCompletedTasks(route: String): List<TaskEntity> {
    val _sql: String = "SELECT * FROM tasks WHERE route = ? ORDER BY orderfield ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, route)
        val _result: MutableList<TaskEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_databaseHelperTasksManagementTaskEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns tasks whose own fields still need sending, across all routes; dirty2 and dirty3 are
   * not consulted.
   */
  public override suspend fun getDirtyTasks(): List<TaskEntity> {
    val _sql: String = "SELECT * FROM tasks WHERE dirty = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<TaskEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_databaseHelperTasksManagementTaskEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one task by its id.
   */
  public override suspend fun getTaskById(taskId: String): TaskEntity? {
    val _sql: String = "SELECT * FROM tasks WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        // Only the first row is read; when no row has that id, step() returns false and the result
        // is null.
        val _result: TaskEntity? = if (_stmt.step()) __entityStatementConverter_databaseHelperTasksManagementTaskEntity(_stmt) else null
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs as a writable transaction; what it changes is decided by the update adapter's handle.
   */
  public override suspend fun updateTask(task: TaskEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfTaskEntity.handle(_connection, task)
  }

  /**
   * If no row has the entity's id the DELETE changes nothing and no error is raised.
   */
  public override suspend fun deleteTask(task: TaskEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfTaskEntity.handle(_connection, task)
  }

  /**
   * Empties the table in one statement, including rows whose dirty, dirty2, dirty3 or
   * signaturesent flags still mark unsent data.
   */
  public override suspend fun deleteAllTasks(): Unit {
    val _sql: String = "DELETE FROM tasks"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A DELETE yields no rows, so a single step() runs it to completion.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes the six saved fields and returns how many rows changed, so a caller can tell whether
   * the id existed.
   */
  public override suspend fun updateTaskRow(taskId: String, status: String, reason: String, comments: String, pictures: String, signature: String?, signaturetime: String?, dirty: Boolean?): Int {
    // COALESCE keeps the stored dirty value when the parameter is NULL; any other value replaces
    // it.
    val _sql: String = "UPDATE tasks SET status = ?, reason = ?, comments = ?, pictures = ?, signature = ?, signaturetime = ?, dirty = COALESCE(?, dirty) WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        _argIndex++
        _stmt.bindText(_argIndex, reason)
        _argIndex++
        _stmt.bindText(_argIndex, comments)
        _argIndex++
        _stmt.bindText(_argIndex, pictures)
        _argIndex++
        if (signature == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, signature)
        }
        _argIndex++
        if (signaturetime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, signaturetime)
        }
        _argIndex++
        val _tmpDirty: Int? = dirty?.let { if (it) 1 else 0 }
        if (_tmpDirty == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmpDirty.toLong())
        }
        _argIndex++
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
        // Reads SQLite's changed-row count for the UPDATE just run on this connection: 1 when the
        // id matched, 0 when no task has it.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets signature and signaturetime and in the same statement resets signaturesent to 0 and sets
   * dirty2 and dirty to 1, so the task, its pictures and its signature are all pending together.
   */
  public override suspend fun updateTaskSignature(taskId: String, signature: String, signaturetime: String?): Unit {
    val _sql: String = "UPDATE tasks SET signature = ?, signaturetime = ?, signaturesent = 0, dirty2 = 1, dirty = 1 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, signature)
        _argIndex++
        if (signaturetime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, signaturetime)
        }
        _argIndex++
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Must run after markTaskAsSent for the task, or the condition below matches no row.
   */
  public override suspend fun markSignatureAsSent(taskId: String): Unit {
    // While dirty is still 1 the update changes nothing, so signaturesent stays 0 and the
    // signature stays pending.
    val _sql: String = "UPDATE tasks SET signaturesent = 1 WHERE id = ? AND dirty = 0"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Tasks with pending pod photos across every route; countDirtyPictures counts the same set.
   */
  public override suspend fun getDirtyPictures(): List<TaskEntity> {
    val _sql: String = "SELECT * FROM tasks WHERE dirty2 = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<TaskEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_databaseHelperTasksManagementTaskEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Tasks with pending loading photos across every route; countDirtyLoadPictures counts the same
   * set.
   */
  public override suspend fun getDirtyLoadPictures(): List<TaskEntity> {
    val _sql: String = "SELECT * FROM tasks WHERE dirty3 = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<TaskEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_databaseHelperTasksManagementTaskEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores the sent-photo count and sets dirty2 in one statement, so a task that has a new count
   * is always listed by getDirtyPictures until markAllPicturesAsSent clears it.
   */
  public override suspend fun updatePictures2(taskId: String, pictures2Count: String): Unit {
    val _sql: String = "UPDATE tasks SET pictures2 = ?, dirty2 = 1 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pictures2Count)
        _argIndex++
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same pattern as updatePictures2 for loading photos: the count goes in loadpictures2 and dirty3
   * is set to 1.
   */
  public override suspend fun updateLoadPictures2(taskId: String, loadpictures2Count: String): Unit {
    val _sql: String = "UPDATE tasks SET loadpictures2 = ?, dirty3 = 1 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, loadpictures2Count)
        _argIndex++
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears only dirty2; pictures2 keeps the stored count and dirty, dirty3 and signaturesent are
   * left as they are.
   */
  public override suspend fun markAllPicturesAsSent(taskId: String): Unit {
    val _sql: String = "UPDATE tasks SET dirty2 = 0 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears only dirty3; loadpictures2 keeps its count.
   */
  public override suspend fun markAllLoadPicturesAsSent(taskId: String): Unit {
    val _sql: String = "UPDATE tasks SET dirty3 = 0 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only taskId is bound; the statement sets dirty2 on that task if its dirty flag is 1 and
   * changes nothing otherwise.
   */
  public override suspend fun markTaskAsDirtyPictures(taskId: String, pictures: String): Unit {
    val _sql: String = "UPDATE tasks SET dirty2 = 1 WHERE id = ? AND dirty = 1"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both the count and the flag are written only when dirty is 1; for a task already marked sent
   * the loadpictures value is not stored either.
   */
  public override suspend fun markTaskAsDirtyLoadPictures(taskId: String, loadpictures: String): Unit {
    val _sql: String = "UPDATE tasks SET loadpictures = ?, dirty3 = 1 WHERE id = ? AND dirty = 1"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, loadpictures)
        _argIndex++
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears only the task flag, which is the condition markSignatureAsSent waits for.
   */
  public override suspend fun markTaskAsSent(taskId: String): Unit {
    val _sql: String = "UPDATE tasks SET dirty = 0 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears dirty, dirty2 and dirty3 together but leaves signaturesent unchanged, so a signature
   * still marked unsent stays at 0.
   */
  public override suspend fun markTaskAsNotSent(taskId: String): Unit {
    val _sql: String = "UPDATE tasks SET dirty = 0, dirty2 = 0, dirty3 = 0 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Replaces the extralines text; no flag column is touched.
   */
  public override suspend fun updateExtraLines(taskId: String, extralines: String): Unit {
    val _sql: String = "UPDATE tasks SET extralines = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, extralines)
        _argIndex++
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same statement as updateExtraLines, so the dirty flags are left as they are.
   */
  public override suspend fun updateExtraLinesAfterChange(taskId: String, extralines: String): Unit {
    val _sql: String = "UPDATE tasks SET extralines = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, extralines)
        _argIndex++
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes signature and time only, without the flag changes updateTaskSignature makes, so the
   * stored signature is not queued for sending by this call.
   */
  public override suspend fun storeSignature(taskId: String, signature: String, signaturetime: String): Unit {
    val _sql: String = "UPDATE tasks SET signature = ?, signaturetime = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, signature)
        _argIndex++
        _stmt.bindText(_argIndex, signaturetime)
        _argIndex++
        _stmt.bindText(_argIndex, taskId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts tasks with dirty = 1 across all routes.
   */
  public override suspend fun countDirtyTasks(): Int {
    val _sql: String = "SELECT COUNT(*) FROM tasks WHERE dirty = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // COUNT(*) always yields one row; the 0 fallback only covers a step() that returns false.
        // The long result is narrowed to Int.
        val _result: Int = if (_stmt.step()) _stmt.getLong(0).toInt() else 0
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts tasks with dirty2 = 1, using the same single-row read as countDirtyTasks.
   */
  public override suspend fun countDirtyPictures(): Int {
    val _sql: String = "SELECT COUNT(*) FROM tasks WHERE dirty2 = 1"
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
   * Counts tasks with dirty3 = 1, in the same way.
   */
  public override suspend fun countDirtyLoadPictures(): Int {
    val _sql: String = "SELECT COUNT(*) FROM tasks WHERE dirty3 = 1"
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
   * Same rows as getDirtyTasks restricted to one route; a task with a NULL route never matches.
   */
  public override suspend fun getDirtyTasksForRoute(routeId: String): List<TaskEntity> {
    val _sql: String = "SELECT * FROM tasks WHERE dirty = 1 AND route = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, routeId)
        val _result: MutableList<TaskEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_databaseHelperTasksManagementTaskEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Tasks on this route with dirty2 = 1; no ORDER BY is given.
   */
  public override suspend fun getDirtyPicturesForRoute(routeId: String): List<TaskEntity> {
    val _sql: String = "SELECT * FROM tasks WHERE dirty2 = 1 AND route = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, routeId)
        val _result: MutableList<TaskEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_databaseHelperTasksManagementTaskEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Tasks on this route with dirty3 = 1; no ORDER BY is given.
   */
  public override suspend fun getDirtyLoadPicturesForRoute(routeId: String): List<TaskEntity> {
    val _sql: String = "SELECT * FROM tasks WHERE dirty3 = 1 AND route = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, routeId)
        val _result: MutableList<TaskEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_databaseHelperTasksManagementTaskEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds one TaskEntity from the statement's current row; callers invoke it only after step()
   * has returned true.
   */
  private fun __entityStatementConverter_databaseHelperTasksManagementTaskEntity(statement: SQLiteStatement): TaskEntity {
    // Each column is found by name, so the order of columns in the result does not matter, but a
    // missing name throws; all the queries that call this select *, so every column is present.
    // The lookups are repeated on each call, that is once per row.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfCreated: Int = getColumnIndexOrThrow(statement, "created")
    val _columnIndexOfUpdated: Int = getColumnIndexOrThrow(statement, "updated")
    val _columnIndexOfUpdated2: Int = getColumnIndexOrThrow(statement, "updated2")
    val _columnIndexOfDue: Int = getColumnIndexOrThrow(statement, "due")
    val _columnIndexOfTimeslot: Int = getColumnIndexOrThrow(statement, "timeslot")
    val _columnIndexOfStarted: Int = getColumnIndexOrThrow(statement, "started")
    val _columnIndexOfClosed: Int = getColumnIndexOrThrow(statement, "closed")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(statement, "status")
    val _columnIndexOfSubject: Int = getColumnIndexOrThrow(statement, "subject")
    val _columnIndexOfText: Int = getColumnIndexOrThrow(statement, "text")
    val _columnIndexOfData: Int = getColumnIndexOrThrow(statement, "data")
    val _columnIndexOfKind: Int = getColumnIndexOrThrow(statement, "kind")
    val _columnIndexOfTodo: Int = getColumnIndexOrThrow(statement, "todo")
    val _columnIndexOfTake: Int = getColumnIndexOrThrow(statement, "take")
    val _columnIndexOfDone: Int = getColumnIndexOrThrow(statement, "done")
    val _columnIndexOfSequence: Int = getColumnIndexOrThrow(statement, "sequence")
    val _columnIndexOfComments: Int = getColumnIndexOrThrow(statement, "comments")
    val _columnIndexOfReason: Int = getColumnIndexOrThrow(statement, "reason")
    val _columnIndexOfTaken: Int = getColumnIndexOrThrow(statement, "taken")
    val _columnIndexOfAddress1: Int = getColumnIndexOrThrow(statement, "address1")
    val _columnIndexOfAddress2: Int = getColumnIndexOrThrow(statement, "address2")
    val _columnIndexOfTimecount: Int = getColumnIndexOrThrow(statement, "timecount")
    val _columnIndexOfTimestarted: Int = getColumnIndexOrThrow(statement, "timestarted")
    val _columnIndexOfTracker: Int = getColumnIndexOrThrow(statement, "tracker")
    val _columnIndexOfDocnum: Int = getColumnIndexOrThrow(statement, "docnum")
    val _columnIndexOfRoute: Int = getColumnIndexOrThrow(statement, "route")
    val _columnIndexOfDirection: Int = getColumnIndexOrThrow(statement, "direction")
    val _columnIndexOfNumberplate: Int = getColumnIndexOrThrow(statement, "numberplate")
    val _columnIndexOfCompany: Int = getColumnIndexOrThrow(statement, "company")
    val _columnIndexOfPerson: Int = getColumnIndexOrThrow(statement, "person")
    val _columnIndexOfPhone: Int = getColumnIndexOrThrow(statement, "phone")
    val _columnIndexOfMobile: Int = getColumnIndexOrThrow(statement, "mobile")
    val _columnIndexOfCity: Int = getColumnIndexOrThrow(statement, "city")
    val _columnIndexOfZipcode: Int = getColumnIndexOrThrow(statement, "zipcode")
    val _columnIndexOfCounty: Int = getColumnIndexOrThrow(statement, "county")
    val _columnIndexOfCountry: Int = getColumnIndexOrThrow(statement, "country")
    val _columnIndexOfPictures: Int = getColumnIndexOrThrow(statement, "pictures")
    val _columnIndexOfRemarks: Int = getColumnIndexOrThrow(statement, "remarks")
    val _columnIndexOfSignature: Int = getColumnIndexOrThrow(statement, "signature")
    val _columnIndexOfLines: Int = getColumnIndexOrThrow(statement, "lines")
    val _columnIndexOfExtralines: Int = getColumnIndexOrThrow(statement, "extralines")
    val _columnIndexOfAdditionaltime: Int = getColumnIndexOrThrow(statement, "additionaltime")
    val _columnIndexOfType: Int = getColumnIndexOrThrow(statement, "type")
    val _columnIndexOfFlag: Int = getColumnIndexOrThrow(statement, "flag")
    val _columnIndexOfEmail: Int = getColumnIndexOrThrow(statement, "email")
    val _columnIndexOfSignaturetime: Int = getColumnIndexOrThrow(statement, "signaturetime")
    val _columnIndexOfLocked: Int = getColumnIndexOrThrow(statement, "locked")
    val _columnIndexOfArchived: Int = getColumnIndexOrThrow(statement, "archived")
    val _columnIndexOfLatlng: Int = getColumnIndexOrThrow(statement, "latlng")
    val _columnIndexOfStoptype: Int = getColumnIndexOrThrow(statement, "stoptype")
    val _columnIndexOfStopextratime: Int = getColumnIndexOrThrow(statement, "stopextratime")
    val _columnIndexOfValue: Int = getColumnIndexOrThrow(statement, "value")
    val _columnIndexOfFreight: Int = getColumnIndexOrThrow(statement, "freight")
    val _columnIndexOfCharges: Int = getColumnIndexOrThrow(statement, "charges")
    val _columnIndexOfUser: Int = getColumnIndexOrThrow(statement, "user")
    val _columnIndexOfServicelevel: Int = getColumnIndexOrThrow(statement, "servicelevel")
    val _columnIndexOfDirty: Int = getColumnIndexOrThrow(statement, "dirty")
    val _columnIndexOfDirty2: Int = getColumnIndexOrThrow(statement, "dirty2")
    val _columnIndexOfEta: Int = getColumnIndexOrThrow(statement, "eta")
    val _columnIndexOfOrderfield: Int = getColumnIndexOrThrow(statement, "orderfield")
    val _columnIndexOfPictures2: Int = getColumnIndexOrThrow(statement, "pictures2")
    val _columnIndexOfTime: Int = getColumnIndexOrThrow(statement, "time")
    val _columnIndexOfLoadpictures: Int = getColumnIndexOrThrow(statement, "loadpictures")
    val _columnIndexOfLoadpictures2: Int = getColumnIndexOrThrow(statement, "loadpictures2")
    val _columnIndexOfDirty3: Int = getColumnIndexOrThrow(statement, "dirty3")
    val _columnIndexOfSignaturesent: Int = getColumnIndexOrThrow(statement, "signaturesent")
    // id is read without a null check, matching the non-null field the insert adapter binds.
    val _tmpId: String = statement.getText(_columnIndexOfId)
    // isNull is checked first so a NULL column becomes null rather than text; the same pattern
    // repeats for every text column.
    val _tmpCreated: String? = if (statement.isNull(_columnIndexOfCreated)) null else statement.getText(_columnIndexOfCreated)
    val _tmpUpdated: String? = if (statement.isNull(_columnIndexOfUpdated)) null else statement.getText(_columnIndexOfUpdated)
    val _tmpUpdated2: String? = if (statement.isNull(_columnIndexOfUpdated2)) null else statement.getText(_columnIndexOfUpdated2)
    val _tmpDue: String? = if (statement.isNull(_columnIndexOfDue)) null else statement.getText(_columnIndexOfDue)
    val _tmpTimeslot: String? = if (statement.isNull(_columnIndexOfTimeslot)) null else statement.getText(_columnIndexOfTimeslot)
    val _tmpStarted: String? = if (statement.isNull(_columnIndexOfStarted)) null else statement.getText(_columnIndexOfStarted)
    val _tmpClosed: String? = if (statement.isNull(_columnIndexOfClosed)) null else statement.getText(_columnIndexOfClosed)
    val _tmpStatus: String? = if (statement.isNull(_columnIndexOfStatus)) null else statement.getText(_columnIndexOfStatus)
    val _tmpSubject: String? = if (statement.isNull(_columnIndexOfSubject)) null else statement.getText(_columnIndexOfSubject)
    val _tmpText: String? = if (statement.isNull(_columnIndexOfText)) null else statement.getText(_columnIndexOfText)
    val _tmpData: String? = if (statement.isNull(_columnIndexOfData)) null else statement.getText(_columnIndexOfData)
    val _tmpKind: String? = if (statement.isNull(_columnIndexOfKind)) null else statement.getText(_columnIndexOfKind)
    val _tmpTodo: String? = if (statement.isNull(_columnIndexOfTodo)) null else statement.getText(_columnIndexOfTodo)
    val _tmpTake: String? = if (statement.isNull(_columnIndexOfTake)) null else statement.getText(_columnIndexOfTake)
    val _tmpDone: String? = if (statement.isNull(_columnIndexOfDone)) null else statement.getText(_columnIndexOfDone)
    val _tmpSequence: String? = if (statement.isNull(_columnIndexOfSequence)) null else statement.getText(_columnIndexOfSequence)
    val _tmpComments: String? = if (statement.isNull(_columnIndexOfComments)) null else statement.getText(_columnIndexOfComments)
    val _tmpReason: String? = if (statement.isNull(_columnIndexOfReason)) null else statement.getText(_columnIndexOfReason)
    val _tmpTaken: String? = if (statement.isNull(_columnIndexOfTaken)) null else statement.getText(_columnIndexOfTaken)
    val _tmpAddress1: String? = if (statement.isNull(_columnIndexOfAddress1)) null else statement.getText(_columnIndexOfAddress1)
    val _tmpAddress2: String? = if (statement.isNull(_columnIndexOfAddress2)) null else statement.getText(_columnIndexOfAddress2)
    val _tmpTimecount: String? = if (statement.isNull(_columnIndexOfTimecount)) null else statement.getText(_columnIndexOfTimecount)
    val _tmpTimestarted: String? = if (statement.isNull(_columnIndexOfTimestarted)) null else statement.getText(_columnIndexOfTimestarted)
    val _tmpTracker: String? = if (statement.isNull(_columnIndexOfTracker)) null else statement.getText(_columnIndexOfTracker)
    val _tmpDocnum: String? = if (statement.isNull(_columnIndexOfDocnum)) null else statement.getText(_columnIndexOfDocnum)
    val _tmpRoute: String? = if (statement.isNull(_columnIndexOfRoute)) null else statement.getText(_columnIndexOfRoute)
    val _tmpDirection: String? = if (statement.isNull(_columnIndexOfDirection)) null else statement.getText(_columnIndexOfDirection)
    val _tmpNumberplate: String? = if (statement.isNull(_columnIndexOfNumberplate)) null else statement.getText(_columnIndexOfNumberplate)
    val _tmpCompany: String? = if (statement.isNull(_columnIndexOfCompany)) null else statement.getText(_columnIndexOfCompany)
    val _tmpPerson: String? = if (statement.isNull(_columnIndexOfPerson)) null else statement.getText(_columnIndexOfPerson)
    val _tmpPhone: String? = if (statement.isNull(_columnIndexOfPhone)) null else statement.getText(_columnIndexOfPhone)
    val _tmpMobile: String? = if (statement.isNull(_columnIndexOfMobile)) null else statement.getText(_columnIndexOfMobile)
    val _tmpCity: String? = if (statement.isNull(_columnIndexOfCity)) null else statement.getText(_columnIndexOfCity)
    val _tmpZipcode: String? = if (statement.isNull(_columnIndexOfZipcode)) null else statement.getText(_columnIndexOfZipcode)
    val _tmpCounty: String? = if (statement.isNull(_columnIndexOfCounty)) null else statement.getText(_columnIndexOfCounty)
    val _tmpCountry: String? = if (statement.isNull(_columnIndexOfCountry)) null else statement.getText(_columnIndexOfCountry)
    val _tmpPictures: String? = if (statement.isNull(_columnIndexOfPictures)) null else statement.getText(_columnIndexOfPictures)
    val _tmpRemarks: String? = if (statement.isNull(_columnIndexOfRemarks)) null else statement.getText(_columnIndexOfRemarks)
    val _tmpSignature: String? = if (statement.isNull(_columnIndexOfSignature)) null else statement.getText(_columnIndexOfSignature)
    val _tmpLines: String? = if (statement.isNull(_columnIndexOfLines)) null else statement.getText(_columnIndexOfLines)
    val _tmpExtralines: String? = if (statement.isNull(_columnIndexOfExtralines)) null else statement.getText(_columnIndexOfExtralines)
    val _tmpAdditionaltime: String? = if (statement.isNull(_columnIndexOfAdditionaltime)) null else statement.getText(_columnIndexOfAdditionaltime)
    val _tmpType: String? = if (statement.isNull(_columnIndexOfType)) null else statement.getText(_columnIndexOfType)
    val _tmpFlag: String? = if (statement.isNull(_columnIndexOfFlag)) null else statement.getText(_columnIndexOfFlag)
    val _tmpEmail: String? = if (statement.isNull(_columnIndexOfEmail)) null else statement.getText(_columnIndexOfEmail)
    val _tmpSignaturetime: String? = if (statement.isNull(_columnIndexOfSignaturetime)) null else statement.getText(_columnIndexOfSignaturetime)
    val _tmpLocked: String? = if (statement.isNull(_columnIndexOfLocked)) null else statement.getText(_columnIndexOfLocked)
    val _tmpArchived: String? = if (statement.isNull(_columnIndexOfArchived)) null else statement.getText(_columnIndexOfArchived)
    val _tmpLatlng: String? = if (statement.isNull(_columnIndexOfLatlng)) null else statement.getText(_columnIndexOfLatlng)
    val _tmpStoptype: String? = if (statement.isNull(_columnIndexOfStoptype)) null else statement.getText(_columnIndexOfStoptype)
    val _tmpStopextratime: String? = if (statement.isNull(_columnIndexOfStopextratime)) null else statement.getText(_columnIndexOfStopextratime)
    val _tmpValue: String? = if (statement.isNull(_columnIndexOfValue)) null else statement.getText(_columnIndexOfValue)
    val _tmpFreight: String? = if (statement.isNull(_columnIndexOfFreight)) null else statement.getText(_columnIndexOfFreight)
    val _tmpCharges: String? = if (statement.isNull(_columnIndexOfCharges)) null else statement.getText(_columnIndexOfCharges)
    val _tmpUser: String? = if (statement.isNull(_columnIndexOfUser)) null else statement.getText(_columnIndexOfUser)
    val _tmpServicelevel: String? = if (statement.isNull(_columnIndexOfServicelevel)) null else statement.getText(_columnIndexOfServicelevel)
    // Flags are read as integers and any non-zero value becomes true, so a stored 2 would read as
    // true as well.
    val _tmpDirty: Boolean = statement.getLong(_columnIndexOfDirty).toInt() != 0
    val _tmpDirty2: Boolean = statement.getLong(_columnIndexOfDirty2).toInt() != 0
    val _tmpEta: String? = if (statement.isNull(_columnIndexOfEta)) null else statement.getText(_columnIndexOfEta)
    val _tmpOrderfield: String? = if (statement.isNull(_columnIndexOfOrderfield)) null else statement.getText(_columnIndexOfOrderfield)
    val _tmpPictures2: String? = if (statement.isNull(_columnIndexOfPictures2)) null else statement.getText(_columnIndexOfPictures2)
    val _tmpTime: String? = if (statement.isNull(_columnIndexOfTime)) null else statement.getText(_columnIndexOfTime)
    val _tmpLoadpictures: String? = if (statement.isNull(_columnIndexOfLoadpictures)) null else statement.getText(_columnIndexOfLoadpictures)
    val _tmpLoadpictures2: String? = if (statement.isNull(_columnIndexOfLoadpictures2)) null else statement.getText(_columnIndexOfLoadpictures2)
    val _tmpDirty3: Boolean = statement.getLong(_columnIndexOfDirty3).toInt() != 0
    val _tmpSignaturesent: Boolean = statement.getLong(_columnIndexOfSignaturesent).toInt() != 0
    // Passes every column by name to the constructor, so the result is a full copy of the row,
    // ready to be written back whole with insertTask or insertAllTasks.
    return TaskEntity(id = _tmpId, created = _tmpCreated, updated = _tmpUpdated, updated2 = _tmpUpdated2, due = _tmpDue, timeslot = _tmpTimeslot, started = _tmpStarted, closed = _tmpClosed, status = _tmpStatus, subject = _tmpSubject, text = _tmpText, data = _tmpData, kind = _tmpKind, todo = _tmpTodo, take = _tmpTake, done = _tmpDone, sequence = _tmpSequence, comments = _tmpComments, reason = _tmpReason, taken = _tmpTaken, address1 = _tmpAddress1, address2 = _tmpAddress2, timecount = _tmpTimecount, timestarted = _tmpTimestarted, tracker = _tmpTracker, docnum = _tmpDocnum, route = _tmpRoute, direction = _tmpDirection, numberplate = _tmpNumberplate, company = _tmpCompany, person = _tmpPerson, phone = _tmpPhone, mobile = _tmpMobile, city = _tmpCity, zipcode = _tmpZipcode, county = _tmpCounty, country = _tmpCountry, pictures = _tmpPictures, remarks = _tmpRemarks, signature = _tmpSignature, lines = _tmpLines, extralines = _tmpExtralines, additionaltime = _tmpAdditionaltime, type = _tmpType, flag = _tmpFlag, email = _tmpEmail, signaturetime = _tmpSignaturetime, locked = _tmpLocked, archived = _tmpArchived, latlng = _tmpLatlng, stoptype = _tmpStoptype, stopextratime = _tmpStopextratime, value = _tmpValue, freight = _tmpFreight, charges = _tmpCharges, user = _tmpUser, servicelevel = _tmpServicelevel, dirty = _tmpDirty, dirty2 = _tmpDirty2, eta = _tmpEta, orderfield = _tmpOrderfield, pictures2 = _tmpPictures2, time = _tmpTime, loadpictures = _tmpLoadpictures, loadpictures2 = _tmpLoadpictures2, dirty3 = _tmpDirty3, signaturesent = _tmpSignaturesent)
  }

  /**
   * Static part of the class; it holds no state.
   */
  public companion object {
    /**
     * Returns an empty list: every column here is stored as text or a 0/1 integer, so no type
     * converter classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
