/*
 * Route patterns for navigation, built from the AppScreens base names. The result and web view
 * routes add query arguments whose {name} placeholders take their keys from
 * AppDestinationsNavArgs.
 */
package by.peltelin.demobank

object AppDestinations {
    const val START_SCREEN_ROUTE = AppScreens.START_SCREEN
    const val HOME_SCREEN_ROUTE        = AppScreens.HOME_SCREEN
    const val AUTH_SCREEN_ROUTE = AppScreens.AUTH_SCREEN
    const val SIGN_SCREEN_ROUTE = AppScreens.SIGN_SCREEN
    /**
     * Expands to resultScreen?returnDeeplink={returnDeeplink}; navigateToResultScreen fills the
     * placeholder with an encoded value.
     */
    const val RESULT_SCREEN_ROUTE = "${AppScreens.RESULT_SCREEN}?${AppDestinationsNavArgs.RETURN_DEEPLINK}={${AppDestinationsNavArgs.RETURN_DEEPLINK}}"
    const val WEBVIEW_SCREEN_ROUTE = "${AppScreens.WEBVIEW_SCREEN}?${AppDestinationsNavArgs.URI}={${AppDestinationsNavArgs.URI}}&${AppDestinationsNavArgs.USE_PROXY}={${AppDestinationsNavArgs.USE_PROXY}}"
    const val START_PAYMENT_SCREEN_ROUTE = AppScreens.START_PAYMENT_SCREEN
    const val FORM_PAYMENT_SCREEN_ROUTE = AppScreens.FORM_PAYMENT_SCREEN
    const val SHOW_PAYMENT_SCREEN_ROUTE = AppScreens.SHOW_PAYMENT_SCREEN
    const val PAYMENT_RESULT_SCREEN_ROUTE = AppScreens.PAYMENT_RESULT_SCREEN
}
