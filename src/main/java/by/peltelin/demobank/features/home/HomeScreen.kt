/*
 * Shows the bank app's home screen. It collects the view model's state and calls its launch hook
 * once, then shows a logo, the current token details and navigation buttons. The token text and
 * the revoke button appear only when the state reports a logged-in user. Navigation is left to the
 * lambdas the caller passes in.
 */
package by.peltelin.demobank.features.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import by.peltelin.demobank.ui.components.Logo
import by.peltelin.demobank.ui.components.MainButton
import by.peltelin.demobank.ui.components.ScreenWithTopBar
import org.koin.androidx.compose.koinViewModel

@Composable
fun HomeScreen(
    viewModel: HomeScreenViewModel = koinViewModel(),
    onGoToBack: () -> Unit,
    onGoToAuthMenuScreen: () -> Unit,
    onGoToSignMenuScreen: () -> Unit,
) {
    // collectAsState recomposes the screen each time the view model's state flow emits, so the
    // token and remaining-time text follow state changes.
    val state by viewModel.state.collectAsState()

    // With Unit as the key, onLaunched runs once when the screen enters composition, not on every
    // recomposition; it runs again only if the screen leaves composition and comes back.
    LaunchedEffect(Unit) {
        viewModel.onLaunched()
    }

    ScreenWithTopBar("Приложение банка", onGoToBack) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            Spacer(modifier = Modifier.height(32.dp))
            Logo()

            // When isLoggedIn is false, the token column and the revoke button are left out
            // entirely rather than disabled.
            if (state.isLoggedIn) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        "Токен:\n${state.authToken}",
                        color = Color.Black,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold
                    )

                    // timeLeft is nullable; null shows the "expired" label in place of a time.
                    Text(
                        "Время действия: ${state.timeLeft ?: "истекло"}",
                        color = Color.Black,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }

                MainButton(
                    "Отозвать токен",
                    onClick = viewModel::onClearTokenButtonClicked,
                )
            }

            // weight(1f) takes all leftover vertical space in the Column, pushing both menu
            // buttons toward the bottom.
            Spacer(modifier = Modifier.weight(1f))

            // Stays visible but disabled while logged out, unlike the authorization menu button
            // below, which is always enabled.
            MainButton(
                "Меню подписи",
                enabled = state.isLoggedIn,
                onClick = onGoToSignMenuScreen
            )

            Spacer(modifier = Modifier.size(16.dp))

            MainButton(
                "Меню авторизации",
                onClick = onGoToAuthMenuScreen
            )

            Spacer(modifier = Modifier.height(64.dp))
        }
    }
}
