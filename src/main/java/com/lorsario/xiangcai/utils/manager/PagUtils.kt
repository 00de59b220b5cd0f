/*
 * Plays, or only loads, PAG animations from the app's assets in a PAGImageView. play sets the
 * file, the repeat count and an optional start listener before starting playback.
 */
package com.lorsario.xiangcai.utils.manager

import org.libpag.PAGImageView

object PagUtils {
    /** Plays [asset] [repeat] times (0 = endlessly); [onStart] runs when playback starts. */
    fun play(view: PAGImageView, asset: String, repeat: Int = 0, onStart: (() -> Unit)? = null) {
        view.setPath("assets://$asset")
        view.setRepeatCount(repeat)
        if (onStart != null) {
            // A listener is added only when onStart is given, and its other callbacks do nothing.
            view.addListener(object : PAGImageView.PAGImageViewListener {
                override fun onAnimationStart(pagImageView: PAGImageView) = onStart()
                override fun onAnimationEnd(pagImageView: PAGImageView) {}
                override fun onAnimationCancel(pagImageView: PAGImageView) {}
                override fun onAnimationRepeat(pagImageView: PAGImageView) {}
                override fun onAnimationUpdate(pagImageView: PAGImageView) {}
            })
        }
        view.play()
    }

    fun load(view: PAGImageView, asset: String) {
        view.setPath("assets://$asset")
    }
}
