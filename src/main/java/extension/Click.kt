package extension

import android.os.SystemClock
import android.view.View

/** The one debounce rule of the app: a click within 500 ms of the last accepted one on this view is dropped. */
fun <T : View> T.click(block: (T) -> Unit) {
    var last: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        val prev = last
        if (prev == null || now - prev >= 500) {
            last = now
            block(this)
        }
    }
}
