// Stand-in for the AndroidAOP runtime's argument unboxer: hands the argument back with the type the caller expects.
package boxing

object Unboxer {
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> unbox(o: Any?): T = o as T
}
