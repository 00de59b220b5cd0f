package com.lorsario.xiangcai.model

/**
 * 用户在剧本中的人设
 */
data class ScriptUserInfoBean(var name: String?, var avatar: String?, var userBg: String?)
