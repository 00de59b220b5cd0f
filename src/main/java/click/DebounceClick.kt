/*
 * Exposes extension.click as View.onDebounceClick, passing the block through unchanged.
 */
package click

import android.view.View
import extension.click

fun View.onDebounceClick(block: (View) -> Unit) = click(block)
