package com.albelor.isapdriver.activities

import androidx.appcompat.app.AlertDialog

/** Dismisses the dialog; the passed cause is ignored. */
internal class DismissOnError(private val dialog: AlertDialog) : (Throwable?) -> Unit {
    /**
     * A null cause dismisses too, so every call closes the dialog.
     */
    override fun invoke(throwable: Throwable?) {
        dialog.dismiss()
    }
}
