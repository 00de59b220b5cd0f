// Stand-in for the AndroidAOP runtime's invoker interface: calls the original method body on obj.
package com.flyjingfish.android_aop_annotation.utils;

public interface InvokeMethod {
    Object invoke(Object obj, Object[] args);
}
