/*
 * Walks the payment flow: the form with its preset values, the confirmed payment JSON in
 * PaymentRepository, signing through the job URL given to the signing app, the return deeplink,
 * and sending the signed payment to the platform. signPayment is the shared setup. It first opens
 * the local proxy, because the error test shows that signing is refused while
 * DemoServers.localProxyOpen is false. The error test also takes ShowPaymentViewModel and
 * PaymentResultViewModel from Koin and calls them before any payment exists.
 */
package by.peltelin.demobank

import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import by.peltelin.demobank.features.payment.result.PaymentResultViewModel
import by.peltelin.demobank.features.payment.show.ShowPaymentScreenMode
import by.peltelin.demobank.features.payment.show.ShowPaymentViewModel
import by.peltelin.demobank.repositories.PaymentRepository
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.DemoServers

class PaymentJobsTest : AppTest() {

    private fun openForm() {
        click("Меню оплаты")
        click("Заплатить")
        waitFor("Подтвердить")
    }

    /** The confirmed payment, shown and sent to signing; gives the job URL. */
    private fun signPayment(): String {
        // The signing app opens its local proxy when asked to
        click("Включить прокси")
        // This takes the proxy button's intent off the queue, so the later sentIntent returns the
        // signing intent. The flag then acts as the signing app having opened its proxy.
        sentIntent()
        DemoServers.localProxyOpen = true
        openForm()
        click("Подтвердить")
        waitFor("Итоговая платежка")
        click("Подписать")
        val intent = sentIntent()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The returned URL is the job URL the signing app is asked to open.
        return intent.dataString!!
    }

    @Test
    fun paymentStartScreenOffersPayingOnly() {
        click("Меню оплаты")
        waitFor("Заплатить с авторизацией")
        rule.onNodeWithText("Заплатить с авторизацией").assertIsNotEnabled()
        rule.onNodeWithText("Заплатить").assertIsEnabled()
        click("Заплатить")
        // Each of the form's preset values must appear somewhere on the screen.
        for (text in listOf("50.00", "BYN", "ОАО Счастливая жизнь", "За саженцы винограда", "СИДОРОВА ЕЛЕНА СЕРГЕЕВНА"))
            waitFor(text)
    }

    @Test
    fun editedPayerGoesIntoThePaymentJson() {
        openForm()
        // The replaced payer name and identification must reach the JSON, where each appears
        // twice, hence the count of 2.
        rule.onNodeWithText("СИДОРОВА ЕЛЕНА СЕРГЕЕВНА").performTextReplacement("ПЕТРОВ ПЁТР")
        rule.onNodeWithText("0000000A000AA0").performTextReplacement("1234567B001PB1")
        click("Подтвердить")
        waitFor("Итоговая платежка")
        val json = koin<PaymentRepository>().getPayment()!!
        assertEquals(2, Regex("\"Name\": \"ПЕТРОВ ПЁТР\"").findAll(json).count())
        assertEquals(2, Regex("\"Identification\": \"1234567B001PB1\"").findAll(json).count())
        waitFor("\"Amount\": \"50.00\"")
        // The message time is UTC, as its Z says (surefire runs in Europe/Minsk)
        val sent = Instant.ofEpochMilli(Regex("\"Timestamp\": (\\d+)").find(json)!!.groupValues[1].toLong())
        assertTrue(json.contains("\"SendingMessageDateTime\": \"${sent.truncatedTo(ChronoUnit.SECONDS)}\""))
    }

    @Test
    fun showPaymentSignsThroughTheCloudService() {
        assertTrue(signPayment().startsWith("https://cloud-ds.demo.example/proxy/web/job/"))
        // Back from the signing app, the payment is shown again
        waitFor("Итоговая платежка")
    }

    @Test
    fun returnAfterPaymentSigningSendsTheSignedPaymentToThePlatform() {
        signPayment()
        // A return with neither code nor id goes to the payment result screen.
        deliver("demobank://return")
        waitFor("https://cloud-ds.demo.example/proxy/web/api/plugin/v1/task/")
        click("Получить результат")
        waitFor("\"sign\":")
        click("Отправить на платформу")
        waitFor("Платеж принят")
        waitFor("\"status\":\"VALID\"")
    }

    @Test
    fun paymentErrorsShowTheirText() {
        // No payment formed yet
        val model = koin<ShowPaymentViewModel>()
        model.onLaunchScreen()
        assertEquals(ShowPaymentScreenMode.ERROR, model.uiState.value.viewMode)
        assertEquals("Платеж не сформирован", model.uiState.value.error)
        val result = koin<PaymentResultViewModel>()
        result.onButtonSendToPlatformClicked()
        rule.waitForIdle()
        assertEquals("Платеж не сформирован", result.state.value.errorMessageText)

        // No started sign session
        deliver("demobank://return")
        waitFor("Сессия подписи платежки не начата")
        rule.onNodeWithContentDescription("Назад").performClick()

        // The local proxy is not open: the connection is refused
        openForm()
        click("Подтвердить")
        click("Подписать")
        waitFor("Ошибка взаимодействия с сервером. Для выполнения операции нужно включить прокси")
    }

    @Test
    fun changedPaymentIsNotAccepted() {
        signPayment()
        deliver("demobank://return")
        click("Получить результат")
        // The wrong-result button sends a result that is rejected, so the VALID status must not
        // appear.
        click("Отправить на платформу ошибочный результат")
        waitFor("Платеж не принят")
        assertEquals(0, rule.onAllNodesWithText("\"status\":\"VALID\"", substring = true).fetchSemanticsNodes().size)
    }
}
