package databaseHelper.routeEventsManagement

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table route_event. id 0 lets Room assign the key on insert. Every data column is nullable,
 * and dirty is the only mutable field.
 */
@Entity(tableName = "route_event")
data class RouteEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val line:String?,
    val type:String?,
    val route:String?,
    val date:String?,
    val comments:String?,
    val mileage:String?,
    val survey:String?,
    val time:String?,
    val cost:String?,
    val extratime:String?,
    val task:String? = null,
    @ColumnInfo(name = "dirty") var dirty: Boolean = false
    )
