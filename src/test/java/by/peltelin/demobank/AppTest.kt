package by.peltelin.demobank

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.DemoServers

/** Robolectric makes a new App, which starts Koin, for each test: stop it once the rule's activity is closed. */
fun stoppingKoinAround(rule: TestRule): RuleChain = RuleChain.outerRule(object : ExternalResource() {
    override fun after() = stopKoin()
}).around(rule)

/**
 * Starts the app from MainActivity with its own App and Koin module; the outside servers are the
 * stand-in in stubs/, and a test plays the signing app and the browser.
 */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain = stoppingKoinAround(rule)

    @Before
    fun closeLocalProxy() {
        DemoServers.localProxyOpen = false
    }

    inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    fun click(text: String) {
        waitFor(text)
        rule.waitForIdle()
        val exact = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
        rule.onNodeWithText(text, substring = !exact).performClick()
    }

    fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** The outside app or browser returning to the running app with a deeplink. */
    fun deliver(link: String) = rule.activityRule.scenario.onActivity {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    /** The web view that the web view screen shows. */
    fun webView(): WebView {
        fun find(view: View): WebView? = view as? WebView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        var found: WebView? = null
        rule.waitUntil(10_000) {
            rule.waitForIdle()
            rule.activityRule.scenario.onActivity { found = find(it.window.decorView) }
            found != null
        }
        return found!!
    }

    /** The last intent the app handed to the system, such as the signing app's or the browser's. */
    fun sentIntent(wait: Boolean = true): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        rule.waitForIdle()
        if (wait) rule.waitUntil(10_000) { rule.waitForIdle(); app.peekNextStartedActivity() != null }
        return app.nextStartedActivity
    }
}
