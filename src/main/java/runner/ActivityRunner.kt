package runner

import android.app.Activity

object ActivityRunner {
    /** Runs the block only while the activity is alive. */
    fun run(activity: Activity, block: () -> Unit) {
        if (!activity.isFinishing && !activity.isDestroyed) block()
    }
}
