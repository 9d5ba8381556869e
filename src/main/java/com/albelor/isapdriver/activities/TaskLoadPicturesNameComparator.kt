/*
 * Orders files by name using case-sensitive lexicographic String comparison.
 */
package com.albelor.isapdriver.activities

import java.io.File

internal class TaskLoadPicturesNameComparator : Comparator<File> {
    override fun compare(first: File, second: File): Int {
        return compareValues(first.name, second.name)
    }
}
