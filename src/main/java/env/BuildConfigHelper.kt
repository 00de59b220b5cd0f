/*
 * Reports whether the running app's manifest flags mark it debuggable.
 */
package env

import android.content.pm.ApplicationInfo
import com.jjaa.base.BaseApp

object BuildConfigHelper {
    fun isDebug(): Boolean = (BaseApp.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
