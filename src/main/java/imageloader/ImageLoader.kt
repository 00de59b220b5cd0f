/*
 * Thin entry points to Glide: a request manager tied to a view, and loading a URL into an
 * ImageView.
 */
package imageloader

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

object ImageLoader {
    fun with(view: View): RequestManager = Glide.with(view)
}

fun ImageView.loadImage(context: Context, url: String?) {
    // The request is bound to the lifecycle of the context passed in, not of this view.
    Glide.with(context).load(url).into(this)
}
