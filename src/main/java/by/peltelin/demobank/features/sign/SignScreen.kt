/*
 * Compose screen for signing a text, driven by a view-model state whose mode selects one of three
 * layouts: a progress indicator, an error message or an editable text with two sign buttons. The
 * view model reports results through its state flow, and it can ask the caller to open a web view
 * through the handler installed on it here. Button clicks pass the current text to the view model,
 * which then changes the mode.
 */
package by.peltelin.demobank.features.sign

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import by.peltelin.demobank.ui.components.Logo
import by.peltelin.demobank.ui.components.MainButton
import by.peltelin.demobank.ui.components.ScreenWithTopBar
import org.koin.androidx.compose.koinViewModel

@Composable
fun SignScreen(
    onGoToBack: () -> Unit,
    onGoToWebView: (url: String, showProgress: Boolean) -> Unit,
    viewModel: SignScreenViewModel = koinViewModel<SignScreenViewModel>().apply {
        // The default expression is evaluated on each call that omits viewModel, so the handler is
        // reassigned on recomposition and always targets the latest onGoToWebView, always with
        // showProgress set to false.
        openWebViewHandler = { url -> onGoToWebView(url, false) }
    }
) {
    // Each new value emitted by the view-model state triggers a recomposition that picks the
    // layout below.
    val state by viewModel.state.collectAsState()


    ScreenWithTopBar(
        title = "Приложение банка",
        onGoToBack = onGoToBack,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(Modifier.height(32.dp))
            Logo()

            // Loading and error share this block so that the equal-weight spacers above and below
            // centre the indicator or message in the height left under the logo.
            if (state.viewMode == SignScreenMode.LOADING || state.viewMode == SignScreenMode.ERROR) {
                Spacer(modifier = Modifier.weight(1f))
                if (state.viewMode == SignScreenMode.LOADING)
                    CircularProgressIndicator()
                if (state.viewMode == SignScreenMode.ERROR) {
                    Text(
                        text = state.errorMessageText,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 32.dp),
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
            }

            if (state.viewMode == SignScreenMode.INPUT_DATA) {

                // The text is remembered only while this branch is in composition; leaving
                // INPUT_DATA and returning resets it to the default payment text.
                var text by remember { mutableStateOf("Оплата услуг №123 - 150р.") }

                // weight(1f) lets the field fill the height not taken by the logo, buttons and
                // fixed spacers.
                TextField(
                    value = text,
                    onValueChange = {
                        text = it
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 32.dp)
                        .weight(1f),
                    placeholder = { Text("Текст для подписи") }
                )
                // Both buttons send the same current text; only the view-model method differs.
                MainButton(
                    "Подписать через вебвью",
                    onClick = { viewModel.onSignThroughWebViewButtonClick(text) },
                )
                Spacer(Modifier.size(16.dp))
                MainButton(
                    "Подписать",
                    onClick = { viewModel.onSignButtonClick(text) },
                )
                Spacer(Modifier.height(64.dp))
            }
        }
    }
}
