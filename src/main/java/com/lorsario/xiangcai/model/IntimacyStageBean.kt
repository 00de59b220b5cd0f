package com.lorsario.xiangcai.model

/**
 * 角色亲密度阶段
 */
data class IntimacyStageBean(var intimacy: Int, var remainTime: Long, var stage: Int, var stageName: String?)
