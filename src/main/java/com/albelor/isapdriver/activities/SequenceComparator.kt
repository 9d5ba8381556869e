package com.albelor.isapdriver.activities

import databaseHelper.tasksManagement.TaskEntity

/**
 * Sorts tasks by ascending stop number, so 2 comes before 10; a null or non-numeric sequence
 * sorts first, and equal sequences compare as 0.
 */
internal class SequenceComparator : Comparator<TaskEntity> {
    override fun compare(a: TaskEntity, b: TaskEntity): Int = compareValues(a.sequence?.toIntOrNull(), b.sequence?.toIntOrNull())
}
