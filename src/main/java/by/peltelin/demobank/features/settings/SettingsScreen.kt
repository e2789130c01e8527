/*
 * Shows a settings screen where the user picks one of two domain types with radio buttons. The
 * view model comes from Koin by default, and its state decides which button looks selected. Each
 * click sends a DomainType back through onDomainTypeSelected. The back action is only passed on to
 * ScreenWithTopBar.
 */
package by.peltelin.demobank.features.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import by.peltelin.demobank.repositories.DomainType
import by.peltelin.demobank.ui.components.ScreenWithTopBar
import org.koin.androidx.compose.koinViewModel

@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel = koinViewModel(),
    onGoToBack: () -> Unit,
) {
    // The screen recomposes whenever the view model's state emits a new value, so both radio
    // buttons are redrawn from the latest selectedDomainType.
    val state by viewModel.state.collectAsState()

    ScreenWithTopBar("Приложение банка", onGoToBack) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "Настройки",
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally)
                    .padding(vertical = 16.dp),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            // Radio buttons для выбора типа домена
            Text("Тип домена:")

            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A click does not change the selection here. The button turns on only after the
                // view model publishes ALPHA in its state. If the state holds neither ALPHA nor
                // BETA, no button is selected.
                RadioButton(
                    selected = state.selectedDomainType == DomainType.ALPHA,
                    onClick = { viewModel.onDomainTypeSelected(DomainType.ALPHA) }
                )
                Text("alpha")
            }

            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Works like the alpha row but for BETA, so at most one of the two buttons is
                // selected at any time.
                RadioButton(
                    selected = state.selectedDomainType == DomainType.BETA,
                    onClick = { viewModel.onDomainTypeSelected(DomainType.BETA) }
                )
                Text("beta")
            }
        }
    }
}
