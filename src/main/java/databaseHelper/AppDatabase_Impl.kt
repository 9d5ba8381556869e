/*
 * Implements the app's Room database on top of AppDatabase. It creates six tables (users, tasks,
 * routes, settings, lines, route_events), checks on each open that their on-disk shape matches the
 * expected columns, and hands out one lazily built DAO per table family. Room calls
 * createOpenDelegate when the file is opened: createAllTables runs for a new file,
 * onValidateSchema rejects a file whose tables differ, and onOpen then starts the tracker built by
 * createInvalidationTracker. The same six table names recur in creation, dropping, validation,
 * tracking and clearing, so a table added or renamed in one place must be changed in all of them.
 */
package databaseHelper

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass
import databaseHelper.linesManagement.LineDao
import databaseHelper.linesManagement.LineDao_Impl
import databaseHelper.routesManagement.RouteDao
import databaseHelper.routesManagement.RouteDao_Impl
import databaseHelper.routeEventsManagement.RouteEventDao
import databaseHelper.routeEventsManagement.RouteEventDao_Impl
import databaseHelper.settingsManagement.SettingsDao
import databaseHelper.settingsManagement.SettingsDao_Impl
import databaseHelper.tasksManagement.TaskDao
import databaseHelper.tasksManagement.TaskDao_Impl
import databaseHelper.userManagement.UserDao
import databaseHelper.userManagement.UserDao_Impl

/**
 * Silences four warning kinds across the whole class; it changes diagnostics only, not runtime
 * behavior.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's lazy is synchronized by default, so the first userDao() call builds one UserDao_Impl
   * bound to this database, and every later call, from any thread, gets that same instance.
   */
  private val _userDao: Lazy<UserDao> = lazy {
    UserDao_Impl(this)
  }

  /**
   * Built on the first routeDao() call and reused after that, like every other DAO holder here.
   */
  private val _routeDao: Lazy<RouteDao> = lazy {
    RouteDao_Impl(this)
  }

  /**
   * Built on the first taskDao() call; until then no TaskDao_Impl exists, so an app that never
   * touches tasks never pays for it.
   */
  private val _taskDao: Lazy<TaskDao> = lazy {
    TaskDao_Impl(this)
  }

  /**
   * Built on the first settingDao() call; the accessor's name differs from this field's name, but
   * both refer to the same SettingsDao.
   */
  private val _settingsDao: Lazy<SettingsDao> = lazy {
    SettingsDao_Impl(this)
  }

  /**
   * Built on the first lineDao() call and shared by all callers for the life of this database
   * object.
   */
  private val _lineDao: Lazy<LineDao> = lazy {
    LineDao_Impl(this)
  }

  /**
   * Built on the first routeEventDao() call and shared by all callers for the life of this
   * database object.
   */
  private val _routeEventDao: Lazy<RouteEventDao> = lazy {
    RouteEventDao_Impl(this)
  }

  /**
   * Room calls this once while opening the file and drives creation, validation and the open hooks
   * through the delegate it returns.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 8 is the schema version Room compares with the file's stored version to choose
    // between creating, migrating or simply opening. The two strings are identity hashes, and the
    // first must equal the value that createAllTables writes into room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(8, "fdc1e433e406a9f99e422686277f2577", "2cba5b72682e9af7c87883b07aa46f21") {
      // Runs only for a fresh file. Every statement uses IF NOT EXISTS, so a table that already
      // exists is left as it is instead of causing an error.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Apart from the id key, dirty is the only NOT NULL column in users, so every insert has
        // to supply a value for it. The other columns accept null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` TEXT NOT NULL, `code` TEXT, `name` TEXT, `phoneno` TEXT, `address` TEXT, `description` TEXT, `codenumber` TEXT, `password` TEXT, `dirty` INTEGER NOT NULL, `updated` TEXT, `updated2` TEXT, `status` TEXT, `userstatus` TEXT, PRIMARY KEY(`id`))")
        // In tasks, four INTEGER columns are NOT NULL: dirty, dirty2, dirty3 and signaturesent.
        // Every other column is nullable TEXT, including time-like ones such as due, eta and
        // created, so comparisons and ORDER BY on them follow SQLite text ordering rather than
        // numeric or date ordering.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tasks` (`id` TEXT NOT NULL, `created` TEXT, `updated` TEXT, `updated2` TEXT, `due` TEXT, `timeslot` TEXT, `started` TEXT, `closed` TEXT, `status` TEXT, `subject` TEXT, `text` TEXT, `data` TEXT, `kind` TEXT, `todo` TEXT, `take` TEXT, `done` TEXT, `sequence` TEXT, `comments` TEXT, `reason` TEXT, `taken` TEXT, `address1` TEXT, `address2` TEXT, `timecount` TEXT, `timestarted` TEXT, `tracker` TEXT, `docnum` TEXT, `route` TEXT, `direction` TEXT, `numberplate` TEXT, `company` TEXT, `person` TEXT, `phone` TEXT, `mobile` TEXT, `city` TEXT, `zipcode` TEXT, `county` TEXT, `country` TEXT, `pictures` TEXT, `remarks` TEXT, `signature` TEXT, `lines` TEXT, `extralines` TEXT, `additionaltime` TEXT, `type` TEXT, `flag` TEXT, `email` TEXT, `signaturetime` TEXT, `locked` TEXT, `archived` TEXT, `latlng` TEXT, `stoptype` TEXT, `stopextratime` TEXT, `value` TEXT, `freight` TEXT, `charges` TEXT, `user` TEXT, `servicelevel` TEXT, `dirty` INTEGER NOT NULL, `dirty2` INTEGER NOT NULL, `eta` TEXT, `orderfield` TEXT, `pictures2` TEXT, `time` TEXT, `loadpictures` TEXT, `loadpictures2` TEXT, `dirty3` INTEGER NOT NULL, `signaturesent` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // routes is keyed by a TEXT id supplied by the caller, not generated by SQLite, and dirty
        // is its only required column besides id.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `routes` (`id` TEXT NOT NULL, `direction` TEXT, `numberplate` TEXT, `device` TEXT, `driver` TEXT, `driver2` TEXT, `status` TEXT, `status2` TEXT, `statusclock` TEXT, `updated` TEXT, `updated2` TEXT, `start` TEXT, `stop` TEXT, `pin` TEXT, `pin2` TEXT, `startsurvey` TEXT, `stopsurvey` TEXT, `mileage` TEXT, `tasks` TEXT, `archived` TEXT, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // settings is keyed by code, so it holds at most one row per code, and a second plain
        // insert with an existing code fails on the primary key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`code` TEXT NOT NULL, `name` TEXT, `value` TEXT, PRIMARY KEY(`code`))")
        // With INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns ids and never reuses one. For
        // example, with rows 1 to 3 and row 3 then deleted, the next insert gets id 4, not 3.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `lines` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `task` TEXT, `line` TEXT, `updated` TEXT, `updated2` TEXT, `status` TEXT, `code` TEXT, `barcode` TEXT, `name` TEXT, `type` TEXT, `quantity` TEXT, `scanned` TEXT, `volume` TEXT, `plannedtime` TEXT, `time` TEXT, `manualscanreason` TEXT, `archived` TEXT, `extra` TEXT, `scantype` TEXT, `dirty` INTEGER NOT NULL)")
        // route_events also takes SQLite-assigned AUTOINCREMENT ids. Its route, task and line
        // columns are plain TEXT with no declared foreign keys, so SQLite does not check that the
        // rows they name exist.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `route_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `line` TEXT, `type` TEXT, `route` TEXT, `date` TEXT, `comments` TEXT, `mileage` TEXT, `survey` TEXT, `time` TEXT, `cost` TEXT, `extratime` TEXT, `task` TEXT, `dirty` INTEGER NOT NULL)")
        // This bookkeeping table stores the identity hash that Room reads back on later opens to
        // confirm the file belongs to this schema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keyed on a fixed id keeps exactly one row, so rerunning this
        // overwrites the hash instead of adding a second row. The hash must match the first
        // constructor hash above.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fdc1e433e406a9f99e422686277f2577')")
      }

      // Drops the six app tables but not room_master_table. After a destructive reset,
      // createAllTables runs again and rewrites that row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `users`")
        connection.execSQL("DROP TABLE IF EXISTS `tasks`")
        connection.execSQL("DROP TABLE IF EXISTS `routes`")
        connection.execSQL("DROP TABLE IF EXISTS `settings`")
        connection.execSQL("DROP TABLE IF EXISTS `lines`")
        connection.execSQL("DROP TABLE IF EXISTS `route_events`")
      }

      // No extra work after first creation; the tables and hash row are already in place.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts the invalidation tracker on this connection. Without it, observers of the six
      // tables would not be told about writes made through the DAOs.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes full-text-search sync triggers before any migration runs, so table changes made
      // during migration do not fire them. No full-text tables are declared here, since the
      // shadow-table map below is empty.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Nothing needs to happen after migrations complete; validation of the result still follows
      // in onValidateSchema.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the tables one at a time, in the order users, tasks, routes, settings, lines,
      // route_events, and returns on the first mismatch. A failure message therefore names only
      // the first bad table, even if later ones also differ.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Each key is the column name and must equal the name inside its Column. The map has to
        // list exactly the columns of the CREATE TABLE statement for users above.
        val _columnsUsers: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The Column arguments are name, declared type, not-null flag, primary-key position,
        // default value and origin. Position 1 marks id as the first and only key column, while 0
        // marks a column as outside the key.
        _columnsUsers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("code", TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("phoneno", TableInfo.Column("phoneno", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("address", TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("codenumber", TableInfo.Column("codenumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("password", TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The not-null flag here must agree with the NOT NULL in the users DDL. If the two
        // disagree, a freshly created file already fails validation on every open.
        _columnsUsers.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("updated", TableInfo.Column("updated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("updated2", TableInfo.Column("updated2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("status", TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("userstatus", TableInfo.Column("userstatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // These empty sets state that users has no foreign keys and no indices, matching the DDL,
        // which declares neither.
        val _foreignKeysUsers: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesUsers: MutableSet<TableInfo.Index> = LinkedHashSet()
        // Bundles the expected name, columns, keys and indices into one value, so the whole table
        // can be compared in a single equals call.
        val _infoUsers: TableInfo = TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers)
        // Reads the live description of users from the open file, giving a value in the same form
        // as the expected one.
        val _existingUsers: TableInfo = read(connection, "users")
        // A missing table, an extra or missing column, or a different type, nullability or key
        // position makes this comparison fail.
        if (!_infoUsers.equals(_existingUsers)) {
          // The message names the table and its entity class, then prints the expected and found
          // descriptions. trimMargin strips each line up to its leading bar.
          return RoomOpenDelegate.ValidationResult(false, """
              |users(databaseHelper.userManagement.UserEntity).
              | Expected:
              |${_infoUsers}
              | Found:
              |${_existingUsers}
              """.trimMargin())
        }
        // Must list the same 67 columns as the tasks DDL; adding a column in only one of the two
        // places breaks validation.
        val _columnsTasks: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // id is a TEXT key at position 1, so task ids come from the caller rather than from
        // SQLite.
        _columnsTasks.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("created", TableInfo.Column("created", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("updated", TableInfo.Column("updated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("updated2", TableInfo.Column("updated2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("due", TableInfo.Column("due", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("timeslot", TableInfo.Column("timeslot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("started", TableInfo.Column("started", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("closed", TableInfo.Column("closed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("status", TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("subject", TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("text", TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("data", TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("kind", TableInfo.Column("kind", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("todo", TableInfo.Column("todo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("take", TableInfo.Column("take", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("done", TableInfo.Column("done", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("sequence", TableInfo.Column("sequence", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("comments", TableInfo.Column("comments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("reason", TableInfo.Column("reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("taken", TableInfo.Column("taken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("address1", TableInfo.Column("address1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("address2", TableInfo.Column("address2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("timecount", TableInfo.Column("timecount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("timestarted", TableInfo.Column("timestarted", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("tracker", TableInfo.Column("tracker", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("docnum", TableInfo.Column("docnum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("route", TableInfo.Column("route", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("direction", TableInfo.Column("direction", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("numberplate", TableInfo.Column("numberplate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("company", TableInfo.Column("company", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("person", TableInfo.Column("person", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("phone", TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("mobile", TableInfo.Column("mobile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("city", TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("zipcode", TableInfo.Column("zipcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("county", TableInfo.Column("county", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("country", TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("pictures", TableInfo.Column("pictures", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("remarks", TableInfo.Column("remarks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("signature", TableInfo.Column("signature", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("lines", TableInfo.Column("lines", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("extralines", TableInfo.Column("extralines", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("additionaltime", TableInfo.Column("additionaltime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("type", TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("flag", TableInfo.Column("flag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("email", TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("signaturetime", TableInfo.Column("signaturetime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("locked", TableInfo.Column("locked", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("archived", TableInfo.Column("archived", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("latlng", TableInfo.Column("latlng", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("stoptype", TableInfo.Column("stoptype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("stopextratime", TableInfo.Column("stopextratime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("value", TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("freight", TableInfo.Column("freight", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("charges", TableInfo.Column("charges", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("user", TableInfo.Column("user", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("servicelevel", TableInfo.Column("servicelevel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // dirty, dirty2, dirty3 and signaturesent are the only tasks columns flagged not-null, one
        // for each NOT NULL INTEGER in the DDL.
        _columnsTasks.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("dirty2", TableInfo.Column("dirty2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("eta", TableInfo.Column("eta", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("orderfield", TableInfo.Column("orderfield", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("pictures2", TableInfo.Column("pictures2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("time", TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("loadpictures", TableInfo.Column("loadpictures", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("loadpictures2", TableInfo.Column("loadpictures2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("dirty3", TableInfo.Column("dirty3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("signaturesent", TableInfo.Column("signaturesent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // tasks declares no foreign keys or indices, so lookups by route or status have no index
        // to use.
        val _foreignKeysTasks: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesTasks: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoTasks: TableInfo = TableInfo("tasks", _columnsTasks, _foreignKeysTasks, _indicesTasks)
        val _existingTasks: TableInfo = read(connection, "tasks")
        // Reached only if users already matched; a tasks mismatch stops validation here, before
        // routes is checked.
        if (!_infoTasks.equals(_existingTasks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |tasks(databaseHelper.tasksManagement.TaskEntity).
              | Expected:
              |${_infoTasks}
              | Found:
              |${_existingTasks}
              """.trimMargin())
        }
        // The 21 routes columns must match the routes DDL one for one, in name, type and
        // nullability.
        val _columnsRoutes: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsRoutes.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("direction", TableInfo.Column("direction", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("numberplate", TableInfo.Column("numberplate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("device", TableInfo.Column("device", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("driver", TableInfo.Column("driver", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("driver2", TableInfo.Column("driver2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("status", TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("status2", TableInfo.Column("status2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("statusclock", TableInfo.Column("statusclock", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("updated", TableInfo.Column("updated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("updated2", TableInfo.Column("updated2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("start", TableInfo.Column("start", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("stop", TableInfo.Column("stop", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("pin", TableInfo.Column("pin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("pin2", TableInfo.Column("pin2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("startsurvey", TableInfo.Column("startsurvey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("stopsurvey", TableInfo.Column("stopsurvey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("mileage", TableInfo.Column("mileage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("tasks", TableInfo.Column("tasks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoutes.put("archived", TableInfo.Column("archived", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // dirty is the only required routes column besides the id key.
        _columnsRoutes.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRoutes: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesRoutes: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoRoutes: TableInfo = TableInfo("routes", _columnsRoutes, _foreignKeysRoutes, _indicesRoutes)
        val _existingRoutes: TableInfo = read(connection, "routes")
        // A mismatch in routes is reported with its entity class RouteEntity, so the message
        // points to the Kotlin type that has to agree.
        if (!_infoRoutes.equals(_existingRoutes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |routes(databaseHelper.routesManagement.RouteEntity).
              | Expected:
              |${_infoRoutes}
              | Found:
              |${_existingRoutes}
              """.trimMargin())
        }
        // settings has three columns, with code as its key rather than an id column.
        val _columnsSettings: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // code is not-null with key position 1, matching PRIMARY KEY(`code`) in the settings DDL.
        _columnsSettings.put("code", TableInfo.Column("code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSettings.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSettings.put("value", TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSettings: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesSettings: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoSettings: TableInfo = TableInfo("settings", _columnsSettings, _foreignKeysSettings, _indicesSettings)
        val _existingSettings: TableInfo = read(connection, "settings")
        // A mismatch here ends validation before lines and route_events are read.
        if (!_infoSettings.equals(_existingSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |settings(databaseHelper.settingsManagement.SettingEntity).
              | Expected:
              |${_infoSettings}
              | Found:
              |${_existingSettings}
              """.trimMargin())
        }
        // The 20 lines columns must match the lines DDL, including the NOT NULL dirty column at
        // the end.
        val _columnsLines: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // Unlike the TEXT ids of users, tasks and routes, this id is INTEGER. The AUTOINCREMENT
        // keyword is not part of the column description, so only name, type, nullability and key
        // position are compared.
        _columnsLines.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("task", TableInfo.Column("task", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("line", TableInfo.Column("line", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("updated", TableInfo.Column("updated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("updated2", TableInfo.Column("updated2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("status", TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("code", TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("barcode", TableInfo.Column("barcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("type", TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("quantity", TableInfo.Column("quantity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("scanned", TableInfo.Column("scanned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("volume", TableInfo.Column("volume", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("plannedtime", TableInfo.Column("plannedtime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("time", TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("manualscanreason", TableInfo.Column("manualscanreason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("archived", TableInfo.Column("archived", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("extra", TableInfo.Column("extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("scantype", TableInfo.Column("scantype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLines.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLines: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesLines: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoLines: TableInfo = TableInfo("lines", _columnsLines, _foreignKeysLines, _indicesLines)
        val _existingLines: TableInfo = read(connection, "lines")
        // A lines mismatch is reported against LineEntity, and route_events is then not checked.
        if (!_infoLines.equals(_existingLines)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |lines(databaseHelper.linesManagement.LineEntity).
              | Expected:
              |${_infoLines}
              | Found:
              |${_existingLines}
              """.trimMargin())
        }
        // route_events has 13 columns, again with an INTEGER id at key position 1 and a required
        // dirty flag.
        val _columnsRouteEvents: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsRouteEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRouteEvents.put("line", TableInfo.Column("line", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRouteEvents.put("type", TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRouteEvents.put("route", TableInfo.Column("route", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRouteEvents.put("date", TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRouteEvents.put("comments", TableInfo.Column("comments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRouteEvents.put("mileage", TableInfo.Column("mileage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRouteEvents.put("survey", TableInfo.Column("survey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRouteEvents.put("time", TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRouteEvents.put("cost", TableInfo.Column("cost", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRouteEvents.put("extratime", TableInfo.Column("extratime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRouteEvents.put("task", TableInfo.Column("task", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRouteEvents.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRouteEvents: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesRouteEvents: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoRouteEvents: TableInfo = TableInfo("route_events", _columnsRouteEvents, _foreignKeysRouteEvents, _indicesRouteEvents)
        val _existingRouteEvents: TableInfo = read(connection, "route_events")
        // This is the last table check; a mismatch here still fails the whole open.
        if (!_infoRouteEvents.equals(_existingRouteEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |route_events(databaseHelper.routeEventsManagement.RouteEventEntity).
              | Expected:
              |${_infoRouteEvents}
              | Found:
              |${_existingRouteEvents}
              """.trimMargin())
        }
        // Reached only when all six tables matched, so the open can go ahead without an error
        // message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    // Room keeps this delegate and calls its hooks in the order described in the overview.
    return _openDelegate
  }

  /**
   * Builds the tracker that onOpen starts and that watches writes to the listed tables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // The shadow-table map stays empty, so each change is reported under the real table's own
    // name.
    val _shadowTablesMap: MutableMap<String, String> = LinkedHashMap()
    // No views are declared, so no view has to be refreshed when its base tables change.
    val _viewTables: MutableMap<String, MutableSet<String>> = LinkedHashMap()
    // Lists the same six tables the delegate creates; a table left out here would change without
    // its observers being told.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "users", "tasks", "routes", "settings", "lines", "route_events")
  }

  /**
   * Deletes the rows in all six tables but keeps the tables themselves and the room_master_table
   * row.
   */
  public override fun clearAllTables() {
    // Passes false for the foreign-key handling flag, which fits the empty foreign-key sets used
    // in validation.
    super.performClear(false, "users", "tasks", "routes", "settings", "lines", "route_events")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs, so Room can check
   * at build time that they were supplied.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = LinkedHashMap()
    // Each list comes from the DAO implementation's own getRequiredConverters, so a converter
    // change belongs in that DAO, not here.
    _typeConvertersMap.put(UserDao::class, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RouteDao::class, RouteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TaskDao::class, TaskDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SettingsDao::class, SettingsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LineDao::class, LineDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RouteEventDao::class, RouteEventDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so the set is returned empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = LinkedHashSet()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns no migrations from here; the list is empty whatever specs are passed in.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = ArrayList()
    return _autoMigrations
  }

  /**
   * Each accessor reads its lazy holder, so the first call builds the DAO and later calls return
   * the same one.
   */
  public override fun userDao(): UserDao = _userDao.value

  public override fun routeDao(): RouteDao = _routeDao.value

  public override fun taskDao(): TaskDao = _taskDao.value

  /**
   * The settings DAO is reached through settingDao(), singular, although its type and field use
   * the plural Settings.
   */
  public override fun settingDao(): SettingsDao = _settingsDao.value

  public override fun lineDao(): LineDao = _lineDao.value

  /**
   * Like the other five accessors, this one never builds a second instance for the same database
   * object.
   */
  public override fun routeEventDao(): RouteEventDao = _routeEventDao.value
}
