// Stand-in for com.budiyev.android.codescanner: the view that shows the camera preview. Here it
// is a plain dark frame that a layout can hold.
package com.budiyev.android.codescanner

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

class CodeScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    init {
        setBackgroundColor(Color.DKGRAY)
    }
}
