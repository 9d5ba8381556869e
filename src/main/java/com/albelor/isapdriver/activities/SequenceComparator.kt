package com.albelor.isapdriver.activities

import databaseHelper.tasksManagement.TaskEntity

/**
 * Sorts tasks by ascending sequence; equal sequences compare as 0.
 */
internal class SequenceComparator : Comparator<TaskEntity> {
    override fun compare(a: TaskEntity, b: TaskEntity): Int = compareValues(a.sequence, b.sequence)
}
