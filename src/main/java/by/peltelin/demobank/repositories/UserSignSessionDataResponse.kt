/*
 * Serializable sign-session response with a required session id and four optional strings, each
 * mapped by SerialName to a snake_case JSON key.
 */
package by.peltelin.demobank.repositories

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding throws when session_id is absent, while any other missing key leaves its property null.
 */
@Serializable
data class UserSignSessionDataResponse(

    @SerialName("session_id")
    val sessionId: String,

    @SerialName("progress_events")
    val progressEvents: String? = null,

    @SerialName("fwd_url")
    val fwdUrl: String? = null,

    @SerialName("job_url")
    val jobUrl: String? = null,

    @SerialName("cms_url")
    val cmsUrl: String? = null,

)
