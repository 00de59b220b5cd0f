package com.lorsario.xiangcai.aop.annotations

/** A call within [value] ms of the last accepted call of the same method on the same object is dropped. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class SingleClick(val value: Long = 500)
