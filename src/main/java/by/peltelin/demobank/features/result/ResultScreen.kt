/*
 * Draws the result screen from ResultScreenViewModel's state. It picks a heading from the result
 * type, then shows blocks by view mode: result text for DEEPLINK and RESULT, a progress indicator
 * for LOADING, and an error message for ERROR. DEEPLINK also gets a button that calls back into
 * the view model to request the result. The view model comes from Koin unless the caller passes
 * one. Back navigation is handed to the top-bar wrapper.
 */
package by.peltelin.demobank.features.result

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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.koin.androidx.compose.koinViewModel

import by.peltelin.demobank.ui.components.MainButton
import by.peltelin.demobank.ui.components.ScreenWithTopBar

@Composable
fun ResultScreen(
    viewModel: ResultScreenViewModel = koinViewModel(),
    onGoToBack: () -> Unit
) {
    // collectAsState recomposes the screen on every new state the view model emits, so each branch
    // below follows the current mode.
    val state by viewModel.state.collectAsState()
    ScreenWithTopBar(
        "Приложение банка",
        onGoToBack
    ) {
        // Vertical scrolling keeps long result text reachable on small screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(modifier = Modifier.size(16.dp))

            // The when is exhaustive over ResultType, so a new enum value will not compile until
            // it gets a heading here.
            val title = when (state.resultType) {
                ResultType.ABSTRACT -> "Результат"
                ResultType.AUTH -> "Результат авторизации"
                ResultType.SIGN -> "Результат подписи"
            }
            Text(
                text = title,
                color = Color.Black,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )

            // DEEPLINK shares this text block with RESULT, so before any result arrives it shows
            // the placeholder above the button.
            if (state.viewMode == ResultScreenMode.DEEPLINK || state.viewMode == ResultScreenMode.RESULT) {
                Spacer(Modifier.size(16.dp))
                // A null resultAsString falls back to a fixed placeholder instead of an empty
                // text.
                val text = state.resultAsString ?: "Результат не получен"
                Text(
                    text = text,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    color = Color.Black,
                    textAlign = TextAlign.Left)
            }
            // Each mode is tested separately, and viewMode holds one value at a time. So LOADING
            // and ERROR each show only their own block, while DEEPLINK shows two.
            if (state.viewMode == ResultScreenMode.LOADING) {
                Spacer(Modifier.weight(1f))
                CircularProgressIndicator()
                Spacer(Modifier.weight(1f))
            }
            if (state.viewMode == ResultScreenMode.ERROR) {
                Spacer(Modifier.weight(1f))
                Text(
                    text = state.errorMessageText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 32.dp),
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.weight(1f))
            }
            // Only DEEPLINK mode offers a manual request. Tapping the button hands control to
            // onButtonGetResultClicked, which decides the next mode.
            if (state.viewMode == ResultScreenMode.DEEPLINK) {
                Spacer(Modifier.weight(1f))
                MainButton(
                    text= "Получить результат",
                    onClick = { viewModel.onButtonGetResultClicked()}
                )
            }
            // The fixed bottom gap keeps the last element off the screen edge.
            Spacer(Modifier.size(64.dp))

        }
    }
}
