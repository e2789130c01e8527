/*
 * Tests the settings screen and DefaultBoauthTaskRepository on their own, without MainActivity.
 * The screen is composed alone inside KoinAndroidContext, and the repository runs against a local
 * JDK HttpServer. Koin is stopped after each test by stoppingKoinAround, as in the activity tests.
 */
package by.peltelin.demobank

import android.content.Context
import android.net.Uri
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import by.peltelin.demobank.features.settings.SettingsScreen
import by.peltelin.demobank.features.settings.SettingsViewModel
import by.peltelin.demobank.repositories.DefaultBoauthTaskRepository
import by.peltelin.demobank.repositories.DomainType
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.compose.KoinAndroidContext
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment

/** The two parts that no route or caller reaches: the settings screen and the task-link repository. */
@RunWith(AndroidJUnit4::class)
class SettingsAndTaskLinkTest {
    /**
     * createComposeRule hosts bare content, so setContent below chooses the only composable under
     * test.
     */
    private val rule = createComposeRule()

    @get:Rule
    val chain = stoppingKoinAround(rule)

    @Test
    fun settingsChoiceIsKeptInSharedPreferences() {
        rule.setContent { KoinAndroidContext { SettingsScreen(onGoToBack = {}) } }
        rule.onNodeWithText("alpha").assertExists()
        // The first selectable option starts selected. Choosing the second must store BETA under
        // domain_type in the settings preferences and also update the SettingsViewModel state in
        // Koin.
        rule.onAllNodes(isSelectable())[0].assertIsSelected()
        rule.onAllNodes(isSelectable())[1].performClick()
        rule.onAllNodes(isSelectable())[1].assertIsSelected()

        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
        assertEquals("BETA", prefs.getString("domain_type", null))
        assertEquals(DomainType.BETA, GlobalContext.get().get<SettingsViewModel>().state.value.selectedDomainType)
    }

    @Test
    fun taskLinksGiveBoauth2Urls() {
        // Port 0 lets the system pick a free port, which is read back from server.address below.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        fun answer(path: String, status: Int, location: String? = null) = server.createContext(path) { exchange ->
            location?.let { exchange.responseHeaders.add("Location", it) }
            // Length -1 sends headers with no body. A Location header is added only when one is
            // given.
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
        answer("/relative", 302, "boauth2://task?id=7&api=/api/v1/task/7")
        answer("/absolute", 302, "boauth2://task?api=https://cloud.example/api")
        answer("/ok", 200)
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        val repository = DefaultBoauthTaskRepository()
        try {
            runBlocking {
                assertEquals("boauth2://task?id=1", repository.getBauthTaskUrl("boauth2://task?id=1").getOrThrow())
                val resolved = Uri.parse(repository.getBauthTaskUrl("$base/relative").getOrThrow())
                assertEquals("$base/api/v1/task/7", resolved.getQueryParameter("api"))
                assertEquals("7", resolved.getQueryParameter("id"))
                assertEquals("boauth2://task?api=https://cloud.example/api", repository.getBauthTaskUrl("$base/absolute").getOrThrow())
                assertTrue(repository.getBauthTaskUrl("$base/ok").isFailure)
            }
        } finally {
            // stop(0) closes the server at once, and the finally runs it even when an assertion
            // fails.
            server.stop(0)
        }
    }
}
