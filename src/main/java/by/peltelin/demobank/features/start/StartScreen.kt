/*
 * Renders the start menu inside a titled top-bar screen: a logo at the top, then a column of
 * buttons pushed toward the bottom by a weighted spacer. Two buttons fire VIEW intents for a
 * custom-scheme deep link that differ only in the action query value. Two more hand navigation to
 * the caller's callbacks, and the last only shows a toast.
 */
package by.peltelin.demobank.features.start

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import by.peltelin.demobank.ui.components.Logo
import by.peltelin.demobank.ui.components.MainButton
import by.peltelin.demobank.ui.components.ScreenWithTopBar
import org.koin.androidx.compose.koinViewModel

/**
 * Navigation is not done here: the two menu callbacks are invoked as given, so the caller decides
 * the destination and back stack.
 */
@Composable
fun StartScreen(
    viewModel: StartScreenViewModel = koinViewModel(),
    onGoToHomeScreen: () -> Unit,
    onGoToPaymentScreen: () -> Unit,
) {
    // The context is read during composition so that the click lambdas, which run outside
    // composition, can start activities and show toasts.
    val context = LocalContext.current
    ScreenWithTopBar("Приложение банка") {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Spacer(modifier = Modifier.height(32.dp))

            Logo()

            // weight(1f) takes all the height left over after the fixed spacers and children,
            // which pushes the buttons toward the bottom.
            Spacer(modifier = Modifier.weight(1f))

            MainButton(
                text = "Включить прокси",
                onClick = {
                    val uri = Uri.parse("boauth2://proxy?action=start&return=demobank://proxy")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        // ACTION_VIEW with a custom scheme resolves only if an installed app
                        // handles it; the query carries action=start plus a return deep link in
                        // this app's scheme.
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // With no handler, startActivity throws; catching it keeps the screen
                        // running and shows the URI that could not be opened.
                        Toast.makeText(context, "Не удалось открыть deeplink ($uri)", Toast.LENGTH_SHORT).show()
                    }
                }
            )

            Spacer(modifier = Modifier.size(16.dp))

            MainButton(
                text = "Отключить прокси",
                onClick = {
                    val uri = Uri.parse("boauth2://proxy?action=stop&return=demobank://proxy")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        // This mirrors the start button with action=stop; a change to the scheme
                        // or the return URI must be made in both places.
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(context, "Не удалось открыть deeplink ($uri)", Toast.LENGTH_SHORT).show()
                    }
                }
            )

            Spacer(modifier = Modifier.size(48.dp))

            MainButton(
                text = "Меню оплаты",
                onClick = onGoToPaymentScreen
            )

            Spacer(modifier = Modifier.size(16.dp))

            MainButton(
                text = "Меню E-ID",
                onClick = onGoToHomeScreen
            )

            Spacer(modifier = Modifier.size(16.dp))

            // This button opens no screen; each tap only shows a short toast.
            MainButton(
                text = "Меню облачной ЭЦП\n(работает только в локальной сети Примерсофта)",
                onClick = {
                    Toast.makeText(context, "Отключено в данный момент", Toast.LENGTH_SHORT).show()
                }
            )

            Spacer(modifier = Modifier.height(64.dp))
        }
    }
}
