/*
 * Logs the current downloaded and failed template counts from the two shared counters under the
 * ZPL_TEMPLATE tag.
 */
package com.albelor.isapdriver.activities

import com.example.isapscanner.utils.AppConstants
import kotlin.jvm.internal.Ref

internal fun logZplTemplateCounts(downloaded: Ref.IntRef, failed: Ref.IntRef) {
    AppConstants.logD("ZPL_TEMPLATE", "Templates: ${downloaded.element} downloaded, ${failed.element} failed")
}
