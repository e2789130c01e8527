/*
 * Selectable domains, each with its lowercase domain string.
 */
package by.peltelin.demobank.repositories

enum class DomainType(
    val domain: String,
) {
    ALPHA("alpha"), BETA("beta")
}
