/*
 * Injects launch arguments into a ScriptTalkActivity: the script id read from the intent extras as
 * a string and the script bean read as a parcelable extra.
 */
package com.lorsario.xiangcai.view

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.lorsario.xiangcai.model.ScriptBean

// ARouter 按 "目标类名$$ARouter$$Autowired" 查找注入器，类名不可更改
class `ScriptTalkActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null // SerializationService 是 ARouter 提供的序列化服务

    override fun inject(target: Any?) {
        // 使用 ARouter 导航到 SerializationService，获取序列化服务实例
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        // The cast throws if the target is not a ScriptTalkActivity.
        val substitute = target as ScriptTalkActivity
        // When the extras are missing or hold no scriptId, the activity keeps its current scriptId
        // value.
        substitute.scriptId = substitute.intent.extras?.getString("scriptId") ?: substitute.scriptId
        // 获取 Intent 中的额外数据并赋值给 script 属性
        substitute.script = substitute.intent.getParcelableExtra<ScriptBean>("scriptBean")
    }
}
