/*
 * Activity opened through its route that shows the intent's url extra full-screen in a WebView,
 * with the titleString extra as the window title.
 */
package com.jjaa.common.web

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.android.arouter.facade.annotation.Route
import com.jjaa.common.constant.RouterConstants

@Route(path = RouterConstants.ROUTER_ACTIVITY_WEB_VIEW)
class WebViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("titleString")
        val webView = WebView(this)
        // Setting a WebViewClient keeps followed links loading inside this WebView.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
