/*
 * Snapshot of the payment result screen, whose defaults show the link view before any URL,
 * signature or order exists.
 */
package by.peltelin.demobank.features.payment.result

data class PaymentResultScreenUiState(
    val viewMode: PaymentResultScreenMode = PaymentResultScreenMode.LINK,
    val signResultUrl: String = "",
    val signResult: String = "",
    val paymentAccepted: Boolean = true,
    val paymentOrder: String = "",
    val errorMessageText: String = "Произошла ошибка",
)
