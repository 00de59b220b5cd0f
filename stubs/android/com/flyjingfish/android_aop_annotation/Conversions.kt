// Stand-in for the AndroidAOP runtime's argument conversions: hands a String argument back as a String.
package com.flyjingfish.android_aop_annotation

object Conversions {
    @JvmStatic
    fun stringValue(o: Any?): String? = o as String?
}
