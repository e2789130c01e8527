/*
 * Runs a signing request for the current user and publishes its progress as a state flow. Both
 * button handlers go through startSignSession, which sets LOADING, looks up the user session,
 * calls the sign repository in viewModelScope, then either restores INPUT_DATA and passes the
 * response on or sets ERROR with a message. The plain button opens the returned progressUrl as a
 * deeplink through the held context; the web view button hands it to openWebViewHandler, which
 * must be set beforehand.
 */
package by.peltelin.demobank.features.sign

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import by.peltelin.demobank.repositories.SignRepository
import by.peltelin.demobank.repositories.SignResponse
import by.peltelin.demobank.repositories.UserSessionRepository

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class SignScreenViewModel(
    val userSessionRepository: UserSessionRepository,
    val signRepository: SignRepository,
    val context: Context
) : ViewModel() {

    /**
     * When null, a successful web view session returns the screen to input but opens nothing.
     */
    var openWebViewHandler: ((url: String) -> Unit)? = null

    /**
     * Only this class writes the mutable flow; observers read it through the read-only state.
     */
    private val _state = MutableStateFlow(SignScreenState())
    val state: StateFlow<SignScreenState>
        get() = _state

    fun onSignButtonClick(text: String) {
        startSignSession(
            text = text,
            inWebView = false
        ) { signResponse ->
            Log.d("SignScreenViewModel", "onSignButtonClick: signResponse = $signResponse")
            openDeeplink(signResponse.progressUrl)
        }
    }

    fun onSignThroughWebViewButtonClick(text: String) {
        startSignSession(
            text = text,
            inWebView = true
        ) { signResponse ->
            openWebViewHandler?.invoke(signResponse.progressUrl)
        }
    }

    private fun openDeeplink(deeplinkStr: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkStr))
            // Required because the held context is not known to be an Activity, and starting an
            // activity from a non-activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()

            // A failure to start the intent, such as no app handling the link, becomes ERROR,
            // using the exception message when it has one.
            _state.update { screenState ->
                screenState.copy(
                    viewMode = SignScreenMode.ERROR,
                    errorMessageText = e.message ?: "Не удалось открыть deeplink ($deeplinkStr)"
                )
            }
        }
    }

    private fun startSignSession(
        text: String,
        inWebView: Boolean,
        onSuccess: (signResponse: SignResponse) -> Unit
    ) {
        // LOADING is set synchronously before the coroutine starts, so the screen reacts to the
        // click at once.
        _state.update { signScreenState ->
            signScreenState.copy(
                viewMode = SignScreenMode.LOADING
            )
        }
        viewModelScope.launch {
            val userSession = userSessionRepository.getCurrentUserSession()
            // Without a stored session, no request is sent and onSuccess never runs.
            if (userSession != null) {
                val signSessionResult = signRepository.startSignSession(
                    text = text,
                    authToken = userSession.accessToken,
                    webview = inWebView
                )

                // The callback runs inside viewModelScope, on the main dispatcher, so it may start
                // activities or call UI handlers. Input comes back first, so the user who returns
                // can sign again.
                signSessionResult
                    .onSuccess { signResponse ->
                        _state.update { it.copy(viewMode = SignScreenMode.INPUT_DATA) }
                        onSuccess(signResponse)
                    }
                    .onFailure { throwable ->
                        _state.update { signScreenState ->
                            signScreenState.copy(
                                viewMode = SignScreenMode.ERROR,
                                errorMessageText = throwable.message ?: "Неизвестная ошибка."
                            )
                        }
                    }
            } else {
                _state.update { screenState ->
                    screenState.copy(
                        viewMode = SignScreenMode.ERROR,
                        errorMessageText = "Не найдена сессия пользователя."
                    )
                }
            }
        }
    }
}
