/*
 * Re-exports the debounced click and adds a LiveData observer that skips null values.
 */
package extensions

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import extension.click as debounceClick

fun <T : View> T.click(block: (T) -> Unit) = debounceClick(block)

fun <T> LiveData<T>.observeNonNull(owner: LifecycleOwner, block: (T) -> Unit) {
    observe(owner) { if (it != null) block(it) }
}
