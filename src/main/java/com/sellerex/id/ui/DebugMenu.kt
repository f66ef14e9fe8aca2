package com.sellerex.id.ui

import android.view.KeyEvent
import android.view.MotionEvent

// No-op.
fun MainActivity.doDispatchTouchEvent(ev: MotionEvent?) {
}

// No-op.
fun MainActivity.doOnKeyUp(keyCode: Int, event: KeyEvent?) {
}
