/*
 * Models the outcome of a signing request: a status, an optional error code with its description,
 * and a nested signature response.
 */
package by.peltelin.demobank.repositories

import kotlinx.serialization.Serializable

@Serializable
data class SignResult(
  val status: String?,
  val error: String?,
  val error_description: String?,
  val response: SignResultResponse?
)
