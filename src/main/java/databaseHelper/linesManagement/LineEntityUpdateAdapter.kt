/*
 * Turns one LineEntity into an update of its lines row. Twenty SET placeholders take every
 * property in column order, and a twenty-first takes the id for the WHERE clause. Nullable text
 * properties become SQL NULL or text, and dirty becomes 1 or 0. The column list, the placeholder
 * numbers and the bind calls must change together.
 */
package databaseHelper.linesManagement

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement


/**
 * Writes every column of an existing lines row from a LineEntity, keyed by id.
 */
class LineEntityUpdateAdapter :
    EntityDeleteOrUpdateAdapter<LineEntity>() {
  /**
   * OR ABORT makes a constraint failure stop this statement and undo its own changes. A missing id
   * matches no row and writes nothing.
   */
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `lines` SET `id` = ?,`task` = ?,`line` = ?,`updated` = ?,`updated2` = ?,`status` = ?,`code` = ?,`barcode` = ?,`name` = ?,`type` = ?,`quantity` = ?,`scanned` = ?,`volume` = ?,`plannedtime` = ?,`time` = ?,`manualscanreason` = ?,`archived` = ?,`extra` = ?,`scantype` = ?,`dirty` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: LineEntity) {
    // id is written back onto itself, so the key never changes. For id 12, both index 1 and index
    // 21 get 12.
    statement.bindLong(1, entity.id.toLong())
    // From here each column takes the index one above the previous one, from task at 2 through
    // scantype at 19.
    val _tmpTask: String? = entity.task
    if (_tmpTask == null) {
      statement.bindNull(2)
    } else {
      statement.bindText(2, _tmpTask)
    }
    val _tmpLine: String? = entity.line
    if (_tmpLine == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpLine)
    }
    val _tmpUpdated: String? = entity.updated
    if (_tmpUpdated == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpUpdated)
    }
    val _tmpUpdated2: String? = entity.updated2
    if (_tmpUpdated2 == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpUpdated2)
    }
    val _tmpStatus: String? = entity.status
    if (_tmpStatus == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpStatus)
    }
    val _tmpCode: String? = entity.code
    if (_tmpCode == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpCode)
    }
    val _tmpBarcode: String? = entity.barcode
    if (_tmpBarcode == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpBarcode)
    }
    val _tmpName: String? = entity.name
    if (_tmpName == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpName)
    }
    val _tmpType: String? = entity.type
    if (_tmpType == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpType)
    }
    val _tmpQuantity: String? = entity.quantity
    if (_tmpQuantity == null) {
      statement.bindNull(11)
    } else {
      statement.bindText(11, _tmpQuantity)
    }
    val _tmpScanned: String? = entity.scanned
    if (_tmpScanned == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpScanned)
    }
    val _tmpVolume: String? = entity.volume
    if (_tmpVolume == null) {
      statement.bindNull(13)
    } else {
      statement.bindText(13, _tmpVolume)
    }
    val _tmpPlannedtime: String? = entity.plannedtime
    if (_tmpPlannedtime == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpPlannedtime)
    }
    val _tmpTime: String? = entity.time
    if (_tmpTime == null) {
      statement.bindNull(15)
    } else {
      statement.bindText(15, _tmpTime)
    }
    val _tmpManualscanreason: String? = entity.manualscanreason
    if (_tmpManualscanreason == null) {
      statement.bindNull(16)
    } else {
      statement.bindText(16, _tmpManualscanreason)
    }
    val _tmpArchived: String? = entity.archived
    if (_tmpArchived == null) {
      statement.bindNull(17)
    } else {
      statement.bindText(17, _tmpArchived)
    }
    val _tmpExtra: String? = entity.extra
    if (_tmpExtra == null) {
      statement.bindNull(18)
    } else {
      statement.bindText(18, _tmpExtra)
    }
    val _tmpScantype: String? = entity.scantype
    if (_tmpScantype == null) {
      statement.bindNull(19)
    } else {
      statement.bindText(19, _tmpScantype)
    }
    // Every update writes dirty from the entity, so a caller passing false clears a pending upload
    // flag.
    val _tmpDirty: Int = if (entity.dirty) 1 else 0
    statement.bindLong(20, _tmpDirty.toLong())
    // This last placeholder belongs to WHERE `id` = ?, not to the SET list.
    statement.bindLong(21, entity.id.toLong())
  }
}
