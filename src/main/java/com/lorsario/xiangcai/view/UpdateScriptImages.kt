/*
 * After a 20 ms pause, loads the script's small image into the thumbnail and picks a background:
 * the user's own image when given, otherwise the script's image.
 */
package com.lorsario.xiangcai.view

import com.lorsario.xiangcai.exts.loadUrl
import imageloader.ImageLoader
import imageloader.loadImage
import kotlinx.coroutines.delay

suspend fun updateScriptImages(
    activity: ScriptTalkActivity,
    userBg: String?
) {
    delay(20)
    // A null or empty userBg falls back to the script's img_url, and both branches load the same
    // thumbnail.
    if (userBg.isNullOrEmpty()) {
        ImageLoader.with(activity.binding.ivScriptThumb)
            .loadUrl(activity, activity.script?.smallUrl)
            .into(activity.binding.ivScriptThumb)
        activity.binding.ivScriptBg.loadImage(
            activity,
            activity.script?.img_url ?: ""
        )
    } else {
        ImageLoader.with(activity.binding.ivScriptThumb)
            .loadUrl(activity, activity.script?.smallUrl)
            .into(activity.binding.ivScriptThumb)
        activity.binding.ivScriptBg.loadImage(
            activity,
            userBg
        )
    }
}
