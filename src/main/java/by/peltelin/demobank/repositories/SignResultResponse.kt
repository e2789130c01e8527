/*
 * Wraps the signature string that a SignResult carries, serializable with kotlinx.serialization.
 */
package by.peltelin.demobank.repositories

import kotlinx.serialization.Serializable

@Serializable
data class SignResultResponse(
  val signature: String,
)
