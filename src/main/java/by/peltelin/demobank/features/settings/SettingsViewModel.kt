/*
 * Exposes settings screen state as a StateFlow seeded once from the repository's stored domain
 * type. A selection writes to the repository first and then copies the new value into the flow, so
 * observers see the change.
 */
package by.peltelin.demobank.features.settings

import androidx.lifecycle.ViewModel
import by.peltelin.demobank.repositories.DomainType
import by.peltelin.demobank.repositories.SettingsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class SettingsViewModel(
    private val settingsRepository: SettingsRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(
        SettingsScreenState(
            selectedDomainType = settingsRepository.domainType,
        )
    )

    val state: StateFlow<SettingsScreenState> get() = _state

    fun onDomainTypeSelected(domainType: DomainType) {
        settingsRepository.domainType = domainType
        _state.update { it.copy(selectedDomainType = domainType) }
    }
}
