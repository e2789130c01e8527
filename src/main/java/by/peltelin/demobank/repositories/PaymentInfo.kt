/*
 * Plain holder of payment fields, all kept as strings, including the sum.
 */
package by.peltelin.demobank.repositories

data class PaymentInfo(
    val sum: String,
    val currency: String,
    val recipient: String,
    val payerName: String,
    val payerIdentification: String,
    val info: String
)
