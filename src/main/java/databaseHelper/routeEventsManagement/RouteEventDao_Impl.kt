/*
 * Maps RouteEventEntity objects to and from the route_events table through Room, with suspend
 * methods to insert, replace, update, delete, query and flag rows. Each public method hands its
 * work to performSuspending with the shared RoomDatabase. Writes run on a writable connection
 * inside a transaction, and reads run read-only without one. Whole-entity writes go through three
 * adapters built once in init, while the query methods prepare their own SQL, bind arguments, step
 * through the rows and close the statement in finally. A dirty column stored as 1 or 0 splits rows
 * into two groups, which the queries filter on and the mark methods set, and reads order rows by
 * the numeric value of the text line column.
 */
package databaseHelper.routeEventsManagement

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class RouteEventDao_Impl(
  __db: RoomDatabase,
) : RouteEventDao {
  /**
   * Every method passes this database to performSuspending, which supplies the connection and, for
   * writes, the transaction for that single call.
   */
  private val __db: RoomDatabase

  /**
   * Shared by the three insert methods that take entities; its SQL replaces any row that already
   * has the same id.
   */
  private val __insertAdapterOfRouteEventEntity: EntityInsertAdapter<RouteEventEntity>

  /**
   * Deletes by id alone, so every other field of the passed entity is ignored.
   */
  private val __deleteAdapterOfRouteEventEntity: EntityDeleteOrUpdateAdapter<RouteEventEntity>

  /**
   * Rewrites every column of the row whose id matches the entity's id.
   */
  private val __updateAdapterOfRouteEventEntity: EntityDeleteOrUpdateAdapter<RouteEventEntity>
  /**
   * The adapters are built once here and reused by every call; their SQL never changes, so only
   * the bound values differ from one entity to the next.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfRouteEventEntity = object : EntityInsertAdapter<RouteEventEntity>() {
      // nullif turns a bound id of 0 into NULL, so for an integer primary key SQLite picks the
      // next key, while any other id is written as given. Because of OR REPLACE, an entity whose
      // id already exists removes the old row and stores the new one instead of failing: id 0
      // yields a fresh row, and id 7 overwrites row 7.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `route_events` (`id`,`line`,`type`,`route`,`date`,`comments`,`mileage`,`survey`,`time`,`cost`,`extratime`,`task`,`dirty`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds placeholders 1 to 13 in the same order as the column list; each nullable text field
      // becomes SQL NULL when null, so an empty string and null stay distinct in the table.
      protected override fun bind(statement: SQLiteStatement, entity: RouteEventEntity) {
        // The id is always bound as a number, even when it is 0; the nullif in the SQL decides
        // whether it reaches the table as NULL.
        statement.bindLong(1, entity.id.toLong())
        val _tmpLine: String? = entity.line
        if (_tmpLine == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpLine)
        }
        val _tmpType: String? = entity.type
        if (_tmpType == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpType)
        }
        val _tmpRoute: String? = entity.route
        if (_tmpRoute == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpRoute)
        }
        val _tmpDate: String? = entity.date
        if (_tmpDate == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDate)
        }
        val _tmpComments: String? = entity.comments
        if (_tmpComments == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpComments)
        }
        val _tmpMileage: String? = entity.mileage
        if (_tmpMileage == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpMileage)
        }
        val _tmpSurvey: String? = entity.survey
        if (_tmpSurvey == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpSurvey)
        }
        val _tmpTime: String? = entity.time
        if (_tmpTime == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpTime)
        }
        val _tmpCost: String? = entity.cost
        if (_tmpCost == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpCost)
        }
        val _tmpExtratime: String? = entity.extratime
        if (_tmpExtratime == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpExtratime)
        }
        val _tmpTask: String? = entity.task
        if (_tmpTask == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpTask)
        }
        // SQLite has no boolean type, so dirty is written as 1 for true and 0 for false, the same
        // values that the dirty = 1 queries compare and the mark methods set.
        val _tmp: Int = if (entity.dirty) 1 else 0
        statement.bindLong(13, _tmp.toLong())
      }
    }
    this.__deleteAdapterOfRouteEventEntity = object : EntityDeleteOrUpdateAdapter<RouteEventEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `route_events` WHERE `id` = ?"

      // Only the id placeholder exists, so two entities with the same id delete the same row.
      protected override fun bind(statement: SQLiteStatement, entity: RouteEventEntity) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
    this.__updateAdapterOfRouteEventEntity = object : EntityDeleteOrUpdateAdapter<RouteEventEntity>() {
      // Both the SET id and the WHERE id take the entity's own id, so the key never changes. If no
      // row has that id, nothing is written, and OR ABORT makes a constraint failure undo this
      // statement and throw.
      protected override fun createQuery(): String = "UPDATE OR ABORT `route_events` SET `id` = ?,`line` = ?,`type` = ?,`route` = ?,`date` = ?,`comments` = ?,`mileage` = ?,`survey` = ?,`time` = ?,`cost` = ?,`extratime` = ?,`task` = ?,`dirty` = ? WHERE `id` = ?"

      // Placeholders 1 to 13 follow the insert adapter's binding, and placeholder 14 is the WHERE
      // id.
      protected override fun bind(statement: SQLiteStatement, entity: RouteEventEntity) {
        statement.bindLong(1, entity.id.toLong())
        val _tmpLine: String? = entity.line
        if (_tmpLine == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpLine)
        }
        val _tmpType: String? = entity.type
        if (_tmpType == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpType)
        }
        val _tmpRoute: String? = entity.route
        if (_tmpRoute == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpRoute)
        }
        val _tmpDate: String? = entity.date
        if (_tmpDate == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDate)
        }
        val _tmpComments: String? = entity.comments
        if (_tmpComments == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpComments)
        }
        val _tmpMileage: String? = entity.mileage
        if (_tmpMileage == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpMileage)
        }
        val _tmpSurvey: String? = entity.survey
        if (_tmpSurvey == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpSurvey)
        }
        val _tmpTime: String? = entity.time
        if (_tmpTime == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpTime)
        }
        val _tmpCost: String? = entity.cost
        if (_tmpCost == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpCost)
        }
        val _tmpExtratime: String? = entity.extratime
        if (_tmpExtratime == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpExtratime)
        }
        val _tmpTask: String? = entity.task
        if (_tmpTask == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpTask)
        }
        val _tmp: Int = if (entity.dirty) 1 else 0
        statement.bindLong(13, _tmp.toLong())
        // The WHERE id is bound last because it is the last ? in the SQL, after the 13 SET values.
        statement.bindLong(14, entity.id.toLong())
      }
    }
  }

  /**
   * performSuspending(db, false, true) runs the block on a writable connection inside a
   * transaction, so the insert either commits whole or not at all.
   */
  public override suspend fun insertRouteEvent(event: RouteEventEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRouteEventEntity.insert(_connection, event)
  }

  /**
   * Returns the row id that SQLite reports for the inserted row; for an entity with id 0, that is
   * the key the database has just assigned.
   */
  public override suspend fun insertRouteEventReturningId(event: RouteEventEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfRouteEventEntity.insertAndReturnId(_connection, event)
    _result
  }

  /**
   * The whole list is written in one transaction, so if any row throws, none of the list is kept;
   * an empty list writes nothing.
   */
  public override suspend fun insertAllRouteEvents(events: List<RouteEventEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRouteEventEntity.insert(_connection, events)
  }

  /**
   * Removes at most one row because the delete matches on id; an id that is not in the table is
   * not an error.
   */
  public override suspend fun deleteRouteEvent(event: RouteEventEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfRouteEventEntity.handle(_connection, event)
  }

  /**
   * An entity whose id is not in the table leaves the table unchanged rather than being inserted.
   */
  public override suspend fun updateRouteEvent(event: RouteEventEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfRouteEventEntity.handle(_connection, event)
  }

  public override suspend fun getAllRouteEvents(): List<RouteEventEntity> {
    // CAST(line AS INTEGER) sorts by number, not by text: lines "2", "10" and "9" come back as 2,
    // 9, 10 rather than "10", "2", "9". Text with no leading digits casts to 0, and a NULL line
    // stays NULL, which SQLite sorts before every number in ascending order. Rows with equal
    // numeric lines have no fixed order among themselves.
    val _sql: String = "SELECT * FROM route_events ORDER BY CAST(line AS INTEGER) ASC"
    // Reads pass isReadOnly true and no transaction, since a single SELECT has nothing to roll
    // back.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each column position is looked up by name once, before the loop. getColumnIndexOrThrow
        // throws if the result lacks that column, so a table missing any of the thirteen columns
        // fails here instead of reading the wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLine: Int = getColumnIndexOrThrow(_stmt, "line")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfRoute: Int = getColumnIndexOrThrow(_stmt, "route")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfComments: Int = getColumnIndexOrThrow(_stmt, "comments")
        val _columnIndexOfMileage: Int = getColumnIndexOrThrow(_stmt, "mileage")
        val _columnIndexOfSurvey: Int = getColumnIndexOrThrow(_stmt, "survey")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfExtratime: Int = getColumnIndexOrThrow(_stmt, "extratime")
        val _columnIndexOfTask: Int = getColumnIndexOrThrow(_stmt, "task")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<RouteEventEntity> = mutableListOf()
        // step moves forward one row per call and returns false after the last row, so an empty
        // table gives an empty list rather than null.
        while (_stmt.step()) {
          val _item: RouteEventEntity
          val _tmpId: Int
          // The id is read as a 64-bit value and narrowed to Int to match the entity field.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          // Checking isNull first keeps a NULL column as Kotlin null instead of reading it as
          // text.
          val _tmpLine: String?
          if (_stmt.isNull(_columnIndexOfLine)) {
            _tmpLine = null
          } else {
            _tmpLine = _stmt.getText(_columnIndexOfLine)
          }
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpRoute: String?
          if (_stmt.isNull(_columnIndexOfRoute)) {
            _tmpRoute = null
          } else {
            _tmpRoute = _stmt.getText(_columnIndexOfRoute)
          }
          val _tmpDate: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmpDate = null
          } else {
            _tmpDate = _stmt.getText(_columnIndexOfDate)
          }
          val _tmpComments: String?
          if (_stmt.isNull(_columnIndexOfComments)) {
            _tmpComments = null
          } else {
            _tmpComments = _stmt.getText(_columnIndexOfComments)
          }
          val _tmpMileage: String?
          if (_stmt.isNull(_columnIndexOfMileage)) {
            _tmpMileage = null
          } else {
            _tmpMileage = _stmt.getText(_columnIndexOfMileage)
          }
          val _tmpSurvey: String?
          if (_stmt.isNull(_columnIndexOfSurvey)) {
            _tmpSurvey = null
          } else {
            _tmpSurvey = _stmt.getText(_columnIndexOfSurvey)
          }
          val _tmpTime: String?
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime)
          }
          val _tmpCost: String?
          if (_stmt.isNull(_columnIndexOfCost)) {
            _tmpCost = null
          } else {
            _tmpCost = _stmt.getText(_columnIndexOfCost)
          }
          val _tmpExtratime: String?
          if (_stmt.isNull(_columnIndexOfExtratime)) {
            _tmpExtratime = null
          } else {
            _tmpExtratime = _stmt.getText(_columnIndexOfExtratime)
          }
          val _tmpTask: String?
          if (_stmt.isNull(_columnIndexOfTask)) {
            _tmpTask = null
          } else {
            _tmpTask = _stmt.getText(_columnIndexOfTask)
          }
          val _tmpDirty: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDirty).toInt()
          // Any nonzero stored value reads as true, while the dirty = 1 filters match only the
          // exact value 1, which is what the adapters and mark methods write.
          _tmpDirty = _tmp != 0
          // The constructor arguments follow the table's column order, with id first and dirty
          // last.
          _item = RouteEventEntity(_tmpId,_tmpLine,_tmpType,_tmpRoute,_tmpDate,_tmpComments,_tmpMileage,_tmpSurvey,_tmpTime,_tmpCost,_tmpExtratime,_tmpTask,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a read or a column lookup
        // throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getRouteEventsByRoute(routeId: String): List<RouteEventEntity> {
    // Rows whose route is NULL never match, because route = ? is not true for NULL; rows come back
    // in the same numeric line order as in getAllRouteEvents.
    val _sql: String = "SELECT * FROM route_events WHERE route = ? ORDER BY CAST(line AS INTEGER) ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // routeId is bound as text, so it reaches SQLite as a value and is never spliced into the
        // SQL string.
        _stmt.bindText(_argIndex, routeId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLine: Int = getColumnIndexOrThrow(_stmt, "line")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfRoute: Int = getColumnIndexOrThrow(_stmt, "route")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfComments: Int = getColumnIndexOrThrow(_stmt, "comments")
        val _columnIndexOfMileage: Int = getColumnIndexOrThrow(_stmt, "mileage")
        val _columnIndexOfSurvey: Int = getColumnIndexOrThrow(_stmt, "survey")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfExtratime: Int = getColumnIndexOrThrow(_stmt, "extratime")
        val _columnIndexOfTask: Int = getColumnIndexOrThrow(_stmt, "task")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<RouteEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RouteEventEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpLine: String?
          if (_stmt.isNull(_columnIndexOfLine)) {
            _tmpLine = null
          } else {
            _tmpLine = _stmt.getText(_columnIndexOfLine)
          }
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpRoute: String?
          if (_stmt.isNull(_columnIndexOfRoute)) {
            _tmpRoute = null
          } else {
            _tmpRoute = _stmt.getText(_columnIndexOfRoute)
          }
          val _tmpDate: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmpDate = null
          } else {
            _tmpDate = _stmt.getText(_columnIndexOfDate)
          }
          val _tmpComments: String?
          if (_stmt.isNull(_columnIndexOfComments)) {
            _tmpComments = null
          } else {
            _tmpComments = _stmt.getText(_columnIndexOfComments)
          }
          val _tmpMileage: String?
          if (_stmt.isNull(_columnIndexOfMileage)) {
            _tmpMileage = null
          } else {
            _tmpMileage = _stmt.getText(_columnIndexOfMileage)
          }
          val _tmpSurvey: String?
          if (_stmt.isNull(_columnIndexOfSurvey)) {
            _tmpSurvey = null
          } else {
            _tmpSurvey = _stmt.getText(_columnIndexOfSurvey)
          }
          val _tmpTime: String?
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime)
          }
          val _tmpCost: String?
          if (_stmt.isNull(_columnIndexOfCost)) {
            _tmpCost = null
          } else {
            _tmpCost = _stmt.getText(_columnIndexOfCost)
          }
          val _tmpExtratime: String?
          if (_stmt.isNull(_columnIndexOfExtratime)) {
            _tmpExtratime = null
          } else {
            _tmpExtratime = _stmt.getText(_columnIndexOfExtratime)
          }
          val _tmpTask: String?
          if (_stmt.isNull(_columnIndexOfTask)) {
            _tmpTask = null
          } else {
            _tmpTask = _stmt.getText(_columnIndexOfTask)
          }
          val _tmpDirty: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp != 0
          _item = RouteEventEntity(_tmpId,_tmpLine,_tmpType,_tmpRoute,_tmpDate,_tmpComments,_tmpMileage,_tmpSurvey,_tmpTime,_tmpCost,_tmpExtratime,_tmpTask,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getDirtyRouteEvents(): List<RouteEventEntity> {
    // Returns only rows whose dirty is exactly 1, in numeric line order; rows set to 0 by
    // markRouteEventAsSent drop out of this list.
    val _sql: String = "SELECT * FROM route_events WHERE dirty = 1 ORDER BY CAST(line AS INTEGER) ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLine: Int = getColumnIndexOrThrow(_stmt, "line")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfRoute: Int = getColumnIndexOrThrow(_stmt, "route")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfComments: Int = getColumnIndexOrThrow(_stmt, "comments")
        val _columnIndexOfMileage: Int = getColumnIndexOrThrow(_stmt, "mileage")
        val _columnIndexOfSurvey: Int = getColumnIndexOrThrow(_stmt, "survey")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfExtratime: Int = getColumnIndexOrThrow(_stmt, "extratime")
        val _columnIndexOfTask: Int = getColumnIndexOrThrow(_stmt, "task")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<RouteEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RouteEventEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpLine: String?
          if (_stmt.isNull(_columnIndexOfLine)) {
            _tmpLine = null
          } else {
            _tmpLine = _stmt.getText(_columnIndexOfLine)
          }
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpRoute: String?
          if (_stmt.isNull(_columnIndexOfRoute)) {
            _tmpRoute = null
          } else {
            _tmpRoute = _stmt.getText(_columnIndexOfRoute)
          }
          val _tmpDate: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmpDate = null
          } else {
            _tmpDate = _stmt.getText(_columnIndexOfDate)
          }
          val _tmpComments: String?
          if (_stmt.isNull(_columnIndexOfComments)) {
            _tmpComments = null
          } else {
            _tmpComments = _stmt.getText(_columnIndexOfComments)
          }
          val _tmpMileage: String?
          if (_stmt.isNull(_columnIndexOfMileage)) {
            _tmpMileage = null
          } else {
            _tmpMileage = _stmt.getText(_columnIndexOfMileage)
          }
          val _tmpSurvey: String?
          if (_stmt.isNull(_columnIndexOfSurvey)) {
            _tmpSurvey = null
          } else {
            _tmpSurvey = _stmt.getText(_columnIndexOfSurvey)
          }
          val _tmpTime: String?
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime)
          }
          val _tmpCost: String?
          if (_stmt.isNull(_columnIndexOfCost)) {
            _tmpCost = null
          } else {
            _tmpCost = _stmt.getText(_columnIndexOfCost)
          }
          val _tmpExtratime: String?
          if (_stmt.isNull(_columnIndexOfExtratime)) {
            _tmpExtratime = null
          } else {
            _tmpExtratime = _stmt.getText(_columnIndexOfExtratime)
          }
          val _tmpTask: String?
          if (_stmt.isNull(_columnIndexOfTask)) {
            _tmpTask = null
          } else {
            _tmpTask = _stmt.getText(_columnIndexOfTask)
          }
          val _tmpDirty: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp != 0
          _item = RouteEventEntity(_tmpId,_tmpLine,_tmpType,_tmpRoute,_tmpDate,_tmpComments,_tmpMileage,_tmpSurvey,_tmpTime,_tmpCost,_tmpExtratime,_tmpTask,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the rows with dirty = 1, which at any one moment equals the size of the list
   * getDirtyRouteEvents returns.
   */
  public override suspend fun countDirtyRouteEvents(): Int {
    val _sql: String = "SELECT COUNT(*) FROM route_events WHERE dirty = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) returns one row even for an empty table, which gives 0 through this branch; the
        // else branch covers a statement that yields no row at all.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getLastEventForRoute(route: String): RouteEventEntity? {
    // DESC LIMIT 1 picks the row with the highest numeric line for that route: with lines "3",
    // "12" and "7", it returns the "12" row. NULL lines sort last in descending order, so such a
    // row is chosen only if every line for that route is NULL.
    val _sql: String = "SELECT * FROM route_events WHERE route = ? ORDER BY CAST(line AS INTEGER) DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, route)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLine: Int = getColumnIndexOrThrow(_stmt, "line")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfRoute: Int = getColumnIndexOrThrow(_stmt, "route")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfComments: Int = getColumnIndexOrThrow(_stmt, "comments")
        val _columnIndexOfMileage: Int = getColumnIndexOrThrow(_stmt, "mileage")
        val _columnIndexOfSurvey: Int = getColumnIndexOrThrow(_stmt, "survey")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfExtratime: Int = getColumnIndexOrThrow(_stmt, "extratime")
        val _columnIndexOfTask: Int = getColumnIndexOrThrow(_stmt, "task")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: RouteEventEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpLine: String?
          if (_stmt.isNull(_columnIndexOfLine)) {
            _tmpLine = null
          } else {
            _tmpLine = _stmt.getText(_columnIndexOfLine)
          }
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpRoute: String?
          if (_stmt.isNull(_columnIndexOfRoute)) {
            _tmpRoute = null
          } else {
            _tmpRoute = _stmt.getText(_columnIndexOfRoute)
          }
          val _tmpDate: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmpDate = null
          } else {
            _tmpDate = _stmt.getText(_columnIndexOfDate)
          }
          val _tmpComments: String?
          if (_stmt.isNull(_columnIndexOfComments)) {
            _tmpComments = null
          } else {
            _tmpComments = _stmt.getText(_columnIndexOfComments)
          }
          val _tmpMileage: String?
          if (_stmt.isNull(_columnIndexOfMileage)) {
            _tmpMileage = null
          } else {
            _tmpMileage = _stmt.getText(_columnIndexOfMileage)
          }
          val _tmpSurvey: String?
          if (_stmt.isNull(_columnIndexOfSurvey)) {
            _tmpSurvey = null
          } else {
            _tmpSurvey = _stmt.getText(_columnIndexOfSurvey)
          }
          val _tmpTime: String?
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime)
          }
          val _tmpCost: String?
          if (_stmt.isNull(_columnIndexOfCost)) {
            _tmpCost = null
          } else {
            _tmpCost = _stmt.getText(_columnIndexOfCost)
          }
          val _tmpExtratime: String?
          if (_stmt.isNull(_columnIndexOfExtratime)) {
            _tmpExtratime = null
          } else {
            _tmpExtratime = _stmt.getText(_columnIndexOfExtratime)
          }
          val _tmpTask: String?
          if (_stmt.isNull(_columnIndexOfTask)) {
            _tmpTask = null
          } else {
            _tmpTask = _stmt.getText(_columnIndexOfTask)
          }
          val _tmpDirty: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp != 0
          _result = RouteEventEntity(_tmpId,_tmpLine,_tmpType,_tmpRoute,_tmpDate,_tmpComments,_tmpMileage,_tmpSurvey,_tmpTime,_tmpCost,_tmpExtratime,_tmpTask,_tmpDirty)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAllRouteEvents(): Unit {
    // Deletes every row, dirty or not, in one transaction.
    val _sql: String = "DELETE FROM route_events"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // step runs the statement once; a DELETE or UPDATE yields no rows, so its return value is
        // not needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markRouteEventAsSent(id: Int): Unit {
    // Sets dirty to 0 for the given id; an id with no row changes nothing and raises no error.
    val _sql: String = "UPDATE route_events SET dirty = 0 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markRouteEventAsDirty(id: Int): Unit {
    // Sets dirty back to 1 for one id, so that row shows up again in getDirtyRouteEvents and
    // countDirtyRouteEvents.
    val _sql: String = "UPDATE route_events SET dirty = 1 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markRouteEventsDirtyByRoute(routeId: String): Unit {
    // Flags every row of the route in a single statement; rows with a NULL route are never
    // touched.
    val _sql: String = "UPDATE route_events SET dirty = 1 WHERE route = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, routeId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Takes each column value separately rather than as an entity, so the caller supplies no id at
   * all.
   */
  public override suspend fun insertRouteEventDirty(
    line: String?,
    type: String?,
    route: String?,
    date: String?,
    comments: String?,
    mileage: String?,
    survey: String?,
    time: String?,
    cost: String?,
    extratime: String?,
    task: String?,
  ): Unit {
    // A plain INSERT with no OR REPLACE and no id column, so SQLite assigns the key and a
    // constraint clash throws instead of replacing a row. The value of dirty is written into the
    // SQL as 1 rather than bound, so every row added this way starts dirty.
    val _sql: String =
        "INSERT INTO route_events (line, type, route, date, comments, mileage, survey, time, cost, extratime, task, dirty) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are filled from 1 to 11 in the order of the column list, and each null
        // argument is bound as SQL NULL.
        var _argIndex: Int = 1
        if (line == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, line)
        }
        _argIndex = 2
        if (type == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, type)
        }
        _argIndex = 3
        if (route == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, route)
        }
        _argIndex = 4
        if (date == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, date)
        }
        _argIndex = 5
        if (comments == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, comments)
        }
        _argIndex = 6
        if (mileage == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, mileage)
        }
        _argIndex = 7
        if (survey == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, survey)
        }
        _argIndex = 8
        if (time == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, time)
        }
        _argIndex = 9
        if (cost == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, cost)
        }
        _argIndex = 10
        if (extratime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, extratime)
        }
        _argIndex = 11
        if (task == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, task)
        }
        // Nothing is returned, so the new row's id is not reported; insertRouteEventReturningId is
        // the method that returns it.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps to a plain String or Int, or to the Boolean that
     * is converted inline, so no type converter classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
