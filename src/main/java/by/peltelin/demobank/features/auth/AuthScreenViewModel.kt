/*
 * Holds the auth screen's state and moves it between modes as the user picks a login method. Both
 * auth URLs are fetched from AuthRepository once, when the view model is built. Choosing web or
 * direct auth sets LOADING and calls getParData in a coroutine. That call ends in DEEPLINK with
 * the returned URI or in ERROR with the failure message. Opening the deeplink then starts an
 * activity for that URI.
 */
package by.peltelin.demobank.features.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import by.peltelin.demobank.repositories.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel для экрана авторизации
 */
class AuthScreenViewModel(
    val authRepository: AuthRepository,
    val context: Context
) : ViewModel() {

    private val _state = MutableStateFlow(
        AuthScreenState(
            webViewIntAuthUrl = authRepository.getWebViewAuthUrl(useBelTls = false),
            webViewBelAuthUrl = authRepository.getWebViewAuthUrl(useBelTls = true)
        )
    )
    /**
     * A read-only view of _state; only this class writes to it.
     */
    val state: StateFlow<AuthScreenState>
        get() = _state

    fun onButtonAuthWithWebClicked() {
        requestParData(true)
    }

    fun onButtonAuthMethodAppClicked() {
        _state.update { it.copy(viewMode = AuthScreenMode.MENU_APP_AUTH) }
    }

    fun onButtonAuthDirectClicked() {
        requestParData(false)
    }

    fun onButtonOpenDeeplinkClicked() {
        // открываем приложение по deeplink'у
        try {
            val uri = Uri.parse(_state.value.deeplinkUri)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            _state.update { it.copy(
                viewMode = AuthScreenMode.ERROR,
                errorMessageText = e.message ?: "Unknown error"
            ) }
        }
    }

    private fun requestParData(useWebMode: Boolean) {
        // LOADING is set before the coroutine starts, so the mode changes at once while the
        // request is still pending.
        _state.update { it.copy(viewMode = AuthScreenMode.LOADING) }
        // viewModelScope cancels the request if the view model is cleared.
        viewModelScope.launch {
            authRepository.getParData(useWebMode)
                .onSuccess { uriStr ->
                    _state.update { it.copy(
                        viewMode = AuthScreenMode.DEEPLINK,
                        deeplinkUri = uriStr
                    ) }
                }
                .onFailure { e ->
                    e.printStackTrace()
                    _state.update { it.copy(
                        viewMode = AuthScreenMode.ERROR,
                        errorMessageText = e.message ?: "Unknown error"
                    ) }
                }
        }
    }
}
