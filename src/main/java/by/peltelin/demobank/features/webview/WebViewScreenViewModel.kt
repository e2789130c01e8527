/*
 * Reads a page address and a proxy flag from the navigation arguments, exposes them as screen
 * state, and turns the app-wide WebView proxy override on or off. The screen stores its WebView in
 * webView and calls onLaunch once, and the proxy callback then reloads that view. State is built
 * once in init and never changed afterwards.
 */
package by.peltelin.demobank.features.webview

import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.webkit.ProxyConfig
import androidx.webkit.ProxyController
import androidx.webkit.WebViewFeature
import by.peltelin.demobank.AppDestinationsNavArgs
import io.ktor.client.HttpClient
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class WebViewScreenViewModel(
    val httpClient: HttpClient,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Set by the screen's WebView factory and cleared on release; onReload does nothing while it
     * is null.
     */
    var webView: WebView? = null

    private val webViewUrl: String
    private val useProxy: Boolean

    private val _state: MutableStateFlow<WebViewScreenState>
    val state: StateFlow<WebViewScreenState> get() = _state

    /**
     * A missing URI argument becomes an empty string, so state.url is never null here; percent
     * escapes are undone, e.g. "%2F" becomes "/".
     */
    init {
        val uri = savedStateHandle.get<String>(AppDestinationsNavArgs.URI)
        val decodedUri: String? =
            uri?.let { URLDecoder.decode(it, StandardCharsets.UTF_8.toString()) }
        webViewUrl = decodedUri ?: ""

        // Substring match ignoring case: "TRUE" turns the proxy on, and a missing argument leaves
        // it off.
        useProxy = savedStateHandle.get<String>(AppDestinationsNavArgs.USE_PROXY)?.contains("true", ignoreCase = true) ?: false

        _state = MutableStateFlow(
            value = WebViewScreenState(useProxy = useProxy, url = webViewUrl)
        )
    }

    fun onLaunch() {
        configureProxyForWebView(useProxy = useProxy)
    }

    private fun configureProxyForWebView(useProxy: Boolean = true) {
        // Without PROXY_OVERRIDE support nothing changes and no reload runs.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            val myProxyConfig = ProxyConfig.Builder().addProxyRule("127.0.0.1:10224").build()
            if (useProxy) {
                ProxyController.getInstance().setProxyOverride(myProxyConfig, {
                    Log.w("###############", "USE PROXY")
                    onReload()
                }, {
                    Log.w("###############", "WebView proxy settings was changed!")
                })
            } else {
                ProxyController.getInstance().clearProxyOverride({
                    Log.w("###############", "CLEAR PROXY")
                    onReload()
                }, {
                    Log.w("###############", "WebView proxy settings was changed!")
                })
            }
        }
    }

    fun onReload() {
        webView?.reload()
    }
}
