/*
 * Shows a meeting's web page in an X5 WebView. onCreate reads the meeting id from the intent.
 * initView then configures the WebView, parses the stored login record with Gson and loads the
 * page with the meeting id and token in the query string. Links followed in the page load in the
 * same WebView, and the back key walks the WebView history before it closes the activity.
 */
package com.weldanex.link

import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.weldanex.link.bean.LoginResponse
import com.weldanex.link.utils.KVUtils
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

open class DicomPreview : AppCompatActivity() {
    private lateinit var x5WebView: WebView
    private lateinit var meetingId: String
    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = resources.configuration.orientation
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dicom_preview)
        // The non-null assertion throws if the activity is started without a meeting_id extra.
        meetingId = intent.getStringExtra("meeting_id")!!
        initView()
    }

    private fun initView() {
        x5WebView = this.findViewById(R.id.wv_dicom)!!
        val webSetting = x5WebView.settings
        webSetting.allowFileAccess = true
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS // 自适应屏幕
        webSetting.setSupportZoom(true)
        webSetting.builtInZoomControls = true
        webSetting.useWideViewPort = true // 扩大比例的缩放
        webSetting.setSupportMultipleWindows(false)
        webSetting.setAppCacheEnabled(true)
        webSetting.domStorageEnabled = true
        webSetting.javaScriptEnabled = true
        webSetting.setGeolocationEnabled(true)
        webSetting.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        val appCachePath = getDir("appcache", MODE_PRIVATE).getPath()
        webSetting.setAppCachePath(appCachePath)
        webSetting.setDatabasePath(getDir("databases", MODE_PRIVATE).path)
        webSetting.setGeolocationDatabasePath(
            getDir(
                "geolocation",
                MODE_PRIVATE
            ).path
        )
        webSetting.pluginState = WebSettings.PluginState.ON_DEMAND

        // These settings go through the settings object a second time and repeat the zoom options
        // set above; the user agent is replaced by a fixed string.
        x5WebView.settings.userAgentString = "android"
        x5WebView.settings.setSupportZoom(true)
        x5WebView.settings.builtInZoomControls = true
        x5WebView.settings.displayZoomControls = true
        x5WebView.settings.blockNetworkImage = false
        x5WebView.settings.loadsImagesAutomatically = true
        x5WebView.settings.defaultTextEncodingName = "utf-8"
        // The token is read from the login record saved as JSON under Constraint.loginBeanKey, so
        // a user must have logged in before this activity opens.
        val loginBeanJson = KVUtils.get().getString(Constraint.loginBeanKey, "")
        val loginBean: LoginResponse = Gson().fromJson(loginBeanJson, LoginResponse::class.java)
        // The id and token are concatenated without URL encoding; meeting id 42 gives a URL ending
        // in dicom?id=42&token= followed by the token.
        x5WebView.loadUrl(
            "https://web.meeting.example/dicom?id=" +
                    meetingId + "&token=" + loginBean.data.token
        )
        // Loading the URL here and returning true keeps every link navigation inside this WebView
        // instead of handing it to another app.
        x5WebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                x5WebView.loadUrl(url);
                return true;
            }
        }
        // The cookie sync manager must be created before getInstance can be called on it.
        CookieSyncManager.createInstance(this)
        CookieSyncManager.getInstance().sync()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onBackPressed() {
        if (x5WebView.canGoBack()) {
            val curUrl: String = x5WebView.getUrl().toString()
            // goBack is asynchronous, so the URL is not read after it: the entry before this one is
            // read from the history, and where it is the same page it is stepped over too.
            val history = x5WebView.copyBackForwardList()
            // The index check guarantees that stepping back two entries stays in range. For
            // example, at index 3 with entry 2 holding the same URL, the WebView jumps to entry 1;
            // at index 1 it only goes back one.
            if (history.currentIndex > 1 && history.getItemAtIndex(history.currentIndex - 1).url.equals(curUrl)) {
                x5WebView.goBackOrForward(-2)
            } else {
                x5WebView.goBack()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The keep-screen-on flag is cleared as the activity is destroyed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
