// Stand-in for libpag's PAGImageView (a native animation renderer). It draws nothing: play() reports the start
// and, for a finite repeat count, the end after 1 s per repeat (there is no composition to time).
package org.libpag

import android.content.Context
import android.util.AttributeSet
import android.view.View

class PAGImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface PAGImageViewListener {
        fun onAnimationStart(pagImageView: PAGImageView)
        fun onAnimationEnd(pagImageView: PAGImageView)
        fun onAnimationCancel(pagImageView: PAGImageView)
        fun onAnimationRepeat(pagImageView: PAGImageView)
        fun onAnimationUpdate(pagImageView: PAGImageView)
    }

    private val listeners = ArrayList<PAGImageViewListener>()
    private var repeatCount = 0
    private val end = Runnable { ArrayList(listeners).forEach { it.onAnimationEnd(this) } }

    fun setPath(path: String?): Boolean = true

    fun setRepeatCount(count: Int) {
        repeatCount = count
    }

    fun play() {
        removeCallbacks(end)
        ArrayList(listeners).forEach { it.onAnimationStart(this) }
        if (repeatCount > 0) postDelayed(end, 1000L * repeatCount)
    }

    fun pause() {
        removeCallbacks(end)
    }

    fun addListener(listener: PAGImageViewListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PAGImageViewListener) {
        listeners.remove(listener)
    }

    fun setCacheAllFramesInMemory(cache: Boolean) {}

    fun setScaleMode(mode: Int) {}
}
