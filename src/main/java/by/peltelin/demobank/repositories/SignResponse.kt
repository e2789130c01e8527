/*
 * Serializable reply holding a numeric id and a progress URL string.
 */
package by.peltelin.demobank.repositories

import kotlinx.serialization.Serializable

@Serializable
data class SignResponse(
    val id: Int,
    val progressUrl: String
)
