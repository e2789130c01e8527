package by.peltelin.demobank.repositories

import kotlinx.serialization.Serializable

/**
 * A success carries the tokens and scope; an error reply only error and error_description.
 */
@Serializable
data class TokenResponse(
    val access_token: String? = null,
    val refresh_token: String? = null,
    val expires_in: Int? = null,
    val scope: String? = null,
    val error: String? = null,
    val error_description: String? = null,
)
