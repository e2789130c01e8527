/*
 * Backs the payment form. The payer name and identification are Compose state that the UI edits
 * through the update functions. The other fields come from uiState, which nothing here changes
 * after its defaults are set. On confirm, the values from both sources are combined into one
 * PaymentInfo and sent to the repository.
 */
package by.peltelin.demobank.features.payment.form

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import by.peltelin.demobank.repositories.PaymentInfo
import by.peltelin.demobank.repositories.PaymentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FormPaymentViewModel(
    private val paymentRepository: PaymentRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(FormPaymentUiState())
    val uiState: StateFlow<FormPaymentUiState> = _uiState.asStateFlow()

    /**
     * Backed by Compose snapshot state, so composables that read it recompose whenever the update
     * functions change it.
     */
    var payerName by mutableStateOf("СИДОРОВА ЕЛЕНА СЕРГЕЕВНА")
        private set

    var payerIdentification by mutableStateOf("0000000A000AA0")
        private set

    fun updatePayerName(input: String) {
        payerName = input
    }

    fun updatePayerIdentification(input: String) {
        payerIdentification = input
    }

    fun onButtonConfirmClicked() {
        with(uiState.value) {
            // PaymentInfo is built positionally, so the arguments must stay in the order the
            // constructor declares them.
            paymentRepository.createPayment(
                PaymentInfo(
                    sum,
                    currency,
                    recipient,
                    payerName,
                    payerIdentification,
                    info
                )
            )
        }
    }

}
