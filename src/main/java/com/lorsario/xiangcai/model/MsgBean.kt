package com.lorsario.xiangcai.model

/**
 * 聊天消息，role 0 用户，1 角色
 */
data class MsgBean(var id: String, var role: Int, var msg: String?, var intimacy: Int)
