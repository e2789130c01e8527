/*
 * Checks the start screen on MainActivity: what it shows, the proxy buttons' intents to the
 * signing app, the menu buttons, and how return deeplinks with an id, a code or neither are
 * routed.
 */
package by.peltelin.demobank

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class StartJobsTest : AppTest() {

    @Test
    fun startScreenShowsLogoAndButtons() {
        // What the start screen shows, printed for the README's start command
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            fun walk(node: SemanticsNode) {
                // Every text and content description is printed, walking each root's children
                // recursively.
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("start screen: $it") }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("start screen image: $it") }
                node.children.forEach(::walk)
            }
            walk(root)
        }
        rule.onNodeWithContentDescription("Logo").assertIsDisplayed()
        rule.onNodeWithText("Демо банк").assertIsDisplayed()
        for (button in listOf("Включить прокси", "Отключить прокси", "Меню оплаты", "Меню E-ID", "Меню облачной ЭЦП"))
            rule.onNodeWithText(button, substring = true).assertIsDisplayed()
    }

    @Test
    fun proxyButtonsAskTheSigningAppAndItsReturnOpensNoPage() {
        for ((button, action) in listOf("Включить прокси" to "start", "Отключить прокси" to "stop")) {
            click(button)
            val intent = sentIntent()!!
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("boauth2://proxy?action=$action&return=demobank://proxy", intent.dataString)
        }
        deliver("demobank://proxy")
        rule.waitForIdle()
        rule.onNodeWithText("Меню E-ID").assertIsDisplayed()

        // No signing app installed: nothing handles the intent
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        click("Включить прокси")
        assertEquals("Не удалось открыть deeplink (boauth2://proxy?action=start&return=demobank://proxy)", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun menuButtonsOpenTheirScreens() {
        click("Меню облачной ЭЦП")
        // The cloud signature menu only shows a toast and opens no screen.
        assertEquals("Отключено в данный момент", ShadowToast.getTextOfLatestToast())
        click("Меню оплаты")
        waitFor("Заплатить с авторизацией")
        rule.onNodeWithContentDescription("Назад").performClick()
        click("Меню E-ID")
        waitFor("Меню авторизации")
        // Opening these menus starts no outside activity.
        assertNull(sentIntent(wait = false))
    }

    @Test
    fun deeplinksRouteByTheirQuery() {
        // Links with id and with code both open the result screen, each showing its own link. A
        // bare return opens the payment result screen, which shows its error because no sign
        // session has started.
        deliver("demobank://return?id=7")
        waitFor("Получить результат")
        rule.onNodeWithText("demobank://return?id=7").assertIsDisplayed()
        deliver("demobank://return?code=abc")
        waitFor("demobank://return?code=abc")
        // Back from the result screen reaches the start screen: the result opened on top of it
        rule.onNodeWithContentDescription("Назад").performClick()
        waitFor("Меню E-ID")
        deliver("demobank://return")
        waitFor("Сессия подписи платежки не начата")
    }
}
