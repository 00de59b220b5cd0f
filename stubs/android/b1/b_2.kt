// Stand-in for the AndroidAOP runtime's join point (b1.b_2 as the woven code calls it). d() runs the registered cut of
// each annotation on the original method, innermost last, and then the invoker with the original body.
package b1

import invoker.ObjectInvoker

class b_2(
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
    private var invoker: ObjectInvoker? = null

    fun setCutMatchClassNames(names: Array<String>) {}

    fun setArgClasses(classes: Array<out Class<*>>) {
        argClasses = classes
    }

    fun setParamNames(names: Array<String>) {}

    fun setReturnClass(cls: Class<*>) {}

    fun f(invoker: ObjectInvoker, isSuspend: Boolean) {
        this.invoker = invoker
    }

    fun d(args: Array<Any?>, continuation: Any?): Any? {
        val annotations = targetClass.getDeclaredMethod(methodName, *argClasses).annotations
            .filter { cuts.containsKey(it.annotationClass.java) }
        fun call(i: Int): Any? {
            if (i == annotations.size) return invoker?.invoke(target, args)
            return cuts.getValue(annotations[i].annotationClass.java).invoke(object : JoinPoint {
                override val target = this@b_2.target
                override val methodName = this@b_2.methodName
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
