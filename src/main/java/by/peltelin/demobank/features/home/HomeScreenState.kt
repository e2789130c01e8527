/*
 * Immutable snapshot of the home screen: login flag, token, session expiry and formatted
 * countdown.
 */
package by.peltelin.demobank.features.home

data class HomeScreenState(
    val isLoggedIn: Boolean = false,
    val authToken: String? = null,
    val expirationTime: Long? = null,
    val timeLeft: String? = null,
)
