/*
 * Shows short toasts on the application context and converts dp to pixels, rounding to nearest.
 * For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
 */
package utils

import android.content.Context
import android.widget.Toast
import com.jjaa.base.BaseApp

object ToastUtils {
    fun show(msg: CharSequence?) = Toast.makeText(BaseApp.context, msg, Toast.LENGTH_SHORT).show()
}

object DensityUtils {
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
