/*
 * Sets a click listener that passes through the shared 500 ms debounce in extension.click.
 */
package ext

import android.view.View
import extension.click

fun View.singleClick(block: (View) -> Unit) = click(block)
