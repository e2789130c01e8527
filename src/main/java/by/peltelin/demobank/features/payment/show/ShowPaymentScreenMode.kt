/*
 * The three display states the payment screen switches between.
 */
package by.peltelin.demobank.features.payment.show

enum class ShowPaymentScreenMode {
    SHOW_DATA,
    LOADING,
    ERROR,
}
