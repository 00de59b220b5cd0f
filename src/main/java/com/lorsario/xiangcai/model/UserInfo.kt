package com.lorsario.xiangcai.model

/**
 * 用户信息
 */
data class UserInfo(var email: String?, var modelCode: String?, var modelName: String?)
