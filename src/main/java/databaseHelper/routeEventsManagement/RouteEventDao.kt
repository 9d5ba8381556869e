/*
 * Room data access for the routeevents table: reads come back newest first by clock, inserts
 * replace on conflict, and a dirty flag marks rows still to be sent. Rows become dirty through
 * insertRouteEventDirty or the mark methods, and getDirtyRouteEvents and countDirtyRouteEvents
 * read them back. markRouteEventAsSent removes a row by id rather than clearing its flag.
 */
package databaseHelper.routeEventsManagement

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface RouteEventDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRouteEvent(event: RouteEventEntity)



    /**
     * Newest first by clock; gives an empty list, not null, when the route has no rows.
     */
    @Query("SELECT * FROM routeevents WHERE `route` = :routeId ORDER BY clock DESC")
    suspend fun getRouteEventsByRoute(routeId: String): List<RouteEventEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllRouteEvents(events: List<RouteEventEntity>)

    @Update
    suspend fun updateRouteEvent(event: RouteEventEntity)

    @Delete
    suspend fun deleteRouteEvent(event: RouteEventEntity)

    @Query("DELETE FROM routeevents")
    suspend fun deleteAllRouteEvents()

    @Query("SELECT * FROM routeevents ORDER BY clock DESC")
    suspend fun getAllRouteEvents(): List<RouteEventEntity>

    /**
     * The SQL fixes dirty at 1, so every row written here is pending; id and clock are not in the
     * column list, so the table itself supplies them.
     */
    @Query(
        "INSERT OR REPLACE INTO routeevents " +
                "(line, type, `route`, date, comments, mileage, survey, time, cost, extratime, task, dirty) " +
                "VALUES (:line, :type, :route, :date, :comments, :mileage, :survey, :time, :cost, :extratime, :task, 1)"
    )
    suspend fun insertRouteEventDirty(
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
        task: String?
    )

    @Query("SELECT * FROM routeevents WHERE dirty = 1")
    suspend fun getDirtyRouteEvents(): List<RouteEventEntity>

    /**
     * Deletes the row outright, so an event marked as sent is gone rather than kept with dirty
     * cleared.
     */
    @Query("DELETE FROM routeevents WHERE id = :id")
    suspend fun markRouteEventAsSent(id: Int)

    @Query("UPDATE routeevents SET dirty = 1 WHERE id = :id")
    suspend fun markRouteEventAsDirty(id: Int)

    @Query("SELECT COUNT(*) FROM routeevents WHERE dirty = 1")
    suspend fun countDirtyRouteEvents(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRouteEventReturningId(event: RouteEventEntity): Long

    /**
     * Gives null when the route has no rows; if several rows share the top clock value, SQLite may
     * return any one of them.
     */
    @Query("""
    SELECT * FROM routeevents
    WHERE `route` = :route
    ORDER BY clock DESC
    LIMIT 1
""")
    suspend fun getLastEventForRoute(route: String): RouteEventEntity?

    @Query("""
    UPDATE routeevents 
    SET dirty = 1 
    WHERE `route` = :routeId
""")
    suspend fun markRouteEventsDirtyByRoute(routeId: String)


}
