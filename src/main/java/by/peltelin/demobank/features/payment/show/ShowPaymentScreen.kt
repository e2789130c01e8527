/*
 * Shows a payment's JSON text with a sign button, a loading spinner or an error message, depending
 * on the view model's current screen mode. The view model's uiState is collected as Compose state,
 * and each new value recomposes the column. User actions go back to the view model as calls to
 * onLaunchScreen and onButtonSignClicked.
 */
package by.peltelin.demobank.features.payment.show

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import org.koin.androidx.compose.koinViewModel

import by.peltelin.demobank.ui.components.MainButton
import by.peltelin.demobank.ui.components.ScreenWithTopBar

@Composable
fun ShowPaymentScreen(
    viewModel: ShowPaymentViewModel = koinViewModel(),
    onGoToBack: () -> Unit
) {

    // Each new uiState emission triggers recomposition, so the branches below reflect the latest
    // value.
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on Unit, so this runs when the screen enters composition and not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.onLaunchScreen()
    }

    // With enabled set to false, this handler does not intercept system back, so system back never
    // invokes this lambda.
    BackHandler(enabled = false) { onGoToBack() }

    ScreenWithTopBar("Приложение банка", onGoToBack) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp)
        ) {
            // Only one of the three branches below renders, since viewMode holds a single enum
            // value.
            if (uiState.viewMode == ShowPaymentScreenMode.SHOW_DATA) {
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.CenterHorizontally)
                        .padding(vertical = 16.dp),
                    text = "Итоговая платежка",
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                // weight(1f) gives the JSON the height left after the title, spacers and button,
                // and verticalScroll lets long JSON scroll inside that space instead of pushing
                // the button down.
                Text(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .weight(1f),
                    text = uiState.paymentJson
                )
                Spacer(Modifier.height(16.dp))
                MainButton(
                    text = "Подписать",
                    onClick = {
                        viewModel.onButtonSignClicked()
                    }
                )
                Spacer(Modifier.height(64.dp))
            }

            if (uiState.viewMode == ShowPaymentScreenMode.LOADING) {
                // Equal-weight spacers above and below split the free height, which centres the
                // spinner vertically.
                Spacer(modifier = Modifier.weight(1f))
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
                Spacer(modifier = Modifier.weight(1f))
            }

            if (uiState.viewMode == ShowPaymentScreenMode.ERROR) {
                // The same pair of spacers centres the error text.
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = uiState.error,
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
