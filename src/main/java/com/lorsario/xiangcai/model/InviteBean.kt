package com.lorsario.xiangcai.model

/**
 * 已填写的邀请码
 */
data class InviteBean(var invite_code: String?)
