/*
 * Small helpers for views, images and Glide, plus lifecycle-bound observation of UserManager's
 * user info. The image helpers compute a matrix from the view's width, so they depend on layout
 * having run.
 */
package com.lorsario.xiangcai.exts

import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.lorsario.xiangcai.model.UserInfo
import helper.UserManager

/** The send view is dimmed while the input is empty; it stays clickable, so an empty send gets its toast. */
fun EditText.bindSendButton(send: View) {
    // Sets the starting alpha, since doAfterTextChanged fires only on later edits.
    send.alpha = if (text.isNullOrEmpty()) 0.5f else 1f
    doAfterTextChanged { send.alpha = if (it.isNullOrEmpty()) 0.5f else 1f }
}

fun View.fadeIn() {
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(250L).start()
}

fun View.fadeOut(duration: Long) {
    // Visibility becomes GONE only when the animation ends.
    animate().alpha(0f).setDuration(duration).withEndAction { visibility = View.GONE }.start()
}

fun RecyclerView.scrollToLast() {
    val count = adapter?.itemCount ?: 0
    // An empty or missing adapter leaves the scroll position unchanged.
    if (count > 0) scrollToPosition(count - 1)
}

/** Scales the drawable to the view's width and aligns its top with the view's top. */
fun ImageView.setTopCropMatrix() {
    val d = drawable ?: return
    // Before layout the width is 0, so nothing changes until the listener in setupAutoTopCrop
    // calls again.
    if (width == 0 || d.intrinsicWidth <= 0) return
    // For example, a 1080 px view with a 540 px drawable gives scale 2, so the image fills the
    // width and any extra height is cut off at the bottom.
    val scale = width.toFloat() / d.intrinsicWidth
    scaleType = ImageView.ScaleType.MATRIX
    imageMatrix = Matrix().apply { setScale(scale, scale) }
}

fun ImageView.setupAutoTopCrop() {
    setTopCropMatrix()
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> setTopCropMatrix() }
}

fun LifecycleOwner.userInfoFlow(block: (UserInfo?) -> Unit) = collectUserInfo(this, block)

fun LifecycleOwner.observeUserInfo(block: (UserInfo?) -> Unit) = collectUserInfo(this, block)

fun collectUserInfo(owner: LifecycleOwner, block: (UserInfo?) -> Unit) {
    UserManager.instance.userInfo.observe(owner) { block(it) }
}

fun RequestManager.loadUrl(context: Context, url: String?): RequestBuilder<Drawable> = load(url)
