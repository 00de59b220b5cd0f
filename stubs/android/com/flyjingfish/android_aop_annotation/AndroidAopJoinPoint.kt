// Stand-in for the AndroidAOP runtime's join point, which the woven code calls. joinPointExecute() runs the registered
// cut of each annotation on the original method, innermost last, and then the invoker with the original body.
package com.flyjingfish.android_aop_annotation

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod

class AndroidAopJoinPoint(
    invokeClassName: String,
    private val targetClass: Class<*>,
    private val methodName: String,
    aopMethodName: String,
    isLambda: Boolean,
    private val target: Any?
) {
    /** What a cut sees of one call. */
    interface JoinPoint {
        val target: Any?
        val methodName: String
        fun proceed(): Any?
    }

    fun interface Cut {
        fun invoke(joinPoint: JoinPoint, annotation: Annotation): Any?
    }

    private var argClasses: Array<out Class<*>> = emptyArray()
    private var invoker: InvokeMethod? = null

    fun setCutMatchClassNames(names: Array<String>) {}

    fun setArgClasses(classes: Array<out Class<*>>) {
        argClasses = classes
    }

    fun setParamNames(names: Array<String>) {}

    fun setReturnClass(cls: Class<*>) {}

    fun setInvokeMethod(invoker: InvokeMethod, isSuspend: Boolean) {
        this.invoker = invoker
    }

    fun joinPointExecute(args: Array<Any?>, continuation: Any?): Any? {
        val annotations = targetClass.getDeclaredMethod(methodName, *argClasses).annotations
            .filter { cuts.containsKey(it.annotationClass.java) }
        fun call(i: Int): Any? {
            if (i == annotations.size) return invoker?.invoke(target, args)
            return cuts.getValue(annotations[i].annotationClass.java).invoke(object : JoinPoint {
                override val target = this@AndroidAopJoinPoint.target
                override val methodName = this@AndroidAopJoinPoint.methodName
                override fun proceed() = call(i + 1)
            }, annotations[i])
        }
        return call(0)
    }

    companion object {
        private val cuts = HashMap<Class<out Annotation>, Cut>()

        @JvmStatic
        fun registerCut(annotation: Class<out Annotation>, cut: Cut) {
            cuts[annotation] = cut
        }
    }
}
