/*
 * Checks the @SingleClick(300) aspect on a hand-built join point. Target's tap runs the join
 * point, whose invoke method counts calls, so the count shows which taps the aspect let through.
 * Taps at 0 and 299 ms give one call, and a tap at 300 ms counts again.
 */
package com.lorsario.xiangcai.aop

import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint
import com.flyjingfish.android_aop_annotation.utils.InvokeMethod
import com.lorsario.xiangcai.AppTest
import com.lorsario.xiangcai.aop.annotations.SingleClick
import org.junit.Assert.assertEquals
import org.junit.Test

class SingleClickTest : AppTest() {

    /** Woven the way the app's @SingleClick methods are (see ScriptTalkActivity.sendMsg). */
    class Target {
        var calls = 0
        private val joinPoint = AndroidAopJoinPoint("Invoke", Target::class.java, "tap", "tap\$\$AndroidAOP", false, this).apply {
            setArgClasses(emptyArray())
            setInvokeMethod(InvokeMethod { obj, _ -> (obj as Target).calls++ }, false)
        }

        @SingleClick(300)
        fun tap() {
            joinPoint.joinPointExecute(emptyArray(), null)
        }
    }

    @Test
    fun callWithinIntervalIsDropped() {
        val target = Target()
        target.tap()
        idle(299)
        target.tap()
        assertEquals(1, target.calls)
        idle(1)
        target.tap()
        assertEquals(2, target.calls)
    }
}
