/*
 * Serializable holder whose snake_case field names serve directly as JSON keys.
 */
package by.peltelin.demobank.repositories

import kotlinx.serialization.Serializable

@Serializable
data class ParResponse(
    val request_uri: String,
    val expires_in: Int
)
