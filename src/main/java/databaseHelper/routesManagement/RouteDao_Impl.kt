/*
 * Stores and reads routes in a single SQLite table named routes through Room, mapping each row
 * onto the twenty-one fields of RouteEntity. Three reusable adapters, built once in init, turn a
 * RouteEntity into bound INSERT OR REPLACE, DELETE and UPDATE statements. Each query method
 * prepares its own SQL, binds its parameters from index 1, steps through the result and rebuilds
 * RouteEntity objects column by column. Every method except upsertSyncedRoutes runs through
 * performSuspending on the shared RoomDatabase: writes use a writable connection inside a
 * transaction, reads use a read-only connection outside one. A dirty column holding 0 or 1 links
 * the methods: the survey updates and markRouteAsDirty set it, getDirtyRoutes,
 * getDirtyRoutesForRoute and countDirtyRoutes filter on it, and markRouteAsSent clears it.
 */
package databaseHelper.routesManagement

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Takes the RoomDatabase at construction and keeps it for the object's lifetime. Statements run on
 * connections that performSuspending borrows from that database for the length of one call, so the
 * class holds no connection of its own between calls.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
public class RouteDao_Impl(
  __db: RoomDatabase,
) : RouteDao {
  /**
   * The database passed to performSuspending by every method here; it is assigned once in init and
   * never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Shared by insertRoute and insertAllRoutes. It holds the INSERT OR REPLACE text and the rule
   * for binding all twenty-one columns, so both insert paths always write the same column set.
   */
  private val __insertAdapterOfRouteEntity: EntityInsertAdapter<RouteEntity?>

  /**
   * Used only by deleteRoute. It matches on id alone, so every other field of the entity passed in
   * is ignored.
   */
  private val __deleteAdapterOfRouteEntity: EntityDeleteOrUpdateAdapter<RouteEntity?>

  /**
   * Used only by updateRoute. It rewrites every column of the row whose id equals the entity's id.
   */
  private val __updateAdapterOfRouteEntity: EntityDeleteOrUpdateAdapter<RouteEntity?>
  /**
   * The constructor parameter has the same name as the field, so the assignment needs the explicit
   * this; the adapters are anonymous subclasses that supply only their SQL text and their bind
   * rule.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfRouteEntity = object : EntityInsertAdapter<RouteEntity?>() {
      // OR REPLACE means that when the new row conflicts with a uniqueness constraint, such as a
      // primary key, SQLite deletes the existing row and inserts the new one instead of failing.
      // Inserting the same route twice therefore leaves one row holding the second copy's values.
      // The order of the column list fixes the placeholder numbers used in bind below.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `routes` (`id`,`direction`,`numberplate`,`device`,`driver`,`driver2`,`status`,`status2`,`statusclock`,`updated`,`updated2`,`start`,`stop`,`pin`,`pin2`,`startsurvey`,`stopsurvey`,`mileage`,`tasks`,`archived`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder numbers run from 1 to 21 in the order of the column list. If a column moves in
      // the SQL without the numbers here being changed to match, values are written into the wrong
      // columns without any error.
      protected override fun bind(statement: SQLiteStatement, entity: RouteEntity?) {
        // The adapter's type allows null, but the !! turns a null entity into a
        // NullPointerException before anything is bound. id is bound as text with no null branch
        // because the field is read as non-null.
        statement.bindText(1, entity!!.id)
        // Each nullable text field is read once into a local and then bound either as NULL or as
        // text. This pattern repeats for positions 2 through 20, so a Kotlin null is stored as SQL
        // NULL.
        val _tmpDirection: String? = entity.direction
        if (_tmpDirection == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpDirection)
        }
        val _tmpNumberplate: String? = entity.numberplate
        if (_tmpNumberplate == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpNumberplate)
        }
        val _tmpDevice: String? = entity.device
        if (_tmpDevice == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDevice)
        }
        val _tmpDriver: String? = entity.driver
        if (_tmpDriver == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDriver)
        }
        val _tmpDriver2: String? = entity.driver2
        if (_tmpDriver2 == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpDriver2)
        }
        val _tmpStatus: String? = entity.status
        if (_tmpStatus == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpStatus)
        }
        val _tmpStatus2: String? = entity.status2
        if (_tmpStatus2 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpStatus2)
        }
        val _tmpStatusclock: String? = entity.statusclock
        if (_tmpStatusclock == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpStatusclock)
        }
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
        val _tmpStart: String? = entity.start
        if (_tmpStart == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpStart)
        }
        val _tmpStop: String? = entity.stop
        if (_tmpStop == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpStop)
        }
        val _tmpPin: String? = entity.pin
        if (_tmpPin == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpPin)
        }
        val _tmpPin2: String? = entity.pin2
        if (_tmpPin2 == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpPin2)
        }
        val _tmpStartsurvey: String? = entity.startsurvey
        if (_tmpStartsurvey == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpStartsurvey)
        }
        val _tmpStopsurvey: String? = entity.stopsurvey
        if (_tmpStopsurvey == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpStopsurvey)
        }
        val _tmpMileage: String? = entity.mileage
        if (_tmpMileage == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpMileage)
        }
        val _tmpTasks: String? = entity.tasks
        if (_tmpTasks == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpTasks)
        }
        val _tmpArchived: String? = entity.archived
        if (_tmpArchived == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpArchived)
        }
        // The Boolean is stored as an integer: true binds 1 and false binds 0. These are the
        // values that the dirty = 1 filters in getDirtyRoutes, getDirtyRoutesForRoute and
        // countDirtyRoutes compare against.
        val _tmp: Int = if (entity.dirty) 1 else 0
        statement.bindLong(21, _tmp.toLong())
      }
    }
    this.__deleteAdapterOfRouteEntity = object : EntityDeleteOrUpdateAdapter<RouteEntity?>() {
      // There is only one placeholder, so handle removes only the rows whose id equals the
      // entity's id. An id with no match deletes nothing and raises no error.
      protected override fun createQuery(): String = "DELETE FROM `routes` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: RouteEntity?) {
        // The same non-null assertion as the insert adapter: a null entity fails here instead of
        // deleting nothing.
        statement.bindText(1, entity!!.id)
      }
    }
    this.__updateAdapterOfRouteEntity = object : EntityDeleteOrUpdateAdapter<RouteEntity?>() {
      // id appears twice, once in SET and once in WHERE, and both are bound from the same field,
      // so the key is rewritten with its own value. A route's id cannot be changed through this
      // adapter: with a new id the WHERE clause would look for that new id, not the old one.
      protected override fun createQuery(): String = "UPDATE `routes` SET `id` = ?,`direction` = ?,`numberplate` = ?,`device` = ?,`driver` = ?,`driver2` = ?,`status` = ?,`status2` = ?,`statusclock` = ?,`updated` = ?,`updated2` = ?,`start` = ?,`stop` = ?,`pin` = ?,`pin2` = ?,`startsurvey` = ?,`stopsurvey` = ?,`mileage` = ?,`tasks` = ?,`archived` = ?,`dirty` = ? WHERE `id` = ?"

      // Binding for positions 1 to 21 is identical to the insert adapter's. A new column must
      // therefore be added to both adapters in matching order, and the WHERE placeholder then
      // moves from 22 to 23.
      protected override fun bind(statement: SQLiteStatement, entity: RouteEntity?) {
        statement.bindText(1, entity!!.id)
        val _tmpDirection: String? = entity.direction
        if (_tmpDirection == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpDirection)
        }
        val _tmpNumberplate: String? = entity.numberplate
        if (_tmpNumberplate == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpNumberplate)
        }
        val _tmpDevice: String? = entity.device
        if (_tmpDevice == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDevice)
        }
        val _tmpDriver: String? = entity.driver
        if (_tmpDriver == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDriver)
        }
        val _tmpDriver2: String? = entity.driver2
        if (_tmpDriver2 == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpDriver2)
        }
        val _tmpStatus: String? = entity.status
        if (_tmpStatus == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpStatus)
        }
        val _tmpStatus2: String? = entity.status2
        if (_tmpStatus2 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpStatus2)
        }
        val _tmpStatusclock: String? = entity.statusclock
        if (_tmpStatusclock == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpStatusclock)
        }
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
        val _tmpStart: String? = entity.start
        if (_tmpStart == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpStart)
        }
        val _tmpStop: String? = entity.stop
        if (_tmpStop == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpStop)
        }
        val _tmpPin: String? = entity.pin
        if (_tmpPin == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpPin)
        }
        val _tmpPin2: String? = entity.pin2
        if (_tmpPin2 == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpPin2)
        }
        val _tmpStartsurvey: String? = entity.startsurvey
        if (_tmpStartsurvey == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpStartsurvey)
        }
        val _tmpStopsurvey: String? = entity.stopsurvey
        if (_tmpStopsurvey == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpStopsurvey)
        }
        val _tmpMileage: String? = entity.mileage
        if (_tmpMileage == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpMileage)
        }
        val _tmpTasks: String? = entity.tasks
        if (_tmpTasks == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpTasks)
        }
        val _tmpArchived: String? = entity.archived
        if (_tmpArchived == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpArchived)
        }
        // Unlike the nullable fields, dirty is always written. An updateRoute call therefore
        // replaces whatever flag markRouteAsSent or markRouteAsDirty stored before with the
        // entity's own value.
        val _tmp: Int = if (entity.dirty) 1 else 0
        statement.bindLong(21, _tmp.toLong())
        // This binds the WHERE placeholder. If no row has this id, the UPDATE changes nothing;
        // updateRoute neither inserts the row nor reports the miss.
        statement.bindText(22, entity.id)
      }
    }
  }

  /**
   * Forwards to the body that RouteDao itself declares for this method, through the qualified
   * super call. No SQL is run directly here, and the Int that body returns is passed through
   * unchanged.
   */
  public override suspend fun upsertSyncedRoutes(incoming: List<RouteEntity>): Int = super@RouteDao_Impl.upsertSyncedRoutes(incoming)

  /**
   * The flags false and true ask performSuspending for a writable connection inside a transaction.
   * The entity goes through the INSERT OR REPLACE adapter, so an existing row with a clashing key
   * is replaced rather than causing an error.
   */
  public override suspend fun insertRoute(route: RouteEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRouteEntity.insert(_connection, route)
  }

  /**
   * One transaction covers the whole list, and the elements are inserted in list order. If any
   * insert throws, the transaction is rolled back, so none of the list stays written. When two
   * elements share a key, the later one wins, because it replaces the row the earlier one wrote.
   */
  public override suspend fun insertAllRoutes(routes: List<RouteEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRouteEntity.insert(_connection, routes)
  }

  /**
   * Runs in a write transaction and deletes by id only. An entity whose other fields differ from
   * the stored row still removes that row.
   */
  public override suspend fun deleteRoute(route: RouteEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfRouteEntity.handle(_connection, route)
  }

  /**
   * Replaces every column of the matching row with the entity's values, including dirty and any
   * field that is null in the entity. The survey and mark methods below are the paths that change
   * only the columns they name.
   */
  public override suspend fun updateRoute(route: RouteEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfRouteEntity.handle(_connection, route)
  }

  /**
   * Returns every row, newest first by the updated column. An empty table yields an empty list,
   * never null.
   */
  public override suspend fun getAllRoutes(): List<RouteEntity> {
    // updated is stored as text, so ORDER BY compares strings, not numbers or times. For example,
    // given the values "9" and "10", DESC returns "9" first because the character '9' sorts after
    // '1'. Rows whose updated is NULL come last under DESC, because SQLite treats NULL as smaller
    // than any value.
    val _sql: String = "SELECT * FROM routes ORDER BY updated DESC"
    // The flags true and false select a read-only connection with no transaction; the write
    // methods pass false and true instead.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are located by name rather than by position, because SELECT * returns them in
        // table order. getColumnIndexOrThrow fails if the result lacks any of these twenty-one
        // names, so a schema mismatch surfaces before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfNumberplate: Int = getColumnIndexOrThrow(_stmt, "numberplate")
        val _columnIndexOfDevice: Int = getColumnIndexOrThrow(_stmt, "device")
        val _columnIndexOfDriver: Int = getColumnIndexOrThrow(_stmt, "driver")
        val _columnIndexOfDriver2: Int = getColumnIndexOrThrow(_stmt, "driver2")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfStatus2: Int = getColumnIndexOrThrow(_stmt, "status2")
        val _columnIndexOfStatusclock: Int = getColumnIndexOrThrow(_stmt, "statusclock")
        val _columnIndexOfUpdated: Int = getColumnIndexOrThrow(_stmt, "updated")
        val _columnIndexOfUpdated2: Int = getColumnIndexOrThrow(_stmt, "updated2")
        val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
        val _columnIndexOfStop: Int = getColumnIndexOrThrow(_stmt, "stop")
        val _columnIndexOfPin: Int = getColumnIndexOrThrow(_stmt, "pin")
        val _columnIndexOfPin2: Int = getColumnIndexOrThrow(_stmt, "pin2")
        val _columnIndexOfStartsurvey: Int = getColumnIndexOrThrow(_stmt, "startsurvey")
        val _columnIndexOfStopsurvey: Int = getColumnIndexOrThrow(_stmt, "stopsurvey")
        val _columnIndexOfMileage: Int = getColumnIndexOrThrow(_stmt, "mileage")
        val _columnIndexOfTasks: Int = getColumnIndexOrThrow(_stmt, "tasks")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        // A new list is created on each call and filled in query order. Changing the returned list
        // does not touch the database.
        val _result: MutableList<RouteEntity> = mutableListOf<RouteEntity>()
        // step moves to the next row and returns false once no rows remain, which ends the loop.
        // Each true result produces exactly one RouteEntity.
        while (_stmt.step()) {
          val _item: RouteEntity
          val _tmpId: String
          // id is read directly as text with no NULL check, matching the non-null String parameter
          // it fills.
          _tmpId = _stmt.getText(_columnIndexOfId)
          // Every nullable text column is tested with isNull before getText, so an SQL NULL
          // becomes a Kotlin null. The same test repeats for each column through archived.
          val _tmpDirection: String?
          if (_stmt.isNull(_columnIndexOfDirection)) {
            _tmpDirection = null
          } else {
            _tmpDirection = _stmt.getText(_columnIndexOfDirection)
          }
          val _tmpNumberplate: String?
          if (_stmt.isNull(_columnIndexOfNumberplate)) {
            _tmpNumberplate = null
          } else {
            _tmpNumberplate = _stmt.getText(_columnIndexOfNumberplate)
          }
          val _tmpDevice: String?
          if (_stmt.isNull(_columnIndexOfDevice)) {
            _tmpDevice = null
          } else {
            _tmpDevice = _stmt.getText(_columnIndexOfDevice)
          }
          val _tmpDriver: String?
          if (_stmt.isNull(_columnIndexOfDriver)) {
            _tmpDriver = null
          } else {
            _tmpDriver = _stmt.getText(_columnIndexOfDriver)
          }
          val _tmpDriver2: String?
          if (_stmt.isNull(_columnIndexOfDriver2)) {
            _tmpDriver2 = null
          } else {
            _tmpDriver2 = _stmt.getText(_columnIndexOfDriver2)
          }
          val _tmpStatus: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          }
          val _tmpStatus2: String?
          if (_stmt.isNull(_columnIndexOfStatus2)) {
            _tmpStatus2 = null
          } else {
            _tmpStatus2 = _stmt.getText(_columnIndexOfStatus2)
          }
          val _tmpStatusclock: String?
          if (_stmt.isNull(_columnIndexOfStatusclock)) {
            _tmpStatusclock = null
          } else {
            _tmpStatusclock = _stmt.getText(_columnIndexOfStatusclock)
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
          val _tmpStart: String?
          if (_stmt.isNull(_columnIndexOfStart)) {
            _tmpStart = null
          } else {
            _tmpStart = _stmt.getText(_columnIndexOfStart)
          }
          val _tmpStop: String?
          if (_stmt.isNull(_columnIndexOfStop)) {
            _tmpStop = null
          } else {
            _tmpStop = _stmt.getText(_columnIndexOfStop)
          }
          val _tmpPin: String?
          if (_stmt.isNull(_columnIndexOfPin)) {
            _tmpPin = null
          } else {
            _tmpPin = _stmt.getText(_columnIndexOfPin)
          }
          val _tmpPin2: String?
          if (_stmt.isNull(_columnIndexOfPin2)) {
            _tmpPin2 = null
          } else {
            _tmpPin2 = _stmt.getText(_columnIndexOfPin2)
          }
          val _tmpStartsurvey: String?
          if (_stmt.isNull(_columnIndexOfStartsurvey)) {
            _tmpStartsurvey = null
          } else {
            _tmpStartsurvey = _stmt.getText(_columnIndexOfStartsurvey)
          }
          val _tmpStopsurvey: String?
          if (_stmt.isNull(_columnIndexOfStopsurvey)) {
            _tmpStopsurvey = null
          } else {
            _tmpStopsurvey = _stmt.getText(_columnIndexOfStopsurvey)
          }
          val _tmpMileage: String?
          if (_stmt.isNull(_columnIndexOfMileage)) {
            _tmpMileage = null
          } else {
            _tmpMileage = _stmt.getText(_columnIndexOfMileage)
          }
          val _tmpTasks: String?
          if (_stmt.isNull(_columnIndexOfTasks)) {
            _tmpTasks = null
          } else {
            _tmpTasks = _stmt.getText(_columnIndexOfTasks)
          }
          val _tmpArchived: String?
          if (_stmt.isNull(_columnIndexOfArchived)) {
            _tmpArchived = null
          } else {
            _tmpArchived = _stmt.getText(_columnIndexOfArchived)
          }
          // dirty is read as a long, narrowed to Int and then compared with zero, so any non-zero
          // value becomes true. For example, 1 gives true, 0 gives false, and a stored 2 would
          // also give true.
          val _tmp: Int = _stmt.getLong(_columnIndexOfDirty).toInt()
          val _tmpDirty: Boolean = _tmp != 0
          // The arguments are positional and must follow RouteEntity's constructor order. Swapping
          // two String parameters in that constructor would still compile but would put values
          // into the wrong properties.
          _item = RouteEntity(_tmpId,_tmpDirection,_tmpNumberplate,_tmpDevice,_tmpDriver,_tmpDriver2,_tmpStatus,_tmpStatus2,_tmpStatusclock,_tmpUpdated,_tmpUpdated2,_tmpStart,_tmpStop,_tmpPin,_tmpPin2,_tmpStartsurvey,_tmpStopsurvey,_tmpMileage,_tmpTasks,_tmpArchived,_tmpDirty)
          _result.add(_item)
        }
        // The block's last expression becomes the value that performSuspending returns to the
        // caller.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds one route whose driver matches the given name, ignoring case, and returns null when none
   * matches.
   */
  public override suspend fun getRouteByDriver(driverName: String): RouteEntity? {
    // COLLATE NOCASE makes the = comparison fold ASCII letters only: "ALPHA" matches "alpha", but
    // letters outside ASCII must match exactly. There is no ORDER BY, so when several rows match,
    // LIMIT 1 leaves the choice among them to SQLite. Rows whose driver is NULL never match. The
    // trailing space in the SQL has no effect.
    val _sql: String = "SELECT * FROM routes WHERE driver = ? COLLATE NOCASE LIMIT 1 "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Parameter indexes start at 1, and the single ? receives the driver name as text.
        _stmt.bindText(_argIndex, driverName)
        // The same name-based column lookup as getAllRoutes; the indexes do not depend on the
        // WHERE clause, only on the columns SELECT * returns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfNumberplate: Int = getColumnIndexOrThrow(_stmt, "numberplate")
        val _columnIndexOfDevice: Int = getColumnIndexOrThrow(_stmt, "device")
        val _columnIndexOfDriver: Int = getColumnIndexOrThrow(_stmt, "driver")
        val _columnIndexOfDriver2: Int = getColumnIndexOrThrow(_stmt, "driver2")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfStatus2: Int = getColumnIndexOrThrow(_stmt, "status2")
        val _columnIndexOfStatusclock: Int = getColumnIndexOrThrow(_stmt, "statusclock")
        val _columnIndexOfUpdated: Int = getColumnIndexOrThrow(_stmt, "updated")
        val _columnIndexOfUpdated2: Int = getColumnIndexOrThrow(_stmt, "updated2")
        val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
        val _columnIndexOfStop: Int = getColumnIndexOrThrow(_stmt, "stop")
        val _columnIndexOfPin: Int = getColumnIndexOrThrow(_stmt, "pin")
        val _columnIndexOfPin2: Int = getColumnIndexOrThrow(_stmt, "pin2")
        val _columnIndexOfStartsurvey: Int = getColumnIndexOrThrow(_stmt, "startsurvey")
        val _columnIndexOfStopsurvey: Int = getColumnIndexOrThrow(_stmt, "stopsurvey")
        val _columnIndexOfMileage: Int = getColumnIndexOrThrow(_stmt, "mileage")
        val _columnIndexOfTasks: Int = getColumnIndexOrThrow(_stmt, "tasks")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: RouteEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDirection: String?
          if (_stmt.isNull(_columnIndexOfDirection)) {
            _tmpDirection = null
          } else {
            _tmpDirection = _stmt.getText(_columnIndexOfDirection)
          }
          val _tmpNumberplate: String?
          if (_stmt.isNull(_columnIndexOfNumberplate)) {
            _tmpNumberplate = null
          } else {
            _tmpNumberplate = _stmt.getText(_columnIndexOfNumberplate)
          }
          val _tmpDevice: String?
          if (_stmt.isNull(_columnIndexOfDevice)) {
            _tmpDevice = null
          } else {
            _tmpDevice = _stmt.getText(_columnIndexOfDevice)
          }
          val _tmpDriver: String?
          if (_stmt.isNull(_columnIndexOfDriver)) {
            _tmpDriver = null
          } else {
            _tmpDriver = _stmt.getText(_columnIndexOfDriver)
          }
          val _tmpDriver2: String?
          if (_stmt.isNull(_columnIndexOfDriver2)) {
            _tmpDriver2 = null
          } else {
            _tmpDriver2 = _stmt.getText(_columnIndexOfDriver2)
          }
          val _tmpStatus: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          }
          val _tmpStatus2: String?
          if (_stmt.isNull(_columnIndexOfStatus2)) {
            _tmpStatus2 = null
          } else {
            _tmpStatus2 = _stmt.getText(_columnIndexOfStatus2)
          }
          val _tmpStatusclock: String?
          if (_stmt.isNull(_columnIndexOfStatusclock)) {
            _tmpStatusclock = null
          } else {
            _tmpStatusclock = _stmt.getText(_columnIndexOfStatusclock)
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
          val _tmpStart: String?
          if (_stmt.isNull(_columnIndexOfStart)) {
            _tmpStart = null
          } else {
            _tmpStart = _stmt.getText(_columnIndexOfStart)
          }
          val _tmpStop: String?
          if (_stmt.isNull(_columnIndexOfStop)) {
            _tmpStop = null
          } else {
            _tmpStop = _stmt.getText(_columnIndexOfStop)
          }
          val _tmpPin: String?
          if (_stmt.isNull(_columnIndexOfPin)) {
            _tmpPin = null
          } else {
            _tmpPin = _stmt.getText(_columnIndexOfPin)
          }
          val _tmpPin2: String?
          if (_stmt.isNull(_columnIndexOfPin2)) {
            _tmpPin2 = null
          } else {
            _tmpPin2 = _stmt.getText(_columnIndexOfPin2)
          }
          val _tmpStartsurvey: String?
          if (_stmt.isNull(_columnIndexOfStartsurvey)) {
            _tmpStartsurvey = null
          } else {
            _tmpStartsurvey = _stmt.getText(_columnIndexOfStartsurvey)
          }
          val _tmpStopsurvey: String?
          if (_stmt.isNull(_columnIndexOfStopsurvey)) {
            _tmpStopsurvey = null
          } else {
            _tmpStopsurvey = _stmt.getText(_columnIndexOfStopsurvey)
          }
          val _tmpMileage: String?
          if (_stmt.isNull(_columnIndexOfMileage)) {
            _tmpMileage = null
          } else {
            _tmpMileage = _stmt.getText(_columnIndexOfMileage)
          }
          val _tmpTasks: String?
          if (_stmt.isNull(_columnIndexOfTasks)) {
            _tmpTasks = null
          } else {
            _tmpTasks = _stmt.getText(_columnIndexOfTasks)
          }
          val _tmpArchived: String?
          if (_stmt.isNull(_columnIndexOfArchived)) {
            _tmpArchived = null
          } else {
            _tmpArchived = _stmt.getText(_columnIndexOfArchived)
          }
          val _tmp: Int = _stmt.getLong(_columnIndexOfDirty).toInt()
          val _tmpDirty: Boolean = _tmp != 0
          // Built from the same column reads as getAllRoutes, so both methods produce equal
          // objects for the same stored row.
          _result = RouteEntity(_tmpId,_tmpDirection,_tmpNumberplate,_tmpDevice,_tmpDriver,_tmpDriver2,_tmpStatus,_tmpStatus2,_tmpStatusclock,_tmpUpdated,_tmpUpdated2,_tmpStart,_tmpStop,_tmpPin,_tmpPin2,_tmpStartsurvey,_tmpStopsurvey,_tmpMileage,_tmpTasks,_tmpArchived,_tmpDirty)
        } else {
          // No match is reported as null, not as an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Works like getRouteByDriver but skips routes whose status is exactly 'C'. It returns null when
   * the driver has no route outside that status.
   */
  public override suspend fun getActiveRouteByDriver(driverName: String): RouteEntity? {
    // The IS NULL test is needed because NULL != 'C' evaluates to NULL, which WHERE treats as
    // false; without it, a route with no status would be excluded. For example, for one driver
    // with statuses NULL, 'A' and 'C', the first two qualify, and LIMIT 1 returns one of them in
    // an order SQLite chooses.
    val _sql: String =
        "SELECT * FROM routes WHERE driver = ? COLLATE NOCASE AND (status IS NULL OR status != 'C') LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Only the driver name is bound; the 'C' is fixed in the SQL text.
        _stmt.bindText(_argIndex, driverName)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfNumberplate: Int = getColumnIndexOrThrow(_stmt, "numberplate")
        val _columnIndexOfDevice: Int = getColumnIndexOrThrow(_stmt, "device")
        val _columnIndexOfDriver: Int = getColumnIndexOrThrow(_stmt, "driver")
        val _columnIndexOfDriver2: Int = getColumnIndexOrThrow(_stmt, "driver2")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfStatus2: Int = getColumnIndexOrThrow(_stmt, "status2")
        val _columnIndexOfStatusclock: Int = getColumnIndexOrThrow(_stmt, "statusclock")
        val _columnIndexOfUpdated: Int = getColumnIndexOrThrow(_stmt, "updated")
        val _columnIndexOfUpdated2: Int = getColumnIndexOrThrow(_stmt, "updated2")
        val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
        val _columnIndexOfStop: Int = getColumnIndexOrThrow(_stmt, "stop")
        val _columnIndexOfPin: Int = getColumnIndexOrThrow(_stmt, "pin")
        val _columnIndexOfPin2: Int = getColumnIndexOrThrow(_stmt, "pin2")
        val _columnIndexOfStartsurvey: Int = getColumnIndexOrThrow(_stmt, "startsurvey")
        val _columnIndexOfStopsurvey: Int = getColumnIndexOrThrow(_stmt, "stopsurvey")
        val _columnIndexOfMileage: Int = getColumnIndexOrThrow(_stmt, "mileage")
        val _columnIndexOfTasks: Int = getColumnIndexOrThrow(_stmt, "tasks")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: RouteEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDirection: String?
          if (_stmt.isNull(_columnIndexOfDirection)) {
            _tmpDirection = null
          } else {
            _tmpDirection = _stmt.getText(_columnIndexOfDirection)
          }
          val _tmpNumberplate: String?
          if (_stmt.isNull(_columnIndexOfNumberplate)) {
            _tmpNumberplate = null
          } else {
            _tmpNumberplate = _stmt.getText(_columnIndexOfNumberplate)
          }
          val _tmpDevice: String?
          if (_stmt.isNull(_columnIndexOfDevice)) {
            _tmpDevice = null
          } else {
            _tmpDevice = _stmt.getText(_columnIndexOfDevice)
          }
          val _tmpDriver: String?
          if (_stmt.isNull(_columnIndexOfDriver)) {
            _tmpDriver = null
          } else {
            _tmpDriver = _stmt.getText(_columnIndexOfDriver)
          }
          val _tmpDriver2: String?
          if (_stmt.isNull(_columnIndexOfDriver2)) {
            _tmpDriver2 = null
          } else {
            _tmpDriver2 = _stmt.getText(_columnIndexOfDriver2)
          }
          val _tmpStatus: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          }
          val _tmpStatus2: String?
          if (_stmt.isNull(_columnIndexOfStatus2)) {
            _tmpStatus2 = null
          } else {
            _tmpStatus2 = _stmt.getText(_columnIndexOfStatus2)
          }
          val _tmpStatusclock: String?
          if (_stmt.isNull(_columnIndexOfStatusclock)) {
            _tmpStatusclock = null
          } else {
            _tmpStatusclock = _stmt.getText(_columnIndexOfStatusclock)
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
          val _tmpStart: String?
          if (_stmt.isNull(_columnIndexOfStart)) {
            _tmpStart = null
          } else {
            _tmpStart = _stmt.getText(_columnIndexOfStart)
          }
          val _tmpStop: String?
          if (_stmt.isNull(_columnIndexOfStop)) {
            _tmpStop = null
          } else {
            _tmpStop = _stmt.getText(_columnIndexOfStop)
          }
          val _tmpPin: String?
          if (_stmt.isNull(_columnIndexOfPin)) {
            _tmpPin = null
          } else {
            _tmpPin = _stmt.getText(_columnIndexOfPin)
          }
          val _tmpPin2: String?
          if (_stmt.isNull(_columnIndexOfPin2)) {
            _tmpPin2 = null
          } else {
            _tmpPin2 = _stmt.getText(_columnIndexOfPin2)
          }
          val _tmpStartsurvey: String?
          if (_stmt.isNull(_columnIndexOfStartsurvey)) {
            _tmpStartsurvey = null
          } else {
            _tmpStartsurvey = _stmt.getText(_columnIndexOfStartsurvey)
          }
          val _tmpStopsurvey: String?
          if (_stmt.isNull(_columnIndexOfStopsurvey)) {
            _tmpStopsurvey = null
          } else {
            _tmpStopsurvey = _stmt.getText(_columnIndexOfStopsurvey)
          }
          val _tmpMileage: String?
          if (_stmt.isNull(_columnIndexOfMileage)) {
            _tmpMileage = null
          } else {
            _tmpMileage = _stmt.getText(_columnIndexOfMileage)
          }
          val _tmpTasks: String?
          if (_stmt.isNull(_columnIndexOfTasks)) {
            _tmpTasks = null
          } else {
            _tmpTasks = _stmt.getText(_columnIndexOfTasks)
          }
          val _tmpArchived: String?
          if (_stmt.isNull(_columnIndexOfArchived)) {
            _tmpArchived = null
          } else {
            _tmpArchived = _stmt.getText(_columnIndexOfArchived)
          }
          val _tmp: Int = _stmt.getLong(_columnIndexOfDirty).toInt()
          val _tmpDirty: Boolean = _tmp != 0
          _result = RouteEntity(_tmpId,_tmpDirection,_tmpNumberplate,_tmpDevice,_tmpDriver,_tmpDriver2,_tmpStatus,_tmpStatus2,_tmpStatusclock,_tmpUpdated,_tmpUpdated2,_tmpStart,_tmpStop,_tmpPin,_tmpPin2,_tmpStartsurvey,_tmpStopsurvey,_tmpMileage,_tmpTasks,_tmpArchived,_tmpDirty)
        } else {
          // Null here means that the driver has no route at all, or that every route of that
          // driver has status 'C'.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a route by exact id. The comparison carries no COLLATE clause, unlike the driver
   * queries, so it uses the column's own collation.
   */
  public override suspend fun getRouteById(routeId: String): RouteEntity? {
    // LIMIT 1 stops the search at the first matching row.
    val _sql: String = "SELECT * FROM routes WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound as text, the same type the adapters use for it, so stored and searched
        // ids are compared as text.
        _stmt.bindText(_argIndex, routeId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfNumberplate: Int = getColumnIndexOrThrow(_stmt, "numberplate")
        val _columnIndexOfDevice: Int = getColumnIndexOrThrow(_stmt, "device")
        val _columnIndexOfDriver: Int = getColumnIndexOrThrow(_stmt, "driver")
        val _columnIndexOfDriver2: Int = getColumnIndexOrThrow(_stmt, "driver2")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfStatus2: Int = getColumnIndexOrThrow(_stmt, "status2")
        val _columnIndexOfStatusclock: Int = getColumnIndexOrThrow(_stmt, "statusclock")
        val _columnIndexOfUpdated: Int = getColumnIndexOrThrow(_stmt, "updated")
        val _columnIndexOfUpdated2: Int = getColumnIndexOrThrow(_stmt, "updated2")
        val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
        val _columnIndexOfStop: Int = getColumnIndexOrThrow(_stmt, "stop")
        val _columnIndexOfPin: Int = getColumnIndexOrThrow(_stmt, "pin")
        val _columnIndexOfPin2: Int = getColumnIndexOrThrow(_stmt, "pin2")
        val _columnIndexOfStartsurvey: Int = getColumnIndexOrThrow(_stmt, "startsurvey")
        val _columnIndexOfStopsurvey: Int = getColumnIndexOrThrow(_stmt, "stopsurvey")
        val _columnIndexOfMileage: Int = getColumnIndexOrThrow(_stmt, "mileage")
        val _columnIndexOfTasks: Int = getColumnIndexOrThrow(_stmt, "tasks")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: RouteEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDirection: String?
          if (_stmt.isNull(_columnIndexOfDirection)) {
            _tmpDirection = null
          } else {
            _tmpDirection = _stmt.getText(_columnIndexOfDirection)
          }
          val _tmpNumberplate: String?
          if (_stmt.isNull(_columnIndexOfNumberplate)) {
            _tmpNumberplate = null
          } else {
            _tmpNumberplate = _stmt.getText(_columnIndexOfNumberplate)
          }
          val _tmpDevice: String?
          if (_stmt.isNull(_columnIndexOfDevice)) {
            _tmpDevice = null
          } else {
            _tmpDevice = _stmt.getText(_columnIndexOfDevice)
          }
          val _tmpDriver: String?
          if (_stmt.isNull(_columnIndexOfDriver)) {
            _tmpDriver = null
          } else {
            _tmpDriver = _stmt.getText(_columnIndexOfDriver)
          }
          val _tmpDriver2: String?
          if (_stmt.isNull(_columnIndexOfDriver2)) {
            _tmpDriver2 = null
          } else {
            _tmpDriver2 = _stmt.getText(_columnIndexOfDriver2)
          }
          val _tmpStatus: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          }
          val _tmpStatus2: String?
          if (_stmt.isNull(_columnIndexOfStatus2)) {
            _tmpStatus2 = null
          } else {
            _tmpStatus2 = _stmt.getText(_columnIndexOfStatus2)
          }
          val _tmpStatusclock: String?
          if (_stmt.isNull(_columnIndexOfStatusclock)) {
            _tmpStatusclock = null
          } else {
            _tmpStatusclock = _stmt.getText(_columnIndexOfStatusclock)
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
          val _tmpStart: String?
          if (_stmt.isNull(_columnIndexOfStart)) {
            _tmpStart = null
          } else {
            _tmpStart = _stmt.getText(_columnIndexOfStart)
          }
          val _tmpStop: String?
          if (_stmt.isNull(_columnIndexOfStop)) {
            _tmpStop = null
          } else {
            _tmpStop = _stmt.getText(_columnIndexOfStop)
          }
          val _tmpPin: String?
          if (_stmt.isNull(_columnIndexOfPin)) {
            _tmpPin = null
          } else {
            _tmpPin = _stmt.getText(_columnIndexOfPin)
          }
          val _tmpPin2: String?
          if (_stmt.isNull(_columnIndexOfPin2)) {
            _tmpPin2 = null
          } else {
            _tmpPin2 = _stmt.getText(_columnIndexOfPin2)
          }
          val _tmpStartsurvey: String?
          if (_stmt.isNull(_columnIndexOfStartsurvey)) {
            _tmpStartsurvey = null
          } else {
            _tmpStartsurvey = _stmt.getText(_columnIndexOfStartsurvey)
          }
          val _tmpStopsurvey: String?
          if (_stmt.isNull(_columnIndexOfStopsurvey)) {
            _tmpStopsurvey = null
          } else {
            _tmpStopsurvey = _stmt.getText(_columnIndexOfStopsurvey)
          }
          val _tmpMileage: String?
          if (_stmt.isNull(_columnIndexOfMileage)) {
            _tmpMileage = null
          } else {
            _tmpMileage = _stmt.getText(_columnIndexOfMileage)
          }
          val _tmpTasks: String?
          if (_stmt.isNull(_columnIndexOfTasks)) {
            _tmpTasks = null
          } else {
            _tmpTasks = _stmt.getText(_columnIndexOfTasks)
          }
          val _tmpArchived: String?
          if (_stmt.isNull(_columnIndexOfArchived)) {
            _tmpArchived = null
          } else {
            _tmpArchived = _stmt.getText(_columnIndexOfArchived)
          }
          val _tmp: Int = _stmt.getLong(_columnIndexOfDirty).toInt()
          val _tmpDirty: Boolean = _tmp != 0
          _result = RouteEntity(_tmpId,_tmpDirection,_tmpNumberplate,_tmpDevice,_tmpDriver,_tmpDriver2,_tmpStatus,_tmpStatus2,_tmpStatusclock,_tmpUpdated,_tmpUpdated2,_tmpStart,_tmpStop,_tmpPin,_tmpPin2,_tmpStartsurvey,_tmpStopsurvey,_tmpMileage,_tmpTasks,_tmpArchived,_tmpDirty)
        } else {
          // An unknown id yields null. The update methods below need no such lookup first, because
          // an UPDATE that matches no row simply changes nothing.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every route for the driver regardless of status, using the same case-insensitive match
   * as getRouteByDriver.
   */
  public override suspend fun countAllRoutesForDriver(driverName: String): Int {
    // COUNT(*) with no GROUP BY always returns exactly one row, and that row holds 0 when no route
    // matches.
    val _sql: String = "SELECT COUNT(*) FROM routes WHERE driver = ? COLLATE NOCASE"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, driverName)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the only result column. toInt keeps only the low 32 bits of the long, so a
          // count above Int.MAX_VALUE would wrap.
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

  /**
   * Counts routes for the driver whose status is NULL or anything other than 'C', the same filter
   * getActiveRouteByDriver uses. For example, three routes with statuses 'C', NULL and 'A' give 3
   * from countAllRoutesForDriver and 2 here. The difference between the two counts is the number
   * of routes with status 'C'.
   */
  public override suspend fun countOpenRoutesForDriver(driverName: String): Int {
    val _sql: String =
        "SELECT COUNT(*) FROM routes WHERE driver = ? COLLATE NOCASE AND (status IS NULL OR status != 'C')"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, driverName)
        val _result: Int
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

  /**
   * Returns every route whose dirty flag is set, as full rows rather than just ids. An empty list
   * means no route is flagged.
   */
  public override suspend fun getDirtyRoutes(): List<RouteEntity> {
    // dirty = 1 is an exact match. The writes in this class store only 0 or 1, so for rows written
    // here this picks out every row that reads back as dirty. ORDER BY id compares text, so id
    // "10" comes before id "9".
    val _sql: String = "SELECT * FROM routes WHERE dirty = 1 ORDER BY id ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfNumberplate: Int = getColumnIndexOrThrow(_stmt, "numberplate")
        val _columnIndexOfDevice: Int = getColumnIndexOrThrow(_stmt, "device")
        val _columnIndexOfDriver: Int = getColumnIndexOrThrow(_stmt, "driver")
        val _columnIndexOfDriver2: Int = getColumnIndexOrThrow(_stmt, "driver2")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfStatus2: Int = getColumnIndexOrThrow(_stmt, "status2")
        val _columnIndexOfStatusclock: Int = getColumnIndexOrThrow(_stmt, "statusclock")
        val _columnIndexOfUpdated: Int = getColumnIndexOrThrow(_stmt, "updated")
        val _columnIndexOfUpdated2: Int = getColumnIndexOrThrow(_stmt, "updated2")
        val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
        val _columnIndexOfStop: Int = getColumnIndexOrThrow(_stmt, "stop")
        val _columnIndexOfPin: Int = getColumnIndexOrThrow(_stmt, "pin")
        val _columnIndexOfPin2: Int = getColumnIndexOrThrow(_stmt, "pin2")
        val _columnIndexOfStartsurvey: Int = getColumnIndexOrThrow(_stmt, "startsurvey")
        val _columnIndexOfStopsurvey: Int = getColumnIndexOrThrow(_stmt, "stopsurvey")
        val _columnIndexOfMileage: Int = getColumnIndexOrThrow(_stmt, "mileage")
        val _columnIndexOfTasks: Int = getColumnIndexOrThrow(_stmt, "tasks")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<RouteEntity> = mutableListOf<RouteEntity>()
        while (_stmt.step()) {
          val _item: RouteEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDirection: String?
          if (_stmt.isNull(_columnIndexOfDirection)) {
            _tmpDirection = null
          } else {
            _tmpDirection = _stmt.getText(_columnIndexOfDirection)
          }
          val _tmpNumberplate: String?
          if (_stmt.isNull(_columnIndexOfNumberplate)) {
            _tmpNumberplate = null
          } else {
            _tmpNumberplate = _stmt.getText(_columnIndexOfNumberplate)
          }
          val _tmpDevice: String?
          if (_stmt.isNull(_columnIndexOfDevice)) {
            _tmpDevice = null
          } else {
            _tmpDevice = _stmt.getText(_columnIndexOfDevice)
          }
          val _tmpDriver: String?
          if (_stmt.isNull(_columnIndexOfDriver)) {
            _tmpDriver = null
          } else {
            _tmpDriver = _stmt.getText(_columnIndexOfDriver)
          }
          val _tmpDriver2: String?
          if (_stmt.isNull(_columnIndexOfDriver2)) {
            _tmpDriver2 = null
          } else {
            _tmpDriver2 = _stmt.getText(_columnIndexOfDriver2)
          }
          val _tmpStatus: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          }
          val _tmpStatus2: String?
          if (_stmt.isNull(_columnIndexOfStatus2)) {
            _tmpStatus2 = null
          } else {
            _tmpStatus2 = _stmt.getText(_columnIndexOfStatus2)
          }
          val _tmpStatusclock: String?
          if (_stmt.isNull(_columnIndexOfStatusclock)) {
            _tmpStatusclock = null
          } else {
            _tmpStatusclock = _stmt.getText(_columnIndexOfStatusclock)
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
          val _tmpStart: String?
          if (_stmt.isNull(_columnIndexOfStart)) {
            _tmpStart = null
          } else {
            _tmpStart = _stmt.getText(_columnIndexOfStart)
          }
          val _tmpStop: String?
          if (_stmt.isNull(_columnIndexOfStop)) {
            _tmpStop = null
          } else {
            _tmpStop = _stmt.getText(_columnIndexOfStop)
          }
          val _tmpPin: String?
          if (_stmt.isNull(_columnIndexOfPin)) {
            _tmpPin = null
          } else {
            _tmpPin = _stmt.getText(_columnIndexOfPin)
          }
          val _tmpPin2: String?
          if (_stmt.isNull(_columnIndexOfPin2)) {
            _tmpPin2 = null
          } else {
            _tmpPin2 = _stmt.getText(_columnIndexOfPin2)
          }
          val _tmpStartsurvey: String?
          if (_stmt.isNull(_columnIndexOfStartsurvey)) {
            _tmpStartsurvey = null
          } else {
            _tmpStartsurvey = _stmt.getText(_columnIndexOfStartsurvey)
          }
          val _tmpStopsurvey: String?
          if (_stmt.isNull(_columnIndexOfStopsurvey)) {
            _tmpStopsurvey = null
          } else {
            _tmpStopsurvey = _stmt.getText(_columnIndexOfStopsurvey)
          }
          val _tmpMileage: String?
          if (_stmt.isNull(_columnIndexOfMileage)) {
            _tmpMileage = null
          } else {
            _tmpMileage = _stmt.getText(_columnIndexOfMileage)
          }
          val _tmpTasks: String?
          if (_stmt.isNull(_columnIndexOfTasks)) {
            _tmpTasks = null
          } else {
            _tmpTasks = _stmt.getText(_columnIndexOfTasks)
          }
          val _tmpArchived: String?
          if (_stmt.isNull(_columnIndexOfArchived)) {
            _tmpArchived = null
          } else {
            _tmpArchived = _stmt.getText(_columnIndexOfArchived)
          }
          val _tmp: Int = _stmt.getLong(_columnIndexOfDirty).toInt()
          val _tmpDirty: Boolean = _tmp != 0
          _item = RouteEntity(_tmpId,_tmpDirection,_tmpNumberplate,_tmpDevice,_tmpDriver,_tmpDriver2,_tmpStatus,_tmpStatus2,_tmpStatusclock,_tmpUpdated,_tmpUpdated2,_tmpStart,_tmpStop,_tmpPin,_tmpPin2,_tmpStartsurvey,_tmpStopsurvey,_tmpMileage,_tmpTasks,_tmpArchived,_tmpDirty)
          _result.add(_item)
        }
        // The list is new on each call and reflects the table at the moment of the query; later
        // changes to the table do not update it.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the route with this id only if its dirty flag is 1, wrapped in a list. The list is
   * empty when the route is clean or does not exist.
   */
  public override suspend fun getDirtyRoutesForRoute(routeId: String): List<RouteEntity> {
    // There is no ORDER BY and no LIMIT, so every row matching both conditions is returned, in the
    // order SQLite produces them.
    val _sql: String = "SELECT * FROM routes WHERE dirty = 1 AND id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The same text binding of the id as getRouteById, so the two methods match the same rows
        // apart from the dirty test.
        _stmt.bindText(_argIndex, routeId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfNumberplate: Int = getColumnIndexOrThrow(_stmt, "numberplate")
        val _columnIndexOfDevice: Int = getColumnIndexOrThrow(_stmt, "device")
        val _columnIndexOfDriver: Int = getColumnIndexOrThrow(_stmt, "driver")
        val _columnIndexOfDriver2: Int = getColumnIndexOrThrow(_stmt, "driver2")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfStatus2: Int = getColumnIndexOrThrow(_stmt, "status2")
        val _columnIndexOfStatusclock: Int = getColumnIndexOrThrow(_stmt, "statusclock")
        val _columnIndexOfUpdated: Int = getColumnIndexOrThrow(_stmt, "updated")
        val _columnIndexOfUpdated2: Int = getColumnIndexOrThrow(_stmt, "updated2")
        val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
        val _columnIndexOfStop: Int = getColumnIndexOrThrow(_stmt, "stop")
        val _columnIndexOfPin: Int = getColumnIndexOrThrow(_stmt, "pin")
        val _columnIndexOfPin2: Int = getColumnIndexOrThrow(_stmt, "pin2")
        val _columnIndexOfStartsurvey: Int = getColumnIndexOrThrow(_stmt, "startsurvey")
        val _columnIndexOfStopsurvey: Int = getColumnIndexOrThrow(_stmt, "stopsurvey")
        val _columnIndexOfMileage: Int = getColumnIndexOrThrow(_stmt, "mileage")
        val _columnIndexOfTasks: Int = getColumnIndexOrThrow(_stmt, "tasks")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<RouteEntity> = mutableListOf<RouteEntity>()
        while (_stmt.step()) {
          val _item: RouteEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDirection: String?
          if (_stmt.isNull(_columnIndexOfDirection)) {
            _tmpDirection = null
          } else {
            _tmpDirection = _stmt.getText(_columnIndexOfDirection)
          }
          val _tmpNumberplate: String?
          if (_stmt.isNull(_columnIndexOfNumberplate)) {
            _tmpNumberplate = null
          } else {
            _tmpNumberplate = _stmt.getText(_columnIndexOfNumberplate)
          }
          val _tmpDevice: String?
          if (_stmt.isNull(_columnIndexOfDevice)) {
            _tmpDevice = null
          } else {
            _tmpDevice = _stmt.getText(_columnIndexOfDevice)
          }
          val _tmpDriver: String?
          if (_stmt.isNull(_columnIndexOfDriver)) {
            _tmpDriver = null
          } else {
            _tmpDriver = _stmt.getText(_columnIndexOfDriver)
          }
          val _tmpDriver2: String?
          if (_stmt.isNull(_columnIndexOfDriver2)) {
            _tmpDriver2 = null
          } else {
            _tmpDriver2 = _stmt.getText(_columnIndexOfDriver2)
          }
          val _tmpStatus: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          }
          val _tmpStatus2: String?
          if (_stmt.isNull(_columnIndexOfStatus2)) {
            _tmpStatus2 = null
          } else {
            _tmpStatus2 = _stmt.getText(_columnIndexOfStatus2)
          }
          val _tmpStatusclock: String?
          if (_stmt.isNull(_columnIndexOfStatusclock)) {
            _tmpStatusclock = null
          } else {
            _tmpStatusclock = _stmt.getText(_columnIndexOfStatusclock)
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
          val _tmpStart: String?
          if (_stmt.isNull(_columnIndexOfStart)) {
            _tmpStart = null
          } else {
            _tmpStart = _stmt.getText(_columnIndexOfStart)
          }
          val _tmpStop: String?
          if (_stmt.isNull(_columnIndexOfStop)) {
            _tmpStop = null
          } else {
            _tmpStop = _stmt.getText(_columnIndexOfStop)
          }
          val _tmpPin: String?
          if (_stmt.isNull(_columnIndexOfPin)) {
            _tmpPin = null
          } else {
            _tmpPin = _stmt.getText(_columnIndexOfPin)
          }
          val _tmpPin2: String?
          if (_stmt.isNull(_columnIndexOfPin2)) {
            _tmpPin2 = null
          } else {
            _tmpPin2 = _stmt.getText(_columnIndexOfPin2)
          }
          val _tmpStartsurvey: String?
          if (_stmt.isNull(_columnIndexOfStartsurvey)) {
            _tmpStartsurvey = null
          } else {
            _tmpStartsurvey = _stmt.getText(_columnIndexOfStartsurvey)
          }
          val _tmpStopsurvey: String?
          if (_stmt.isNull(_columnIndexOfStopsurvey)) {
            _tmpStopsurvey = null
          } else {
            _tmpStopsurvey = _stmt.getText(_columnIndexOfStopsurvey)
          }
          val _tmpMileage: String?
          if (_stmt.isNull(_columnIndexOfMileage)) {
            _tmpMileage = null
          } else {
            _tmpMileage = _stmt.getText(_columnIndexOfMileage)
          }
          val _tmpTasks: String?
          if (_stmt.isNull(_columnIndexOfTasks)) {
            _tmpTasks = null
          } else {
            _tmpTasks = _stmt.getText(_columnIndexOfTasks)
          }
          val _tmpArchived: String?
          if (_stmt.isNull(_columnIndexOfArchived)) {
            _tmpArchived = null
          } else {
            _tmpArchived = _stmt.getText(_columnIndexOfArchived)
          }
          val _tmp: Int = _stmt.getLong(_columnIndexOfDirty).toInt()
          val _tmpDirty: Boolean = _tmp != 0
          _item = RouteEntity(_tmpId,_tmpDirection,_tmpNumberplate,_tmpDevice,_tmpDriver,_tmpDriver2,_tmpStatus,_tmpStatus2,_tmpStatusclock,_tmpUpdated,_tmpUpdated2,_tmpStart,_tmpStop,_tmpPin,_tmpPin2,_tmpStartsurvey,_tmpStopsurvey,_tmpMileage,_tmpTasks,_tmpArchived,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same dirty = 1 filter as getDirtyRoutes. Both run outside a transaction, so a write
   * between two separate calls can make this count differ from that list's size.
   */
  public override suspend fun countDirtyRoutes(): Int {
    val _sql: String = "SELECT COUNT(*) FROM routes WHERE dirty = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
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

  /**
   * Empties the whole table inside a write transaction, dirty rows included; no route is kept back
   * for later sending.
   */
  public override suspend fun deleteAllRoutes(): Unit {
    val _sql: String = "DELETE FROM routes"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The DELETE produces no result rows, so a single step runs it to completion, and its
        // return value is not needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes the five start-side columns for one route and sets it dirty in a single UPDATE. stop,
   * stopsurvey and the other columns keep their stored values.
   */
  public override suspend fun updateRouteForStartSurvey(
    routeId: String,
    status: String,
    statusClock: String,
    start: String,
    startSurvey: String,
    mileage: String,
  ) {
    // trimMargin strips the leading whitespace and the bar from each line, which leaves only
    // whitespace around the statement, and SQLite ignores that whitespace. Placeholders are
    // numbered by position: status 1, statusclock 2, start 3, startsurvey 4, mileage 5 and id 6.
    val _sql: String = """
        |
        |        UPDATE routes
        |        SET status      = ?,
        |            statusclock = ?,
        |            start       = ?,
        |            startsurvey = ?,
        |            mileage     = ?,
        |            dirty       = 1
        |        WHERE id = ?
        |    
        """.trimMargin()
    // Runs in a write transaction. Only rows with this id change, and an unknown id changes
    // nothing without raising an error.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // _argIndex is set again before each bind, and the numbers must track the order of the ?
        // marks in the SQL above. All six values are bound as text, so mileage is stored as text
        // even when it holds only digits.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        _stmt.bindText(_argIndex, statusClock)
        _argIndex = 3
        _stmt.bindText(_argIndex, start)
        _argIndex = 4
        _stmt.bindText(_argIndex, startSurvey)
        _argIndex = 5
        _stmt.bindText(_argIndex, mileage)
        _argIndex = 6
        _stmt.bindText(_argIndex, routeId)
        // step executes the UPDATE. The count of changed rows is not read, so the caller cannot
        // tell a missing route from an updated one.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The counterpart of the start-survey update: it writes the same status, statusclock and mileage
   * columns, but fills stop and stopsurvey instead of start and startsurvey. Any mileage recorded
   * by the start update is overwritten by the value passed here.
   */
  public override suspend fun updateRouteForStopSurvey(
    routeId: String,
    status: String,
    statusClock: String,
    stop: String,
    stopSurvey: String,
    mileage: String,
  ) {
    // The same placeholder layout as the start version, with stop at position 3 and stopsurvey at
    // position 4; id is still bound last, at 6.
    val _sql: String = """
        |
        |        UPDATE routes
        |        SET status      = ?,
        |            statusclock = ?,
        |            stop        = ?,
        |            stopsurvey  = ?,
        |            mileage     = ?,
        |            dirty       = 1
        |        WHERE id = ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        _stmt.bindText(_argIndex, statusClock)
        _argIndex = 3
        _stmt.bindText(_argIndex, stop)
        _argIndex = 4
        _stmt.bindText(_argIndex, stopSurvey)
        _argIndex = 5
        _stmt.bindText(_argIndex, mileage)
        _argIndex = 6
        _stmt.bindText(_argIndex, routeId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears the dirty flag for one route, which removes it from getDirtyRoutes,
   * getDirtyRoutesForRoute and countDirtyRoutes; no other column changes. A later survey update or
   * markRouteAsDirty sets the flag again.
   */
  public override suspend fun markRouteAsSent(routeId: String): Unit {
    // Running this for an unknown id, or for a route that is already clean, changes nothing and
    // raises no error.
    val _sql: String = "UPDATE routes SET dirty = 0 WHERE id = ?"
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
   * Sets the flag without touching any data column, so a route is picked up again by the dirty
   * queries exactly as it is stored.
   */
  public override suspend fun markRouteAsDirty(routeId: String): Unit {
    // The statement is idempotent: repeated calls leave the flag at 1, and an unknown id matches
    // no row.
    val _sql: String = "UPDATE routes SET dirty = 1 WHERE id = ?"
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

  public companion object {
    /**
     * Reports no type converters, because every column is bound and read directly as text or as an
     * integer holding the Boolean dirty flag.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
