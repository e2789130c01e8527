/*
 * Drives the result screen from a return deeplink passed as a navigation argument. Initialization
 * URL-decodes that link and shows it in deeplink mode. The button handler then parses it and picks
 * the authorization path when a code query parameter is present, or the signing path when only an
 * id parameter is present. Both paths set the result type, show loading, and publish an error or a
 * result through one state flow. The authorization path exchanges the code for a token, stores a
 * user session, then fetches the resource; the signing path reads its access token from the
 * current session.
 */
package by.peltelin.demobank.features.result

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import by.peltelin.demobank.AppDestinationsNavArgs
import by.peltelin.demobank.repositories.AuthRepository
import by.peltelin.demobank.repositories.SignRepository
import by.peltelin.demobank.repositories.UserSessionRepository
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ResultScreenViewModel(
    val authRepository: AuthRepository,
    val signRepository: SignRepository,
    val userSessionRepository: UserSessionRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Decoded deeplink kept for onButtonGetResultClicked; it is empty when the navigation argument
     * is absent.
     */
    private var returnDeeplink = ""

    /**
     * Only this class changes the flow; collectors see it through the read-only state property.
     */
    private val _state = MutableStateFlow(ResultScreenState())
    val state: StateFlow<ResultScreenState>
        get() = _state

    init {
        val rawReturnDeeplink: String? = savedStateHandle[AppDestinationsNavArgs.RETURN_DEEPLINK]
        val decodeReturnDeeplink: String? = rawReturnDeeplink?.let {
            // Arguments arrive URL-encoded, so percent escapes are decoded before the link is
            // parsed for query parameters.
            URLDecoder.decode(it, StandardCharsets.UTF_8.toString())
        }
        returnDeeplink = decodeReturnDeeplink ?: ""
        _state.update {
            it.copy(
                viewMode = ResultScreenMode.DEEPLINK,
                resultType = ResultType.ABSTRACT,
                resultAsString = returnDeeplink
            )
        }
    }

    /**
     * Loading is set first so the screen shows it while a coroutine path runs; the branch with
     * neither parameter replaces it with an error at once.
     */
    fun onButtonGetResultClicked() {
        _state.update {
            it.copy(
                viewMode = ResultScreenMode.LOADING,
            )
        }

        val uri: Uri = Uri.parse(returnDeeplink)
        val code = uri.getQueryParameter("code")
        val id = uri.getQueryParameter("id")
        // A code takes priority over an id: for a link ending in ?code=abc&id=7, only
        // loadAuthResult runs.
        if (code != null)
            loadAuthResult(code)
        else if (id != null)
            loadSignResult(id)
        else
            _state.update {
                it.copy(
                    viewMode = ResultScreenMode.ERROR,
                    resultType = ResultType.ABSTRACT,
                    errorMessageText = "No 'auth result code' or 'sign result id' in deeplink"
                )
            }
    }

    /**
     * Needs an existing session with an access token; without one it sets an error synchronously
     * and launches nothing.
     */
    fun loadSignResult(id: String) {
        _state.update {
            it.copy(
                resultType = ResultType.SIGN,
            )
        }

        val session = userSessionRepository.getCurrentUserSession()
        val accessToken = session?.accessToken
        if (accessToken == null) {
            _state.update {
                it.copy(
                    viewMode = ResultScreenMode.ERROR,
                    errorMessageText = "No user session found",
                )
            }
            return
        }

        // The repository call runs in viewModelScope, so it is cancelled when the view model is
        // cleared.
        viewModelScope.launch {

            // Get SIGN RESULT
            val signResult = signRepository.loadSignResult(id, accessToken)

            // A failure sets the error text from the exception, and a success replaces loading
            // with the returned string, so only one of the two updates applies.
            val exception = signResult.exceptionOrNull()
            if (exception != null) {
                exception.printStackTrace()
                _state.update {
                    it.copy(
                        viewMode = ResultScreenMode.ERROR,
                        errorMessageText = exception.message ?: "Unknown error"
                    )
                }
            }
            if (signResult.isSuccess) {
                val res = signResult.getOrThrow()

                _state.update {
                    it.copy(
                        viewMode = ResultScreenMode.RESULT,
                        resultAsString = res
                    )
                }
            }
        }
    }

    fun loadAuthResult(code: String) {
        _state.update {
            it.copy(
                resultType = ResultType.AUTH,
            )
        }

        viewModelScope.launch {

            // Get TOKEN
            val tokenResult = authRepository.getToken(code)

            // On a failed call the exception text is set here, but getOrNull below then returns
            // null and the fixed message overwrites it.
            val tokenResultException = tokenResult.exceptionOrNull()
            if (tokenResultException != null) {
                tokenResultException.printStackTrace()
                _state.update {
                    it.copy(
                        viewMode = ResultScreenMode.ERROR,
                        errorMessageText = tokenResultException.message ?: "Unknown error"
                    )
                }
            }

            val token = tokenResult.getOrNull()
            if (token == null) {
                _state.update {
                    it.copy(
                        viewMode = ResultScreenMode.ERROR,
                        errorMessageText = "Не удалось загрузить токен аутентификации"
                    )
                }
                return@launch
            }

            // A token object can carry a server error field instead of credentials; its
            // description is shown in the error text.
            if (token.error != null) {
                _state.update {
                    it.copy(
                        viewMode = ResultScreenMode.ERROR,
                        errorMessageText = "Сервер вернул ошибку:\n ${token.error_description}"
                    )
                }
                return@launch
            }

            // A missing scope counts as an unusable response, and the token's string form goes
            // into the message; passing this check leads to the session save, which asserts the
            // access token, refresh token and expiry as non-null.
            if (token.scope == null) {
                _state.update {
                    it.copy(
                        viewMode = ResultScreenMode.ERROR,
                        errorMessageText = "Что-то пошло не так. Ответ сервера: $token"
                    )
                }
                return@launch
            }

            // Save CurrentUserSession
            userSessionRepository.createUserSession(
                token.access_token!!,
                token.refresh_token!!,
                token.expires_in!!
            )

            // Get RESOURCE
            val resourceResult = authRepository.getResource(token.access_token)

            // Same pattern as the sign result: error text on failure, result mode and the resource
            // string on success.
            val resourceResultException = resourceResult.exceptionOrNull()
            if (resourceResultException != null) {
                resourceResultException.printStackTrace()
                _state.update {
                    it.copy(
                        viewMode = ResultScreenMode.ERROR,
                        errorMessageText = resourceResultException.message ?: "Unknown error"
                    )
                }
            }
            if (resourceResult.isSuccess) {
                val res = resourceResult.getOrThrow()

                // The resource string is also stored on the current session, when
                // getCurrentUserSession returns one.
                userSessionRepository.getCurrentUserSession()?.resourcesAsString = res

                _state.update {
                    it.copy(
                        viewMode = ResultScreenMode.RESULT,
                        resultAsString = res
                    )
                }
            }
        }
    }

}
