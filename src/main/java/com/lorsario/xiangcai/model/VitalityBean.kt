package com.lorsario.xiangcai.model

/**
 * 活跃度说明
 */
data class VitalityBean(var title: String?, var content: String?)
