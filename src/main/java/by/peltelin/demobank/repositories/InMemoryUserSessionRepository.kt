/*
 * Holds at most one session in memory; creation replaces it and clearing nulls it. Expiry is
 * stored as absolute milliseconds, e.g. expiresIn 3600 gives now plus 3,600,000.
 */
package by.peltelin.demobank.repositories

class InMemoryUserSessionRepository : UserSessionRepository {
    private var currentSession: UserSession? = null

    override fun createUserSession(accessToken: String, refreshToken: String, expiresIn: Int) {
        currentSession = UserSession(accessToken, refreshToken, System.currentTimeMillis() + expiresIn * 1000)
    }

    override fun getCurrentUserSession(): UserSession? {
        return currentSession
    }

    override fun clearCurrentUserSession() {
        currentSession = null
    }
}
