package com.lorsario.xiangcai.model

/**
 * 剧本喜欢状态变化
 */
data class ScripLikeBean(var scriptId: String?, var isLike: Boolean)
