/*
 * Immutable screen state: display mode, payment JSON text and error message, all defaulted.
 */
package by.peltelin.demobank.features.payment.show

data class ShowPaymentUiState(
    val viewMode: ShowPaymentScreenMode = ShowPaymentScreenMode.SHOW_DATA,
    val paymentJson: String = "",
    val error: String = "Произошла ошибка"
)
