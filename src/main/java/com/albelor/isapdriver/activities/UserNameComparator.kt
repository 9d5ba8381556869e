/*
 * Orders users by name without case, using Locale.ROOT so device language doesn't change the
 * order.
 */
package com.albelor.isapdriver.activities

import databaseHelper.userManagement.UserEntity
import java.util.Locale

class UserNameComparator : Comparator<UserEntity> {
    override fun compare(a: UserEntity, b: UserEntity): Int {
        // Null names compare as empty strings, so they sort first.
        val s1 = a.name?.lowercase(Locale.ROOT) ?: ""
        val s2 = b.name?.lowercase(Locale.ROOT) ?: ""
        return compareValues(s1, s2)
    }
}
