/*
 * Drives the E-ID home screen and the web view auth screens through the running MainActivity. The
 * first test creates and revokes a session in the Koin UserSessionRepository, then checks the
 * token text, the countdown and whether the sign menu is enabled. The second checks that each auth
 * button opens its screen, and that each web view loads the URL the repository gives for its bel
 * flag. The third calls the web view's client directly to see which links leave the web view for
 * the system.
 */
package by.peltelin.demobank

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import by.peltelin.demobank.features.webview.WebViewScreenViewModel
import by.peltelin.demobank.repositories.AuthRepository
import by.peltelin.demobank.repositories.UserSessionRepository
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf


class HomeAndWebViewJobsTest : AppTest() {

    @Test
    fun homeScreenFollowsTheSession() {
        click("Меню E-ID")
        waitFor("Меню авторизации")
        rule.onNodeWithText("Меню подписи").assertIsNotEnabled()
        rule.onNodeWithContentDescription("Назад").performClick()

        // A session created straight in the repository shows once the E-ID menu is opened again;
        // 3600 seconds first shows as 0:59:59.
        koin<UserSessionRepository>().createUserSession("token-1", "refresh-1", 3600)
        click("Меню E-ID")
        waitFor("Токен:\ntoken-1")
        rule.onNodeWithText("Меню подписи").assertIsEnabled()
        waitFor("Время действия: 0:59:59")
        // The timer reads the wall clock and ticks on the main looper: let a real second pass
        rule.waitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            rule.onAllNodesWithText("Время действия: 0:59:59").fetchSemanticsNodes().isEmpty()
        }
        // The prefix 0:59:5 matches 0:59:50 to 0:59:58, and the loop above has already ruled out
        // 0:59:59, so the check passes whatever number of seconds under ten went by.
        waitFor("Время действия: 0:59:5")

        click("Отозвать токен")
        rule.waitForIdle()
        // After revoking, no text on screen contains the token label, and the sign menu is
        // disabled again.
        assertEquals(0, rule.onAllNodesWithText("Токен:", substring = true).fetchSemanticsNodes().size)
        rule.onNodeWithText("Меню подписи").assertIsNotEnabled()
    }

    @Test
    fun authMethodMenuOpensAppAuthOrTheWebViewWithTheRepositoryUrls() {
        click("Меню E-ID")
        click("Меню авторизации")
        click("Вход в систему через приложение")
        waitFor("Взаимодействие \"Приложение -> Приложение\"")
        rule.onNodeWithText("Взаимодействие \"Приложение -> Браузер -> Приложение\"").assertIsEnabled()

        // Each pair is a button text and the bel flag that screen should get. The same flag is
        // passed to getWebViewAuthUrl to get the expected URL.
        for ((button, bel) in listOf("Вход в систему через вебвью (bel)" to true, "Вход в систему через вебвью (int)" to false)) {
            rule.onNodeWithContentDescription("Назад").performClick()
            click("Меню авторизации")
            click(button)
            val webView = webView()
            assertEquals(koin<AuthRepository>().getWebViewAuthUrl(useBelTls = bel), shadowOf(webView).lastLoadedUrl)
            // The web view's lifecycle owner is cast to a ViewModelStoreOwner, and the screen's
            // WebViewScreenViewModel is read from it to check its useProxy flag.
            val entry = webView.findViewTreeLifecycleOwner() as ViewModelStoreOwner
            assertEquals(bel, ViewModelProvider(entry)[WebViewScreenViewModel::class.java].state.value.useProxy)
            rule.onNodeWithContentDescription("Назад").performClick()
        }
    }

    @Test
    fun webViewHandsNonHttpLinksToTheSystem() {
        click("Меню E-ID")
        click("Меню авторизации")
        click("Вход в систему через вебвью (int)")
        val webView = webView()
        val client = shadowOf(webView).webViewClient
        // A minimal main-frame GET request with no gesture, just enough for
        // shouldOverrideUrlLoading to read its URL.
        fun request(url: String) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // An https URL stays in the web view (false). The demobank deeplink is taken over (true)
        // and handed out as an ACTION_VIEW intent carrying the same data.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://ioauth.demo.example/oauth/authorize")))
        assertTrue(client.shouldOverrideUrlLoading(webView, request("demobank://return?code=c1")))
        val intent = sentIntent()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("demobank://return?code=c1", intent.dataString)
    }
}
