/*
 * Holds a session's access and refresh tokens, its expiry time, and mutable resources text.
 */
package by.peltelin.demobank.repositories

data class UserSession(
  val accessToken: String,
  val refreshToken: String,
  val expiresTime: Long,
  var resourcesAsString: String? = null,
)
