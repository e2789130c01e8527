/*
 * Serializable holder of three optional strings, ru, be and en, each defaulting to null.
 */
package by.peltelin.demobank.repositories

import kotlinx.serialization.Serializable

@Serializable
data class TextPlain(
    val ru: String? = null,
    val be: String? = null,
    val en: String? = null,
)
