/*
 * Drives the payment result screen through one state flow, moving its mode from link to signed
 * payment to payment order, with loading and error shown in between. onLaunchScreen has to run
 * first, because it stores the sign result URL that the get-result step later reads back from the
 * state. That step stores the signature, and both send steps read it from the state and pass it on
 * with the held payment.
 */
package by.peltelin.demobank.features.payment.result

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import by.peltelin.demobank.repositories.PaymentOrder
import by.peltelin.demobank.repositories.PaymentRepository
import by.peltelin.demobank.repositories.PaymentSignRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PaymentResultViewModel(
    private val paymentSignRepository: PaymentSignRepository,
    private val paymentRepository: PaymentRepository,
) : ViewModel() {

    private val _state: MutableStateFlow<PaymentResultScreenUiState> =
        MutableStateFlow(PaymentResultScreenUiState())

    val state: StateFlow<PaymentResultScreenUiState> = _state.asStateFlow()

    /**
     * Without a sign session in the repository, the screen opens in error mode and the URL in the
     * state stays empty.
     */
    fun onLaunchScreen() {
        val signResultUrl = paymentSignRepository.signResultUrl
        if (signResultUrl != null) {
            _state.update {
                it.copy(
                    viewMode = PaymentResultScreenMode.LINK,
                    signResultUrl = signResultUrl,
                )
            }
        } else {
            showError("Сессия подписи платежки не начата")
        }
    }

    fun onButtonGetResultClicked() {
        // Loading is shown before the coroutine starts, so the UI switches at once while the
        // request is still pending.
        showLoading()

        viewModelScope.launch {
            // Reads the URL from the state rather than the repository, so it is the empty default
            // if onLaunchScreen never found one.
            val result = paymentSignRepository.getSignResult(state.value.signResultUrl)
            if (result.isSuccess) {
                val signResult = result.getOrNull()

                _state.update {
                    it.copy(
                        viewMode = PaymentResultScreenMode.SIGNED_PAYMENT,
                        signResult = signResult!!,
                    )
                }
            }
            // An exception without a message falls back to the fixed text.
            result.exceptionOrNull()?.let {
                showError(
                    it.message
                        ?: "Ошибка получения результата подписи платежки"
                )
            }
        }
    }

    fun onButtonSendToPlatformClicked() {
        showLoading()

        viewModelScope.launch {
            // This is empty until a get-result call has succeeded.
            val signResult = state.value.signResult
            // Without a held payment, e.g. after the process was restored, nothing is sent.
            val payment = paymentRepository.getPayment()
                ?: return@launch showError("Платеж не сформирован")
            val result = paymentSignRepository.sendToPlatform(signResult, payment)

            if (result.isSuccess) {
                val order = result.getOrNull()
                // The order supplies both the accepted flag and the text shown in order mode.
                showOrder(order!!)
            }
            result.exceptionOrNull()
                ?.let {
                    showError(
                        it.message
                            ?: "Ошибка отправки подписанной платежки на платформу"
                    )
                }
        }
    }

    /**
     * Follows the same flow as onButtonSendToPlatformClicked but calls sendInvalidToPlatform, and
     * its errors use the same fallback text.
     */
    fun onButtonSendToPlatformInvalidClicked() {
        showLoading()

        viewModelScope.launch {
            val signResult = state.value.signResult
            val payment = paymentRepository.getPayment()
                ?: return@launch showError("Платеж не сформирован")
            val result = paymentSignRepository.sendInvalidToPlatform(signResult, payment)

            if (result.isSuccess) {
                val order = result.getOrNull()
                showOrder(order!!)
            }
            result.exceptionOrNull()
                ?.let {
                    showError(
                        it.message
                            ?: "Ошибка отправки подписанной платежки на платформу"
                    )
                }
        }
    }

    /**
     * Only the mode and message change, so the URL, signature and order keep their earlier values.
     */
    private fun showError(message: String) {
        _state.update {
            it.copy(
                viewMode = PaymentResultScreenMode.ERROR,
                errorMessageText = message,
            )
        }
    }

    private fun showLoading() {
        _state.update {
            it.copy(
                viewMode = PaymentResultScreenMode.LOADING,
            )
        }
    }

    /**
     * Overwrites paymentAccepted, which otherwise keeps its default of true.
     */
    private fun showOrder(order: PaymentOrder) {
        _state.update {
            it.copy(
                viewMode = PaymentResultScreenMode.PAYMENT_ORDER,
                paymentAccepted = order.isAccepted,
                paymentOrder = order.value,
            )
        }
    }
}
