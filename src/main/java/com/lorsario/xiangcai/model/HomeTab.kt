package com.lorsario.xiangcai.model

/**
 * 首页分类
 */
data class HomeTab(var id: Int, var name: String)
