/*
 * Converts whole dp to pixels through DensityUtils, rounding to nearest.
 */
package dimens

import android.content.Context
import utils.DensityUtils

fun dpToPx(context: Context, dp: Int): Int = DensityUtils.dp2px(context, dp.toFloat())
