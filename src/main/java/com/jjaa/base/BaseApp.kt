/*
 * Application that stores itself as the global context and then sets up the utility, routing and
 * AOP libraries. context is assigned first because ApiConfig and other singletons read
 * BaseApp.context.
 */
package com.jjaa.base

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.Utils
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint
import com.lorsario.xiangcai.aop.SingleClickCut
import com.lorsario.xiangcai.aop.annotations.SingleClick
import com.lorsario.xiangcai.utils.ARouterUtils
import env.BuildConfigHelper

class BaseApp : Application() {
    companion object {
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        Utils.init(this)
        // openDebug runs before ARouter.init so that debug mode covers the initialisation.
        if (BuildConfigHelper.isDebug()) ARouter.openDebug()
        // Routes must be in place before init, or ARouter's own services are missing.
        ARouterUtils.registerRoutes()
        ARouter.init(this)
        // Connects methods annotated with @SingleClick to the interval check in SingleClickCut.
        AndroidAopJoinPoint.registerCut(SingleClick::class.java, SingleClickCut)
    }
}
