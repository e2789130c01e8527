/*
 * Persists the domain type in SharedPreferences under its enum name. When nothing is stored, a
 * read saves ALPHA and returns it, so the first read also stores the default. Writes use apply,
 * which commits asynchronously.
 */
package by.peltelin.demobank.repositories

import android.content.SharedPreferences

class SharedPrefsSettingsRepository(
    private val prefs: SharedPreferences,
) : SettingsRepository {

    override var domainType: DomainType
        get() {
            val domainType = prefs.getString(DOMAIN_TYPE_KEY, null)
            return if (domainType == null) {
                this.domainType = DomainType.ALPHA
                DomainType.ALPHA
            } else {
                // A stored string that matches no constant makes valueOf throw
                // IllegalArgumentException.
                DomainType.valueOf(domainType)
            }
        }
        set(value) {
            prefs
                .edit()
                .putString(DOMAIN_TYPE_KEY, value.name)
                .apply()
        }

    companion object {
        private const val DOMAIN_TYPE_KEY = "domain_type"
    }
}
