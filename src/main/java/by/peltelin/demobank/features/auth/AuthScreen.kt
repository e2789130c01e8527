/*
 * Draws an authentication screen that shows one of several layouts, picked by the viewMode in the
 * view model's state: deeplink text with a button, a loading spinner, an error message, or one of
 * two button menus. Taps on the menu and deeplink buttons go to view-model handlers. The two
 * webview buttons skip the view model and call onGoToWebView directly with a URL read from the
 * current state. Everything sits inside ScreenWithTopBar, whose back action is the caller's
 * onGoToBack.
 */
package by.peltelin.demobank.features.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import by.peltelin.demobank.ui.components.Logo
import by.peltelin.demobank.ui.components.MainButton
import by.peltelin.demobank.ui.components.ScreenWithTopBar
import org.koin.androidx.compose.koinViewModel

/**
 * The view model defaults to the instance Koin resolves, so callers pass only the two navigation
 * callbacks unless they supply their own view model.
 */
@Composable
fun AuthScreen(
    viewModel: AuthScreenViewModel = koinViewModel(),
    onGoToBack: () -> Unit,
    onGoToWebView: (url: String, isUseSavedCookies: Boolean) -> Unit
) {

    // Collecting the flow as Compose state makes the screen recompose on each emission, and every
    // branch below reads state.value again, so the layout always follows the latest viewMode.
    val state = viewModel.state.collectAsState()

    ScreenWithTopBar(
        title = "Приложение банка",
        onGoToBack = onGoToBack
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            Spacer(Modifier.height(32.dp))

            Logo()

            // If deeplinkUri is null, the fallback text is shown in place of an empty line.
            if (state.value.viewMode == AuthScreenMode.DEEPLINK) {
                Text(
                    text = state.value.deeplinkUri ?: "deeplink-ссылка отсутствует",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 32.dp),
                    textAlign = TextAlign.Left
                )
            }

            // This weighted spacer pushes the mode-specific content down. In LOADING and ERROR a
            // second weight(1f) spacer shares the free height equally, which centres the spinner
            // or message; menu buttons end up at the bottom, above the final 64dp gap.
            Spacer(Modifier.weight(1f))

            if (state.value.viewMode == AuthScreenMode.LOADING) {
                CircularProgressIndicator()
                Spacer(Modifier.weight(1f))
            }

            if (state.value.viewMode == AuthScreenMode.ERROR) {
                Text(
                    text = state.value.errorMessageText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 32.dp),
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.weight(1f))
            }

            if (state.value.viewMode == AuthScreenMode.MENU_APP_AUTH) {

                // Both menu choices only notify the view model, which decides the next mode or
                // action.
                MainButton(
                    text = "Взаимодействие \"Приложение -> Браузер -> Приложение\"",
                    onClick = viewModel::onButtonAuthWithWebClicked
                )

                Spacer(Modifier.size(16.dp))

                MainButton(
                    text = "Взаимодействие \"Приложение -> Приложение\"",
                    onClick = viewModel::onButtonAuthDirectClicked
                )

            }

            if (state.value.viewMode == AuthScreenMode.DEEPLINK) {

                MainButton(
                    text = "\nАвторизация\n",
                    onClick = viewModel::onButtonOpenDeeplinkClicked
                )

            }

            if (state.value.viewMode == AuthScreenMode.MENU_AUTH_METHOD) {

                MainButton(
                    text = "Вход в систему через приложение",
                    onClick = viewModel::onButtonAuthMethodAppClicked
                )

                Spacer(Modifier.size(16.dp))

                // The bel URL opens with saved cookies (true); if webViewBelAuthUrl is null, the
                // tap does nothing.
                MainButton(
                    text = "Вход в систему через вебвью (bel)",
                    onClick = {
                        state.value.webViewBelAuthUrl?.let {
                            onGoToWebView(it, true)
                        }
                    }
                )

                Spacer(Modifier.size(16.dp))

                // Same as the bel button, but the int URL opens with saved cookies off (false).
                MainButton(
                    text = "Вход в систему через вебвью (int)",
                    onClick = {
                        state.value.webViewIntAuthUrl?.let {
                            onGoToWebView(it, false)
                        }
                    }
                )

            }

            Spacer(Modifier.height(64.dp))
        }

    }
}
