/*
 * Sorts files by name alone, case-sensitively; parent directories are ignored.
 */
package com.albelor.isapdriver.activities

import java.io.File

internal class TaskPicturesNameComparator : Comparator<File> {
    override fun compare(first: File, second: File): Int {
        return compareValues(first.name, second.name)
    }
}
