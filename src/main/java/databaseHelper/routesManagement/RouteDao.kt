package databaseHelper.routesManagement

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
interface RouteDao {

    /**
     * REPLACE overwrites the whole row with the same key, including its dirty flag.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllRoutes(routes: List<RouteEntity>)

    // add a single route
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRoute(route: RouteEntity)

    @Query("SELECT * FROM routes")
    suspend fun getAllRoutes(): List<RouteEntity>

    /**
     * "Active" means Open with no stop_time. If several match, LIMIT 1 returns one of them in no
     * set order.
     */
    @Query("SELECT * FROM routes WHERE drivername = :driverName AND status = 'Open' AND stop_time IS NULL LIMIT 1")
    suspend fun getActiveRouteByDriver(driverName: String): RouteEntity?

    @Query("SELECT * FROM routes WHERE drivername = :driverName ORDER BY start_time DESC LIMIT 1")
    suspend fun getRouteByDriver(driverName: String): RouteEntity?

    // look up one route by id
    @Query("SELECT * FROM routes WHERE id = :routeId")
    suspend fun getRouteById(routeId: String): RouteEntity?

    // write the synced routes, but skip those whose local copy still has unsent changes
    @Transaction
    suspend fun upsertSyncedRoutes(incoming: List<RouteEntity>): Int {
        // The read and the write run in one transaction, so the dirty check sees the same rows
        // that are then replaced.
        val existing = getAllRoutes().associateBy { it.id }
        // Routes with no local copy are written. Local copies with dirty set keep their unsent
        // changes and are skipped.
        val toWrite = incoming.filter { existing[it.id]?.dirty != true }
        insertAllRoutes(toWrite)
        // This is the number of routes written, which can be smaller than incoming.size.
        return toWrite.size
    }

    /**
     * Uses the same condition as getActiveRouteByDriver, so a result above 1 means that lookup
     * picks among several.
     */
    @Query("SELECT COUNT(*) FROM routes WHERE drivername = :driverName AND status = 'Open' AND stop_time IS NULL")
    suspend fun countOpenRoutesForDriver(driverName: String): Int

    @Query("SELECT COUNT(*) FROM routes WHERE drivername = :driverName")
    suspend fun countAllRoutesForDriver(driverName: String): Int

    // update route fields after start survey
    @Query("UPDATE routes SET status = :status, status_clock = :statusClock, start_time = :start, start_survey = :startSurvey, startMileage = :mileage, dirty = 1 WHERE id = :routeId")
    suspend fun updateRouteForStartSurvey(routeId: String, status: String, statusClock: String, start: String, startSurvey: String, mileage: String)

    // update route fields after stop survey
    @Query("UPDATE routes SET status = :status, status_clock = :statusClock, stop_time = :stop, stop_survey = :stopSurvey, stopMileage = :mileage, dirty = 1 WHERE id = :routeId")
    suspend fun updateRouteForStopSurvey(routeId: String, status: String, statusClock: String, stop: String, stopSurvey: String, mileage: String)

    /**
     * The survey updates and markRouteAsDirty set dirty. Only markRouteAsSent clears it.
     */
    @Query("SELECT * FROM routes WHERE dirty = 1")
    suspend fun getDirtyRoutes(): List<RouteEntity>

    // only the changed routes of one route
    @Query("SELECT * FROM routes WHERE dirty = 1 AND id = :routeId")
    suspend fun getDirtyRoutesForRoute(routeId: String): List<RouteEntity>

    // mark one route as sent after success
    @Query("UPDATE routes SET dirty = 0 WHERE id = :routeId")
    suspend fun markRouteAsSent(routeId: String)

    // mark one route as changed
    @Query("UPDATE routes SET dirty = 1 WHERE id = :routeId")
    suspend fun markRouteAsDirty(routeId: String)

    // how many routes are still waiting to be uploaded
    @Query("SELECT COUNT(*) FROM routes WHERE dirty = 1")
    suspend fun countDirtyRoutes(): Int

    /**
     * Writes every column from the entity matched by primary key, so dirty takes whatever value
     * the entity carries.
     */
    @Update
    suspend fun updateRoute(route: RouteEntity)

    // delete a single route
    @Delete
    suspend fun deleteRoute(route: RouteEntity)

    /**
     * Also removes routes whose changes are not yet sent.
     */
    @Query("DELETE FROM routes")
    suspend fun deleteAllRoutes()
}
