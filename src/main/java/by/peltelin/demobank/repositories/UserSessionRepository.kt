/*
 * Declares how the current UserSession is read, created from tokens plus an expiry interval in
 * seconds or other units, and cleared.
 */
package by.peltelin.demobank.repositories

interface UserSessionRepository {
  fun getCurrentUserSession(): UserSession?
  fun createUserSession(accessToken: String, refreshToken: String, expiresIn: Int)
  fun clearCurrentUserSession()
}
