package by.peltelin.demobank.repositories

/**
 * Single source for the selected domain type, which the settings screen reads and writes.
 */
interface SettingsRepository {
    /**
     * Store selected domain type.
     */
    var domainType: DomainType
}
