/*
 * Pairs a value string with a flag telling whether it was accepted.
 */
package by.peltelin.demobank.repositories

data class PaymentOrder(
    val value: String,
    val isAccepted: Boolean
)
