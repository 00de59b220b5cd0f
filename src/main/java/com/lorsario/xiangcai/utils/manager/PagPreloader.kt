package com.lorsario.xiangcai.utils.manager

import android.content.Context

/** Remembers which animations were asked for ahead of time; the renderer loads them on play. */
object PagPreloader {
    private val preloaded = HashSet<String>()

    fun preload(context: Context, asset: String) {
        preloaded.add(asset)
    }
}
