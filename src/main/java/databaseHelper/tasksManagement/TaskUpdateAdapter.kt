/*
 * Writes a task entity's current values over its existing row in the tasks table. createQuery
 * supplies one UPDATE with 67 SET placeholders and a final WHERE placeholder, and bind fills all
 * 68 positions from a TaskEntity in that same order. Room's update adapter base prepares the
 * statement from createQuery and then calls bind with each entity before running it. The SQL text
 * and the bind indices must therefore change together: adding, dropping or moving a column shifts
 * every later index. Nullable text fields become TEXT or NULL, and the four Boolean flags become 0
 * or 1.
 */
package databaseHelper.tasksManagement

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement


/**
 * Holds no state of its own, so one instance can serve any number of updates; everything it writes
 * comes from the entity passed to bind.
 */
class TaskUpdateAdapter :
    EntityDeleteOrUpdateAdapter<TaskEntity>() {
  /**
   * UPDATE OR ABORT means a constraint failure stops only this statement and undoes its own
   * changes, leaving earlier work in an open transaction in place. Backticks quote every name so
   * that none is parsed as an SQL keyword. An id that matches no row changes zero rows rather than
   * raising an error.
   */
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `tasks` SET `id` = ?,`created` = ?,`updated` = ?,`updated2` = ?,`due` = ?,`timeslot` = ?,`started` = ?,`closed` = ?,`status` = ?,`subject` = ?,`text` = ?,`data` = ?,`kind` = ?,`todo` = ?,`take` = ?,`done` = ?,`sequence` = ?,`comments` = ?,`reason` = ?,`taken` = ?,`address1` = ?,`address2` = ?,`timecount` = ?,`timestarted` = ?,`tracker` = ?,`docnum` = ?,`route` = ?,`direction` = ?,`numberplate` = ?,`company` = ?,`person` = ?,`phone` = ?,`mobile` = ?,`city` = ?,`zipcode` = ?,`county` = ?,`country` = ?,`pictures` = ?,`remarks` = ?,`signature` = ?,`lines` = ?,`extralines` = ?,`additionaltime` = ?,`type` = ?,`flag` = ?,`email` = ?,`signaturetime` = ?,`locked` = ?,`archived` = ?,`latlng` = ?,`stoptype` = ?,`stopextratime` = ?,`value` = ?,`freight` = ?,`charges` = ?,`user` = ?,`servicelevel` = ?,`dirty` = ?,`dirty2` = ?,`eta` = ?,`orderfield` = ?,`pictures2` = ?,`time` = ?,`loadpictures` = ?,`loadpictures2` = ?,`dirty3` = ?,`signaturesent` = ? WHERE `id` = ?"

  /**
   * Parameter positions start at 1 and follow the column order in createQuery exactly: position 1
   * is id and 68 is the WHERE clause. A shift by one in either place would write each value into
   * its neighbour's column with no error, since almost every column is bound as text.
   */
  protected override fun bind(statement: SQLiteStatement, entity: TaskEntity) {
    // bindText takes a non-null String, so id has no null branch; an entity must carry its id for
    // the update to reach any row.
    statement.bindText(1, entity.id)
    // Each nullable field is read once into a local before the check, so the value tested and the
    // value bound come from the same read. A null becomes SQL NULL, not an empty string, so a
    // cleared field is stored as NULL.
    val _tmpCreated: String? = entity.created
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
    // The same null-or-text pattern repeats for every String field; address1 is the 21st name in
    // the SET list and so takes position 21.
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
   // pictures at 38 and pictures2 at 62 are distinct columns with distinct positions, as are
   // loadpictures and loadpictures2 further down; swapping any pair here would cross their
   // contents silently.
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
    // latlng is stored as one text value exactly as given; bind neither splits nor checks it.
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
    // SQLite has no boolean type, so dirty is written as an integer: true binds 1 and false binds
    // 0 at position 58. These Boolean fields cannot be null, so no NULL branch is needed.
    val _tmp: Int = if (entity.dirty) 1 else 0
    statement.bindLong(58, _tmp.toLong())
    val _tmp_1: Int = if (entity.dirty2) 1 else 0
    statement.bindLong(59, _tmp_1.toLong())
    // Text binding resumes at 60 after the two integer positions 58 and 59.
    val _tmpEta: String? = entity.eta
    if (_tmpEta == null) {
      statement.bindNull(60)
    } else {
      statement.bindText(60, _tmpEta)
    }
   val _tmpOrderfield: String? = entity.orderfield
    if (_tmpOrderfield == null) {
      statement.bindNull(61)
    } else {
      statement.bindText(61, _tmpOrderfield)
    }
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
    // dirty3 and signaturesent take 66 and 67, the last two SET positions, with the same 1-or-0
    // encoding as dirty and dirty2.
    val _tmp_2: Int = if (entity.dirty3) 1 else 0
    statement.bindLong(66, _tmp_2.toLong())
    val _tmp_3: Int = if (entity.signaturesent) 1 else 0
    statement.bindLong(67, _tmp_3.toLong())
    // Position 68 is the WHERE id. It gets the same value as position 1, so SET id = ? rewrites
    // the key with itself and the row matched is the one already holding this id; for example, an
    // entity with id "A7" updates only the row whose id is "A7".
    statement.bindText(68, entity.id)
  }
}
