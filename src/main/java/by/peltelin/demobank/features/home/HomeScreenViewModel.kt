/*
 * Shows whether a user session exists and counts down to its expiry. onLaunched copies the session
 * into state through updateUI, then starts a coroutine timer that rewrites timeLeft once per
 * second. Clearing the token removes the session, stops the timer and re-reads the session into
 * state.
 */
package by.peltelin.demobank.features.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import by.peltelin.demobank.repositories.UserSessionRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeScreenViewModel(
    val userSessionRepository: UserSessionRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(HomeScreenState())
    private var timerJob: Job? = null
    val state: StateFlow<HomeScreenState>
        get() = _state

    fun onLaunched() {
        // This must run before runTimer, because the timer reads expirationTime from state rather
        // than from the repository.
        updateUI()
        runTimer()
    }

    private fun runTimer() {
        val expirationTime = state.value.expirationTime
        // A new launch replaces the running timer rather than adding one beside it.
        timerJob?.cancel()
        // When there is no session, updateUI stores 0L rather than null, so the timer starts but
        // its loop condition is false at once.
        if (expirationTime != null) {
            timerJob = viewModelScope.launch {
                // Refresh the remaining session time once per second until it expires
                while (expirationTime - System.currentTimeMillis() > 0) {
                    // For example, 3,725,000 ms left gives 3725 seconds, which is 1 hour, 2
                    // minutes and 5 seconds, shown as "1:02:05". Hours are not wrapped at 24.
                    val timerDiff = expirationTime - System.currentTimeMillis()
                    val seconds = timerDiff / 1000L
                    val hour = seconds / 3600
                    val minute = seconds % 3600 / 60
                    val second = seconds % 60
                    val timeLeft = String.format("%d:%02d:%02d", hour, minute, second)

                    _state.update { it.copy(timeLeft = timeLeft) }
                    // Cancelling timerJob stops the loop at this suspension point.
                    delay(1000L)
                }
            }
        }
    }

    private fun updateUI() {
        _state.update {
            it.copy(
                isLoggedIn = userSessionRepository.getCurrentUserSession() != null,
                authToken = userSessionRepository.getCurrentUserSession()?.accessToken,
                expirationTime = userSessionRepository.getCurrentUserSession()?.expiresTime ?: 0L,
            )
        }
    }

    fun onClearTokenButtonClicked() {
        userSessionRepository.clearCurrentUserSession()
        timerJob?.cancel()
        updateUI()
    }
}
