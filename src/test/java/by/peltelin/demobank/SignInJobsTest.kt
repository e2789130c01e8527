/*
 * Runs the sign-in and signing flows end to end. The app-auth menu pushes an authorization
 * request, the test follows the resulting URL itself to read the 302 Location, and it delivers
 * that link as the return deeplink. The result screen then trades the code for a token and the
 * resource, leaving a user session that the signing tests build on. The error test covers an
 * unknown code, a deeplink with neither code nor id, and a missing session, partly through a
 * ResultScreenViewModel built by hand.
 */
package by.peltelin.demobank

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import by.peltelin.demobank.features.result.ResultScreenMode
import by.peltelin.demobank.features.result.ResultScreenViewModel
import by.peltelin.demobank.repositories.AuthRepository
import by.peltelin.demobank.repositories.SignRepository
import by.peltelin.demobank.repositories.UserSessionRepository
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SignInJobsTest : AppTest() {

    /** The app-auth menu's button pushes the request and shows the authorization deeplink. */
    private fun authorizationDeeplink(button: String): String {
        click("Меню E-ID")
        click("Меню авторизации")
        click("Вход в систему через приложение")
        click(button)
        waitFor("https://ioauth.demo.example/oauth/authorize?client_id=demobank&request_uri=")
        // The node's semantics config prints its text as Text : [...], so the deeplink is cut out
        // from between the brackets.
        return rule.onNodeWithText("https://ioauth", substring = true).fetchSemanticsNode()
            .config.toString().substringAfter("Text : [").substringBefore("]")
    }

    /** The browser or signing app following the authorization URL, which answers 302 with the code. */
    private fun returnFrom(url: String): String = runBlocking {
        // Redirects are switched off so that the 302's Location, the return link, can be read
        // rather than followed.
        HttpClient { followRedirects = false }.use { it.get(url).headers[HttpHeaders.Location]!! }
    }

    /** The returned code reaches MainActivity and is traded for a token and the resource. */
    private fun signIn() {
        deliver(returnFrom(authorizationDeeplink("Взаимодействие \"Приложение -> Приложение\"")))
        click("Получить результат")
        waitFor("Результат авторизации")
        waitFor("\"client_id\":\"demobank\"")
    }

    @Test
    fun appAuthButtonsShowTheDeeplinkThatAuthorizationOpens() {
        val web = authorizationDeeplink("Взаимодействие \"Приложение -> Браузер -> Приложение\"")
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.onNodeWithContentDescription("Назад").performClick()
        val direct = authorizationDeeplink("Взаимодействие \"Приложение -> Приложение\"")
        // The two buttons push different requests, so their URLs differ. The authorization button
        // then hands out the direct one unchanged.
        assertTrue(web != direct)
        click("Авторизация")
        val intent = sentIntent()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(direct, intent.dataString)
    }

    @Test
    fun returnWithCodeGivesTokenSessionAndResource() {
        signIn()
        assertNotNull(koin<UserSessionRepository>().getCurrentUserSession()?.resourcesAsString)
    }

    @Test
    fun signingWithTheSessionAndReturnWithIdShowsTheSignResult() {
        signIn()
        rule.onNodeWithContentDescription("Назад").performClick()
        click("Меню E-ID")
        click("Меню подписи")
        click("Подписать")
        val intent = sentIntent()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The progress URL ends in the sign id, which the return deeplink carries as id.
        val progressUrl = intent.dataString!!
        assertTrue(progressUrl.startsWith("https://ioauth.demo.example/sign/progress/"))

        deliver("demobank://return?id=${progressUrl.substringAfterLast('/')}")
        click("Получить результат")
        waitFor("Результат подписи")
        waitFor("\"signature\":")
    }

    @Test
    fun signingThroughTheWebViewOpensTheProgressUrlThere() {
        signIn()
        rule.onNodeWithContentDescription("Назад").performClick()
        click("Меню E-ID")
        click("Меню подписи")
        click("Подписать через вебвью")
        assertTrue(shadowOf(webView()).lastLoadedUrl.startsWith("https://ioauth.demo.example/sign/progress/"))
        // The web view path loads the URL inside the app, so no intent reaches the system.
        assertEquals(null, sentIntent(wait = false))
        // Back from the web view, the sign screen takes input again
        rule.onNodeWithContentDescription("Назад").performClick()
        waitFor("Подписать через вебвью")
    }

    @Test
    fun errorsShowTheErrorMode() {
        // The server's token error reply
        deliver("demobank://return?code=never-issued")
        click("Получить результат")
        waitFor("Сервер вернул ошибку:\n Код авторизации не выдан или уже использован")

        // A deeplink with neither code nor id on the result screen
        val model = ResultScreenViewModel(koin<AuthRepository>(), koin<SignRepository>(), koin<UserSessionRepository>(),
            SavedStateHandle(mapOf("returnDeeplink" to "demobank://return")))
        model.onButtonGetResultClicked()
        assertEquals(ResultScreenMode.ERROR, model.state.value.viewMode)
        assertEquals("No 'auth result code' or 'sign result id' in deeplink", model.state.value.errorMessageText)

        // A sign result asked for without a user session
        deliver("demobank://return?id=1")
        click("Получить результат")
        waitFor("No user session found")

        // Signing once the session is gone
        rule.onNodeWithContentDescription("Назад").performClick()
        // The session exists when the sign menu opens and is cleared just before the sign button
        // is clicked, so the click meets a missing session.
        koin<UserSessionRepository>().createUserSession("token", "refresh", 60)
        click("Меню E-ID")
        click("Меню подписи")
        koin<UserSessionRepository>().clearCurrentUserSession()
        click("Подписать")
        waitFor("Не найдена сессия пользователя.")
    }
}
