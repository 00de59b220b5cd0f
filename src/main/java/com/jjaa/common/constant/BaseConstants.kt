/*
 * Ranking page URL, rebuilt on each read from the current API host followed by "ranking".
 */
package com.jjaa.common.constant

import com.jjaa.common.net.BaseUrlConstants

object BaseConstants {
    val RANKING: String
        get() = BaseUrlConstants.getHost(1) + "ranking"
}
