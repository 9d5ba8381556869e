package databaseHelper.linesManagement

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement


/**
 * Deletes the lines row with the entity's id; the other properties are not read.
 */
class LineEntityDeleteAdapter :
    EntityDeleteOrUpdateAdapter<LineEntity>() {
  protected override fun createQuery(): String =
      "DELETE FROM `lines` WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: LineEntity) {
    statement.bindLong(1, entity.id.toLong())
  }
}
