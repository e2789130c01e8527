/*
 * Holds the proxy flag and optional page address the screen shows.
 */
package by.peltelin.demobank.features.webview

data class WebViewScreenState(
    val useProxy: Boolean,
    val url: String? = null,
)
