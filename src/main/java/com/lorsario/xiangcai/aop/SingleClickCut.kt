/*
 * Drops repeated calls to @SingleClick methods by keeping, for each target object and method name,
 * the time of the last accepted call.
 */
package com.lorsario.xiangcai.aop

import android.os.SystemClock
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint
import com.lorsario.xiangcai.aop.annotations.SingleClick
import java.util.WeakHashMap

/** The cut of [SingleClick], registered with the AOP runtime by BaseApp. */
object SingleClickCut : AndroidAopJoinPoint.Cut {
    /**
     * Weak keys let targets such as activities be garbage-collected.
     */
    private val lastCalls = WeakHashMap<Any?, HashMap<String, Long>>()

    override fun invoke(joinPoint: AndroidAopJoinPoint.JoinPoint, annotation: Annotation): Any? {
        val now = SystemClock.elapsedRealtime()
        val calls = lastCalls.getOrPut(joinPoint.target) { HashMap() }
        val last = calls[joinPoint.methodName]
        // For example, with value 500, a last accepted call at 1000 ms and now at 1300 ms, 300 <
        // 500, so null is returned and the stored time stays 1000.
        if (last != null && now - last < (annotation as SingleClick).value) return null
        calls[joinPoint.methodName] = now
        return joinPoint.proceed()
    }
}
