package com.lorsario.xiangcai.model

/**
 * 钱包入口列表对应的返回的实体类
 * is_show 是否显示首次充值大礼包入口。0不显示，1显示
 * over_time 关闭入口分钟 ，距离上次关闭到显示时需要的时间
 * phoneTime 入口关闭的时间
 */
data class EntryPackageBean(var is_show: Int,
                            var over_time: Int?, var phoneTime: Long?)
