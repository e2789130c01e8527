package by.peltelin.demobank.features.webview

import android.content.Intent
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import by.peltelin.demobank.ui.components.ScreenWithTopBar
import org.koin.androidx.compose.koinViewModel

@Composable
fun WebViewScreen(
    viewModel: WebViewScreenViewModel = koinViewModel(),
    onGoToBack: () -> Unit,
) {
    val state by viewModel.state.collectAsState()

    LaunchedEffect(Unit) {
        viewModel.onLaunch()
    }

    ScreenWithTopBar(
        title = "Приложение банка",
        onGoToBack = onGoToBack,
    ) {
        val url = state.url
        if (url != null) {
            ComposableWebView(url, viewModel)
        } else {
            Text("No URL to load")
        }
    }
}

@Composable
fun ComposableWebView(
    url: String,
    viewModel: WebViewScreenViewModel,
) {

    AndroidView(
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // Set up the deep link handling
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?,
                    ): Boolean {
                        val url = request?.url.toString()
                        // Check if the URL is a deep link
                        if (url.startsWith("http").not() && url.startsWith("https").not()) {
                            try {
                                // Create an intent to open the deep link
                                val intent = Intent(Intent.ACTION_VIEW, request?.url)
                                context.startActivity(intent)
                                return true // Indicate that the link is handled
                            } catch (e: Exception) {
                                Log.e("WebView", "Error handling deep link: ${e.message}")
                                return true
                            }
                        }
                        // Load other URLs within the WebView
                        return false
                    }
                }
                // Store WebView reference in ViewModel for later use
                viewModel.webView = this
                loadUrl(url) // Load the initial URL
            }
        },
        modifier = Modifier
            .padding(top = 24.dp)
            .fillMaxWidth()
            .fillMaxHeight(),
        // The view model outlives the activity, so it lets go of the web view with its context.
        onRelease = { viewModel.webView = null },
        update = remember(url) {
            { webView: WebView ->
                webView.loadUrl(url) // Handle recomposition
            }
        }
    )
}
