/*
 * Wraps a NavHostController with one method per screen. Each method builds a route string from
 * AppScreens or AppDestinations and then pushes or pops it. Routes with arguments URL-encode their
 * values first, so the destination's query placeholders receive them intact.
 */
package by.peltelin.demobank

import android.util.Log
import androidx.navigation.NavHostController
import java.net.URLEncoder

class AppNavigationActions(private val navController: NavHostController) {

    fun navigateBack() {
        Log.d("AppNavigationActions", "navigateBack")
        navController.popBackStack()
    }

    /**
     * Pops everything above the start screen but keeps the start screen itself on top.
     */
    fun navigateBackToStartScreen() {
        navController.popBackStack(AppDestinations.START_SCREEN_ROUTE, inclusive = false)
    }

    fun navigateToHomeScreen() {
        navController.navigate(AppDestinations.HOME_SCREEN_ROUTE)
    }

    fun navigateToAuthMenuScreen() {
        navController.navigate(AppDestinations.AUTH_SCREEN_ROUTE)
    }

    fun navigateToSignMenuScreen() {
        navController.navigate(AppDestinations.SIGN_SCREEN_ROUTE)
    }

    fun navigateToResultScreen(data: String? = null) {
        val encoded = data?.let { URLEncoder.encode(it, "UTF-8") }
        val route = "${AppScreens.RESULT_SCREEN}?${AppDestinationsNavArgs.RETURN_DEEPLINK}=$encoded"
        navController.navigate(route)
    }

    fun navigateToWebViewScreen(url: String, useBelTls: Boolean = false) {
        val encoded = URLEncoder.encode(url, "UTF-8")
        // The useBelTls flag is passed as the useProxy argument, written as true or false.
        val route = "${AppScreens.WEBVIEW_SCREEN}?${AppDestinationsNavArgs.URI}=$encoded&${AppDestinationsNavArgs.USE_PROXY}=${useBelTls}"
        navController.navigate(route)
    }

    fun navigateToStartPaymentScreen() {
        navController.navigate(AppDestinations.START_PAYMENT_SCREEN_ROUTE)
    }

    fun navigateToFormPaymentScreen() {
        navController.navigate(AppDestinations.FORM_PAYMENT_SCREEN_ROUTE)
    }

    fun navigateToShowPaymentScreen() {
        navController.navigate(AppDestinations.SHOW_PAYMENT_SCREEN_ROUTE)
    }

    fun navigateToPaymentResultScreen() {
        navController.navigate(AppDestinations.PAYMENT_RESULT_SCREEN_ROUTE)
    }
}
