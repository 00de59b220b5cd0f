/*
 * Server version info, with a check that compares the server version against the installed version
 * name segment by segment.
 */
package com.lorsario.xiangcai.model

import com.jjaa.base.BaseApp
import com.lorsario.xiangcai.utils.AppInfoHelper

/**
 * 版本信息，forcedupdate 1 强制更新
 */
data class VersionData(var ver: String, var download: String, var forcedupdate: Int) {

    /** 服务端版本比当前版本新时显示更新，逐段按数字比较："1.3.10" > "1.3.9" */
    fun needUpdateShow(auto: Boolean): Boolean {
        val app = AppInfoHelper.getVersionName(BaseApp.context).split(".")
        val server = ver.split(".")
        for (i in 0 until maxOf(app.size, server.size)) {
            // Missing or non-numeric segments count as 0, so "1.3" equals "1.3.0" and the check
            // returns false.
            val a = app.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val s = server.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (a != s) return s > a
        }
        return false
    }
}
