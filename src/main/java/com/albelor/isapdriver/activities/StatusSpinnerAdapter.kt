package com.albelor.isapdriver.activities

import android.content.Context
import android.widget.ArrayAdapter
import com.albelor.isapdriver.R

/** The reason spinner of the close screen: one reason text a row. */
class StatusSpinnerAdapter(context: Context, reasons: List<String>) :
    ArrayAdapter<String>(context, R.layout.item_spinner_selected, reasons) {
    init {
        setDropDownViewResource(R.layout.item_spinner_dropdown)
    }
}
