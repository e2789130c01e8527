/*
 * Immutable UI state for the settings screen, holding the currently selected domain type.
 */
package by.peltelin.demobank.features.settings

import by.peltelin.demobank.repositories.DomainType

data class SettingsScreenState(
    val selectedDomainType: DomainType,
)
