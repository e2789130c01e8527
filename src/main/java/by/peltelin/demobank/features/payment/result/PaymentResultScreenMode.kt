package by.peltelin.demobank.features.payment.result

/**
 * Mode of the screen.
 */
enum class PaymentResultScreenMode {
    /**
     * Initial mode, matching the UI state default, before any sign result exists.
     */
    LINK,
    SIGNED_PAYMENT,
    PAYMENT_ORDER,
    LOADING,
    ERROR,
}
