/*
 * Keeps the start screen state in a MutableStateFlow seeded with a default StartScreenState and
 * exposes it read-only.
 */
package by.peltelin.demobank.features.start

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class StartScreenViewModel : ViewModel() {
    private val _state = MutableStateFlow(StartScreenState())
    /**
     * The getter returns the same flow typed as StateFlow, so observers can collect it but cannot
     * set values.
     */
    val state: StateFlow<StartScreenState>
        get() = _state

    fun onButtonEIDClicked() {

    }
}
