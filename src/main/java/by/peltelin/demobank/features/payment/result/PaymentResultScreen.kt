/*
 * Renders the payment-result screen from the ViewModel's state, choosing one layout per viewMode
 * value: a link with a get-result button, a signed payment with two send buttons, the platform's
 * processing result, a loading spinner, or an error message. The screen never changes its own
 * mode. Button taps only call ViewModel handlers, and any change of layout arrives as a new state
 * value. Layout inside each mode relies on weighted spacers in one full-size column.
 */
package by.peltelin.demobank.features.payment.result

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import by.peltelin.demobank.ui.components.MainButton
import by.peltelin.demobank.ui.components.ScreenWithTopBar

import org.koin.androidx.compose.getViewModel

/**
 * Gets its ViewModel from Koin by default, so callers normally pass only onGoToBack, which becomes
 * the top bar's back action.
 */
@Composable
fun PaymentResultScreen(
    viewModel: PaymentResultViewModel = getViewModel(),
    onGoToBack: () -> Unit
) {
    // collectAsState subscribes to the state flow while this composable is in composition. Each
    // new value triggers a recomposition, and the delegate reads the current value.
    val state by viewModel.state.collectAsState()

    // With enabled set to false, this handler does not intercept the system back press, so its
    // callback is not invoked and back goes to the next handler in line.
    BackHandler(enabled = false) {
        onGoToBack()
    }

    // Keyed on Unit, so onLaunchScreen runs once when the screen enters composition, not on later
    // recompositions. It runs again only if the screen leaves and re-enters composition.
    LaunchedEffect(Unit) {
        viewModel.onLaunchScreen()
    }

    ScreenWithTopBar("Приложение банка", onGoToBack) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 64.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {

            // The LINK and SIGNED_PAYMENT layouts share this heading. The other modes draw their
            // own heading or none.
            if (state.viewMode == PaymentResultScreenMode.LINK ||
                state.viewMode == PaymentResultScreenMode.SIGNED_PAYMENT
            ) {
                Text(
                    "Результат подписи платежки",
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.Black,
                )
                Spacer(Modifier.size(16.dp))
            }

            // viewMode holds a single value, so at most one of the mode blocks below renders on
            // any pass.
            if (state.viewMode == PaymentResultScreenMode.LINK) {
                Text(
                    state.signResultUrl,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Left,
                    color = Color.Black,
                )

                // The weighted spacer takes all free height in the column, pushing the button down
                // to the bottom padding.
                Spacer(Modifier.weight(1f))
                MainButton("Получить результат", onClick = {
                    viewModel.onButtonGetResultClicked()
                })
            }

            if (state.viewMode == PaymentResultScreenMode.SIGNED_PAYMENT) {
                // Weight 1f gives the signed result the leftover height, so both buttons below
                // stay visible. Long text scrolls inside that area instead of pushing them off
                // screen.
                Text(
                    state.signResult,
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .weight(1f),
                    textAlign = TextAlign.Left,
                    color = Color.Black,
                )
                Spacer(Modifier.size(16.dp))
                MainButton("Отправить на платформу", onClick = {
                    viewModel.onButtonSendToPlatformClicked()
                })
                Spacer(Modifier.size(16.dp))
                MainButton("Отправить на платформу ошибочный результат", onClick = {
                    viewModel.onButtonSendToPlatformInvalidClicked()
                })
            }

            if (state.viewMode == PaymentResultScreenMode.PAYMENT_ORDER) {
                Text(
                    "Результат обработки на платформе",
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.Black,
                )
                Spacer(Modifier.size(16.dp))
                // Only the paymentAccepted flag picks between the accepted and not-accepted label.
                // The order text below is shown either way.
                val paymentStatus = if (state.paymentAccepted) { "Платеж принят" } else { "Платеж не принят" }
                Text(
                    paymentStatus,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    color = Color.Black,
                    )
                Spacer(Modifier.size(16.dp))
                Text(
                    state.paymentOrder,
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    textAlign = TextAlign.Left,
                    color = Color.Black,
                )
                // This spacer absorbs the height left under the order text, keeping the block
                // pinned to the top.
                Spacer(Modifier.weight(1f))
            }

            if (state.viewMode == PaymentResultScreenMode.LOADING) {
                // Equal weights on the two spacers split the free height evenly, which centres the
                // spinner vertically.
                Spacer(Modifier.weight(1f))
                CircularProgressIndicator()
                Spacer(Modifier.weight(1f))
            }

            // The error text uses the theme's error colour and is centred by the same pair of
            // weighted spacers as the spinner.
            if (state.viewMode == PaymentResultScreenMode.ERROR) {
                Spacer(Modifier.weight(1f))
                Text(
                    state.errorMessageText,
                    textAlign = TextAlign.Center,
                    color = MaterialTheme.colorScheme.error,
                )
                Spacer(Modifier.weight(1f))
            }
        }
    }

}
