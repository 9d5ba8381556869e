// Stand-in for com.budiyev.android.codescanner: the callbacks and modes the app sets.
package com.budiyev.android.codescanner

import com.google.zxing.Result

fun interface DecodeCallback {
    fun onDecoded(result: Result)
}

fun interface ErrorCallback {
    fun onError(error: Throwable)
}

enum class AutoFocusMode { SAFE }

enum class ScanMode { SINGLE }
