/*
 * Route path shared by the @Route annotation on WebViewActivity and by the callers that open it.
 */
package com.jjaa.common.constant

object RouterConstants {
    const val ROUTER_ACTIVITY_WEB_VIEW = "/common/WebViewActivity"
}
