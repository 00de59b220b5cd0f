/*
 * Stores one background URL per script id in the script_bg preferences file.
 */
package com.lorsario.xiangcai.utils.manager

import android.content.Context
import com.jjaa.base.BaseApp

/** The last background shown per script. */
object ScriptBgManager {
    private val prefs get() = BaseApp.context.getSharedPreferences("script_bg", Context.MODE_PRIVATE)

    fun saveBg(scriptId: String?, url: String?) {
        // apply saves asynchronously, but getBg sees the new value at once.
        prefs.edit().putString(scriptId, url).apply()
    }

    fun getBg(scriptId: String?): String? = prefs.getString(scriptId, null)
}
