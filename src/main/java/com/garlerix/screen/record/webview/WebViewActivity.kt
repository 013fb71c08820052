/*
 * Hosts a WebView page whose URL and title arrive as intent extras made by buildIntent, which
 * appends app and device details as query parameters. onCreate configures the WebView and installs
 * clients for file choosing, new windows and link handling, then calls init, which loads the URL.
 * For URLs with the feedback prefix, init builds a guest identity (open id, nickname and avatar)
 * and posts it as form data. The identity is cached in GuestInfoHelper and SharePrefHelper so
 * later visits reuse it. mFilePathCallback is shared state: onShowFileChooser stores it, and
 * onActivityResult resolves and clears it.
 */
package com.garlerix.screen.record.webview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.utils.AppUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.global.api.GlobalSDK
import com.dream.era.global.api.manager.DependManager
import com.garlerix.screen.record.app.XBApplication
import com.garlerix.screen.record.utils.GuestInfoHelper
import com.garlerix.screen.record.utils.ScrUtils
import com.garlerix.screen.record.utils.UrlUtils
import com.garlerix.sound.record.R
import kotlin.random.Random

open class WebViewActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    private lateinit var titleView: TextView
    private lateinit var commonIssueView: TextView
    private lateinit var backView: ImageView
    /**
     * Filled from the intent in init; the local variable declared there shadows this field.
     */
    private var url: String? = null

    /**
     * Set while an image chooser opened from the page is outstanding; onActivityResult passes it
     * the picked URIs or null and then clears it.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        webView = findViewById(R.id.wv_container)
        titleView = findViewById(R.id.tv_title)
        commonIssueView = findViewById(R.id.tv_common_issue)
        backView = findViewById(R.id.iv_back)

        val webSettings: WebSettings = webView.settings
        //支持JavaScript
        webSettings.javaScriptEnabled = true
        //自动加载图片
        webSettings.loadsImagesAutomatically = true
        //支持viewport
        webSettings.useWideViewPort = true
        //设置将图片调整到适合webview的大小
        webSettings.loadWithOverviewMode = true
        //保存表单数据和密码
        webSettings.saveFormData = true
        webSettings.savePassword = true

        // 屏幕信息数组的第三项为 DPI
        val dispWH: IntArray? = ScrUtils.getScreenInfo()
        // Falls back to 0 when the screen info is missing or not three entries long, so no default
        // zoom is set. Only 120, 160 and 240 map to a zoom density; any other DPI, such as 480,
        // keeps the WebView default.
        val DisplayDPI: Int = if (dispWH != null && dispWH.size == 3) dispWH[2] else 0
        if (DisplayDPI == 120) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE)
        } else if (DisplayDPI == 160) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM)
        } else if (DisplayDPI == 240) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR)
        }

        //设置可以支持缩放
        webSettings.setSupportZoom(true)

        //设置支持多个窗口
        webSettings.setSupportMultipleWindows(true)

        //设置缓存模式
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        //开启DOM Storage功能
        webSettings.databaseEnabled = true
        webSettings.domStorageEnabled = true

        //允许文件访问
        webSettings.allowFileAccess = true
        //设置webview推荐使用的窗口，使html界面自适应屏幕
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.displayZoomControls = false

        //允许长按
        webView.isLongClickable = true
        webView.isScrollbarFadingEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.isDrawingCacheEnabled = true

        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView, filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // The callback is stored so onActivityResult can complete it; returning true tells
                // the WebView that the chooser is handled here.
                this@WebViewActivity.mFilePathCallback = filePathCallback
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                // Request code 128 is the one onActivityResult matches when it delivers the chosen
                // images.
                this@WebViewActivity.startActivityForResult(
                    Intent.createChooser(intent, "Image Chooser"),
                    128
                )
                return true
            }

            /**
             * window.open() 等打开新窗口时回调，新窗口内的链接交给新的 WebViewActivity 打开
             */
            override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                // This WebView never displays content itself: its client intercepts the navigation
                // and opens that URL in a new WebViewActivity built with buildIntent, titled with
                // R.string.call_service.
                val newWebView = WebView(view.context)
                newWebView.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        startActivity(buildIntent(this@WebViewActivity, url!!, UIUtils.getString(R.string.call_service)))
                        Logger.d("WebViewActivity", "内部链接跳转，使用新activity页面打开，url = $url")
                        return true
                    }
                }
                // Handing the new WebView over through the transport and sending resultMsg is what
                // makes the page's new window navigate inside it; returning true reports that a
                // window was created.
                val transport: WebView.WebViewTransport = resultMsg.obj as WebView.WebViewTransport
                transport.webView = newWebView
                resultMsg.sendToTarget() // 通知新的WebView 链接 load内容
                return true
            }
        }

        this.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                super.shouldOverrideUrlLoading(view, url)
                // Any URL that is not http or https, such as a tel: link, is offered to other
                // apps, and if none can open it the error is only logged. Returning true keeps the
                // WebView from trying to load such schemes itself.
                if (!URLUtil.isNetworkUrl(url)) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                        Logger.d("WebViewActivity", "没有可打开该链接的应用，url = $url")
                    }
                    return true
                }
                // Network URLs load in this same view instead of being handed to an external
                // browser.
                view.loadUrl(url) // 在当前的webview中跳转到新的url
                return true
            }
        }

        backView.setOnClickListener(OnBackClickListener(this))
        commonIssueView.setOnClickListener(OnCommonIssueClickListener(this))

        init()
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Results for every request code arrive here; without a pending chooser callback there is
        // nothing to complete.
        if (this.mFilePathCallback == null) {
            return
        }
        // -1 is Activity.RESULT_OK. On cancel or failure the callback still receives null and is
        // cleared, so the page learns that the chooser closed.
        if (resultCode != -1) {
            this.mFilePathCallback!!.onReceiveValue(null)
            this.mFilePathCallback = null
            return
        }
        when (requestCode) {
            128 -> {
                if (null != intent) {
                    intent.data
                }
                if (null != this.mFilePathCallback) {
                    var results: Array<Uri>? = null
                    if (null != intent) {
                        val dataString: String? = intent.dataString
                        val clipData: ClipData? = intent.clipData
                        // On a multi-select result the clip items fill the array, but a non-null
                        // dataString then replaces it with one URI, so a result carrying both
                        // yields a single entry. With neither, results stays null, which reports
                        // no selection.
                        if (clipData != null) {
                            results = Array<Uri>(clipData.itemCount) { i ->
                                clipData.getItemAt(i).uri
                            }
                        }
                        if (null != dataString) {
                            results = arrayOf(Uri.parse(dataString))
                        }
                    }
                    this.mFilePathCallback!!.onReceiveValue(results)
                    this.mFilePathCallback = null
                }
            }
        }
    }

    private fun init() {
        if (intent != null) {
            val title = intent.getStringExtra(PARAM_TITLE)
            titleView.text = title

            url = intent.getStringExtra(PARAM_URL)
            // Shadows the field so the checks below work on a local copy.
            var url = url
            if (TextUtils.isEmpty(url)) {
                Logger.d("WebViewActivity", "init() url为空，return")
                return
            }
            // Only URLs with this feedback prefix get the guest identity POST; every other URL
            // goes through the plain loadUrl below.
            if (!TextUtils.isEmpty(url) && url!!.startsWith("https://support.qq.com/product")) {//意见反馈
                Logger.d("WebViewActivity", "init() 为意见反馈链接，走构造登录态")
                // Reuses the cached open id. Otherwise it takes the SDK device id, and if that is
                // null or empty it uses default_ followed by the current time in milliseconds. The
                // chosen value is written to GuestInfoHelper and to preferences so it stays
                // stable.
                var openid = ""
                if (!TextUtils.isEmpty(GuestInfoHelper.guestOpenId)) {
                    openid = GuestInfoHelper.guestOpenId!!
                } else {
                    openid = DependManager.getGlobalSDKApi()?.getDeviceId(XBApplication.getApplication()) ?: ""
                    GuestInfoHelper.guestOpenId = openid
                    if (TextUtils.isEmpty(openid)) {
                        openid = "default_" + System.currentTimeMillis()
                        GuestInfoHelper.guestOpenId = openid
                    }
                    SharePrefHelper.getInstance().putString("guest_open_id", openid)
                }
                var nickname = ""
                if (!TextUtils.isEmpty(GuestInfoHelper.guestNickname)) {
                    nickname = GuestInfoHelper.guestNickname!!
                } else {
                    // Draws each of the length characters independently from the 62-character set,
                    // so randomAlphanumeric(4) can give a nickname such as 游客-aZ3k.
                    fun randomAlphanumeric(length: Int): String {
                        val charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890"
                        return (1..length)
                            .map { Random.nextInt(0, charset.length) }
                            .map(charset::get)
                            .joinToString("")
                    }
                    val randomString = randomAlphanumeric(4)
                    nickname = "游客-$randomString"
                    GuestInfoHelper.guestNickname = nickname
                    if (TextUtils.isEmpty(nickname)) {
                        nickname = "游客-aaaa"
                        GuestInfoHelper.guestNickname = nickname
                    }
                    SharePrefHelper.getInstance().putString("guest_nickname", nickname)
                }
                var avatarUrl = ""
                if (!TextUtils.isEmpty(GuestInfoHelper.guestAvatar)) {
                    avatarUrl = GuestInfoHelper.guestAvatar!!
                } else {
                    val prefix = "https://txc.gtimg.com/static/v2/img/avatar/"
                    // The upper bound of nextInt is exclusive, so the number is 2 through 260; a
                    // draw of 137 gives an avatar path ending in 137.svg.
                    val randomNumber = Random.nextInt(2, 261) // 随机生成数字
                    val suffix = ".svg"
                    avatarUrl = "$prefix$randomNumber$suffix"
                    GuestInfoHelper.guestAvatar = avatarUrl
                    if (TextUtils.isEmpty(avatarUrl)) {
                        avatarUrl = "https://txc.gtimg.com/static/v2/img/avatar/1.svg"
                        GuestInfoHelper.guestAvatar = avatarUrl
                    }
                    SharePrefHelper.getInstance().putString("guest_avatar_url", avatarUrl)
                }
                // Sent as the request body through postUrl, so the page receives the guest
                // identity as form fields rather than as query parameters.
                val postData = "nickname=${nickname}&avatar=${avatarUrl}&openid=${openid}"
                webView.postUrl(url, postData.toByteArray())
            } else {
                webView.loadUrl(url)
            }
            // The common-issue button shows only for the same client prefix that buildIntent
            // treats specially, and it is hidden for every other URL.
            if (!TextUtils.isEmpty(url) && url!!.startsWith("https://tb.53kf.com/code/client/")) {
                commonIssueView.visibility = View.VISIBLE
            } else {
                commonIssueView.visibility = View.GONE
            }
        }
    }

    companion object {
        private const val PARAM_TITLE = "key_title"
        private const val PARAM_URL = "key_url"
        private const val PARAM_IS_V: String = "key_is_v"

        @JvmStatic
        fun buildIntent(context: Activity, url: String, title: String): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            var filterParams: HashMap<String, String> = HashMap()

            if (!url!!.startsWith("https://tb.53kf.com/code/client/")) {
                filterParams = HashMap()
                filterParams?.put("clientVersion", "${AppUtils.getVersionName()}")
                filterParams?.put("os",  android.os.Build.VERSION.RELEASE)
                filterParams?.put("osVersion", "${Build.VERSION.SDK_INT}")
                filterParams?.put("clientInfo", "device_brand: ${android.os.Build.BRAND}, system_model: ${android.os.Build.MODEL}, channel: ${AppUtils.getChannel()}, isVip: ${GlobalSDK.isVip()}, enableAllAD: false, enableSplashAD: false, enableToolsAD: false, ")
            } else {//custom_channel=xb(或ly)_版本_sdkInt_brand_model_channel_isVip
                filterParams = HashMap()
                // Packs app and device details into one underscore-separated value. The first part
                // is xb when AppUtils.getAppName() equals one of the two listed names and ly
                // otherwise, giving for example xb_<version>_33_<brand>_<model>_<channel>_false.
                val info: String = "${if (AppUtils.getAppName().equals("小白录屏") || AppUtils.getAppName().equals("iRecorder")) "xb" else "ly"}_${AppUtils.getVersionName()}_${Build.VERSION.SDK_INT}_${android.os.Build.BRAND}_${android.os.Build.MODEL}_${AppUtils.getChannel()}_${GlobalSDK.isVip()}"
                if (url.startsWith("https://tb.53kf.com/code/client/")) {
                    filterParams?.put("custom_channel", info)
                }
            }

            intent.putExtra(PARAM_URL, UrlUtils.appendParams(url, filterParams));
            intent.putExtra(PARAM_TITLE, title);
            intent.putExtra(PARAM_IS_V, false)
            // Replaces any existing flags with FLAG_ACTIVITY_NEW_TASK.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
            return intent;
        }
    }

}
