/*
 * Base route names. AppDestinations and AppNavigationActions append query arguments to them, so a
 * route built at a call site must begin with the same name as its pattern.
 */
package by.peltelin.demobank

internal object AppScreens {
    const val START_SCREEN = "startScreen"
    const val HOME_SCREEN = "homeScreen"
    const val AUTH_SCREEN = "authScreen"
    const val SIGN_SCREEN = "signScreen"
    const val RESULT_SCREEN = "resultScreen"
    const val WEBVIEW_SCREEN = "webviewScreen"
    const val START_PAYMENT_SCREEN = "START_PAYMENT_SCREEN"
    const val FORM_PAYMENT_SCREEN = "FORM_PAYMENT_SCREEN"
    const val SHOW_PAYMENT_SCREEN = "SHOW_PAYMENT_SCREEN"
    const val PAYMENT_RESULT_SCREEN = "PAYMENT_RESULT_SCREEN"
}
