/*
 * Default values that pre-fill the payment form, with the amount held as text.
 */
package by.peltelin.demobank.features.payment.form

data class FormPaymentUiState(
    val sum: String = "50.00",
    val currency: String = "BYN",
    val recipient: String = "ОАО Счастливая жизнь",
    val payer: String = "Company LLC",
    val info: String = "За саженцы винограда",
)
