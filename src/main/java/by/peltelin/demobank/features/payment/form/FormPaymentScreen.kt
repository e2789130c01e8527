/*
 * Shows a payment form. The sum, currency, recipient and transfer info come read-only from the
 * view model's uiState. The payer's name and identification number are edited in text fields bound
 * to separate view model properties. The confirm button first notifies the view model and then
 * hands control to the caller's navigation callback. The view model defaults to one resolved by
 * Koin, and the caller supplies both navigation actions.
 */
package by.peltelin.demobank.features.payment.form

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.koin.androidx.compose.koinViewModel

import by.peltelin.demobank.ui.components.MainButton
import by.peltelin.demobank.ui.components.ScreenWithTopBar
import by.peltelin.demobank.ui.components.TextDefault

@Composable
fun FormPaymentScreen(
    viewModel: FormPaymentViewModel = koinViewModel(),
    onGoToBack: () -> Unit,
    onGoToShowPaymentScreen: () -> Unit
) {
    // The delegated state re-reads uiState on each emission, so the value texts below recompose
    // whenever the view model publishes a new state.
    val state by viewModel.uiState.collectAsState()
    BackHandler(false) {
        onGoToBack()
    }
    ScreenWithTopBar(
        "Приложение банка",
        onGoToBack
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Column(Modifier.padding(16.dp)) {
                // Each label is followed by its value in the theme's primary colour, and the pairs
                // are separated by 12 dp spacers.
                TextDefault("Сумма платежа:")
                TextDefault(state.sum, MaterialTheme.colorScheme.primary)
                Spacer(modifier = Modifier.height(12.dp))

                TextDefault("Валюта перевода:")
                TextDefault(state.currency, MaterialTheme.colorScheme.primary)
                Spacer(modifier = Modifier.height(12.dp))

                TextDefault("Получатель:")
                TextDefault(state.recipient, MaterialTheme.colorScheme.primary)
                Spacer(modifier = Modifier.height(12.dp))

                // Payer fields read the view model's properties and write them through its update
                // functions rather than going through uiState.
                OutlinedTextField(
                    value = viewModel.payerName,
                    onValueChange = {
                        viewModel.updatePayerName(it)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { TextDefault(text = "ФИО плательщика:") }
                )
                Spacer(modifier = Modifier.height(12.dp))

                // Same pattern as the name field: each edit goes to the view model, and the field
                // displays the view model's property rather than local text.
                OutlinedTextField(
                    value = viewModel.payerIdentification,
                    onValueChange = {
                        viewModel.updatePayerIdentification(it)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { TextDefault(text = "Идентификационный номер плательщика:") }
                )

                Spacer(modifier = Modifier.height(12.dp))
                TextDefault("Информация о денежном переводе:")
                TextDefault(state.info, MaterialTheme.colorScheme.primary)
            }

            // This weighted spacer takes all height left in the full-size column, which pushes the
            // confirm button toward the bottom, above the fixed 64 dp gap.
            Spacer(modifier = Modifier.weight(1f))

            // The confirm handler is called before navigation and returns first, but any
            // asynchronous work it starts is not awaited before the next screen opens.
            MainButton(
                text = "Подтвердить",
                onClick = {
                    viewModel.onButtonConfirmClicked()
                    onGoToShowPaymentScreen()
                }
            )
            Spacer(modifier = Modifier.height(64.dp))
        }
    }
}
