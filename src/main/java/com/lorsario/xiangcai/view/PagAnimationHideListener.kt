/*
 * Listener that shows the given PAG view while its animation plays and hides it once the animation
 * ends, while cancel, repeat and update leave visibility unchanged.
 */
package com.lorsario.xiangcai.view

import android.view.View
import org.libpag.PAGImageView

class PagAnimationHideListener(
    private val pagView: PAGImageView
) : PAGImageView.PAGImageViewListener {
    override fun onAnimationStart(pagImageView: PAGImageView) {
        pagView.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(pagImageView: PAGImageView) {
        pagView.visibility = View.GONE
        // After ending, it unregisters from pagView, so it reacts to a single playback there.
        pagView.removeListener(this)
    }

    override fun onAnimationCancel(pagImageView: PAGImageView) {
    }

    override fun onAnimationRepeat(pagImageView: PAGImageView) {
    }

    override fun onAnimationUpdate(pagImageView: PAGImageView) {
    }
}
