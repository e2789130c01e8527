/*
 * Drives the payment screen: onLaunchScreen copies the stored payment JSON into the state or
 * switches to error mode. onButtonSignClicked shows loading, asks the sign repository for a sign
 * task URL built from that JSON, then opens the URL through an ACTION_VIEW intent. onLaunchScreen
 * should run first, because signing reads paymentJson from the state, which stays empty otherwise.
 * Sign-task failures and deeplink failures both end in ERROR mode with a message.
 */
package by.peltelin.demobank.features.payment.show

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import by.peltelin.demobank.repositories.PaymentRepository
import by.peltelin.demobank.repositories.PaymentSignRepository
import by.peltelin.demobank.repositories.ProxyDisabledException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ShowPaymentViewModel(
    private val paymentRepository: PaymentRepository,
    private val paymentSignRepository: PaymentSignRepository,
    private val context: Context
) : ViewModel() {
    private val _uiState = MutableStateFlow(ShowPaymentUiState())
    /**
     * Read-only view, so only this class changes the state.
     */
    val uiState = _uiState.asStateFlow()

    fun onLaunchScreen(){
        val payment = paymentRepository.getPayment()

        // When a payment is found, viewMode keeps its current value, which is SHOW_DATA by
        // default.
        if (payment != null){
            _uiState.update {
                it.copy(
                    paymentJson = payment
                )
            }
        }
        else{
            _uiState.update {
                it.copy(
                    viewMode = ShowPaymentScreenMode.ERROR,
                    error = "Платеж не сформирован"
                )
            }
        }
    }

    fun onButtonSignClicked(){
        // Set before the coroutine starts so the screen shows loading at once; the result below
        // changes the mode again.
        _uiState.update {
            it.copy(
                viewMode = ShowPaymentScreenMode.LOADING
            )
        }

        viewModelScope.launch {
            // Uses the JSON held in the state, so it is an empty string if no payment was loaded.
            val signTask = paymentSignRepository.getSignTask(uiState.value.paymentJson)

            // On success the payment is shown again for when the user returns from the external app.
            signTask.onSuccess { signTaskUrl ->
                _uiState.update { it.copy(viewMode = ShowPaymentScreenMode.SHOW_DATA) }
                openDeeplink(signTaskUrl)
            }

            signTask.onFailure {
                // A disabled proxy gets its own hint, while other errors append the exception
                // message.
                val message = when (it) {
                    is ProxyDisabledException ->
                        "Ошибка взаимодействия с сервером. Для выполнения операции нужно включить прокси"
                    else ->
                        "Ошибка взаимодействия с сервером: ${it.message}"
                }

                _uiState.update { state ->
                    state.copy(
                        viewMode = ShowPaymentScreenMode.ERROR,
                        error = message
                    )
                }
            }
        }
    }

    private fun openDeeplink(deeplinkStr: String) {
        try {
            val uri = Uri.parse(deeplinkStr)

            val inpIntent = Intent(Intent.ACTION_VIEW, uri)
            // Needed when context is not an Activity, since starting an activity from such a
            // context without this flag throws.
            inpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(inpIntent)

        } catch (e: Exception) {
            e.printStackTrace()
            _uiState.update {
                it.copy(
                    viewMode = ShowPaymentScreenMode.ERROR,
                    error = "Ошибка: ${e.message ?: "Не удалось открыть deeplink ($deeplinkStr)"}"
                )
            }
        }
    }
}
