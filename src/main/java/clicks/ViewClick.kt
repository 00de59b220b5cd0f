/*
 * Calls extension.click on the given view with block, for callers that have no receiver.
 */
package clicks

import android.view.View
import extension.click

fun setOnViewClick(view: View, block: (View) -> Unit) = view.click(block)
