/*
 * Reads the installed package's versionName, or "" when it is null.
 */
package com.lorsario.xiangcai.utils

import android.content.Context

object AppInfoHelper {
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
