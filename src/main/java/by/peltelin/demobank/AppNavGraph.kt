/*
 * Builds the app's Compose navigation graph by mapping each route constant to a screen and wiring
 * that screen's callbacks to AppNavigationActions methods. External commands arrive through a
 * StateFlow. Each new non-null value first calls navigateBackToStartScreen and then pushes either
 * the result screen or the payment result screen. By default the navController and navActions are
 * remembered together, so the actions drive the same controller that the NavHost uses. A caller
 * that supplies its own navController should also supply matching navActions.
 */
package by.peltelin.demobank

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import by.peltelin.demobank.features.auth.AuthScreen
import by.peltelin.demobank.features.home.HomeScreen
import by.peltelin.demobank.features.payment.form.FormPaymentScreen
import by.peltelin.demobank.features.payment.result.PaymentResultScreen
import by.peltelin.demobank.features.payment.show.ShowPaymentScreen
import by.peltelin.demobank.features.payment.start.StartPaymentScreen
import by.peltelin.demobank.features.result.ResultScreen
import by.peltelin.demobank.features.sign.SignScreen
import by.peltelin.demobank.features.start.StartScreen
import by.peltelin.demobank.features.webview.WebViewScreen
import kotlinx.coroutines.flow.StateFlow

@Composable
fun AppNavGraph(
    externalNavFlowState: StateFlow<ExternalNavCommand?>,
    modifier: Modifier = Modifier,
    navController: NavHostController = rememberNavController(),
    startDestination: String = AppDestinations.START_SCREEN_ROUTE,
    navActions: AppNavigationActions = remember(navController) { AppNavigationActions(navController) }
) {
    // Turning the flow into Compose state makes each new value recompose this function and restart
    // the LaunchedEffect keyed on it.
    val externalNavState by externalNavFlowState.collectAsState()
    // Re-run whenever an external command (e.g. from a deep link) arrives
    LaunchedEffect(externalNavState) {
        // A null value means no pending command, so nothing happens. StateFlow drops a value equal
        // to the current one, so sending the same command twice in a row does not re-run the
        // navigation.
        externalNavFlowState.value?.let { externalNavCommand ->
            when (externalNavCommand.page) {
                ExternalNavPage.RESULT -> {
                    // The order matters here. navigateBackToStartScreen runs before the push, so
                    // the push is applied to the stack that call leaves behind.
                    navActions.navigateBackToStartScreen()
                    // Only RESULT forwards the command's data, passing it to
                    // navigateToResultScreen.
                    navActions.navigateToResultScreen(externalNavCommand.data)
                }

                ExternalNavPage.PAYMENT_RESULT -> {
                    navActions.navigateBackToStartScreen()
                    // PAYMENT_RESULT passes no data on to the destination.
                    navActions.navigateToPaymentResultScreen()
                }
            }
        }
    }
    // The caller's modifier is extended with fillMaxSize and the theme background, so every
    // destination is drawn on the same background.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        composable(route = AppDestinations.START_SCREEN_ROUTE) {
            StartScreen(
                onGoToHomeScreen = navActions::navigateToHomeScreen,
                onGoToPaymentScreen = navActions::navigateToStartPaymentScreen
            )
        }
        composable(route = AppDestinations.HOME_SCREEN_ROUTE) {
            HomeScreen(
                onGoToBack = navActions::navigateBack,
                onGoToAuthMenuScreen = navActions::navigateToAuthMenuScreen,
                onGoToSignMenuScreen = navActions::navigateToSignMenuScreen
            )
        }
        composable(route = AppDestinations.AUTH_SCREEN_ROUTE) {
            authScreenContent(navActions)
        }
        composable(route = AppDestinations.SIGN_SCREEN_ROUTE) {
            signScreenContent(navActions)
        }
        // This route declares the RETURN_DEEPLINK argument as an optional string.
        composable(
            route = AppDestinations.RESULT_SCREEN_ROUTE,
            arguments = listOf(
                navArgument(AppDestinationsNavArgs.RETURN_DEEPLINK) {
                    type = NavType.StringType
                    // With nullable set to true, the argument may be absent or null when this
                    // route is opened.
                    nullable = true
                }
            )
        ) { 
            resultScreenContent(navActions)
        }
        composable(route = AppDestinations.WEBVIEW_SCREEN_ROUTE) {
            webviewScreenContent(navActions)
        }
        composable(route = AppDestinations.START_PAYMENT_SCREEN_ROUTE) {
            startPaymentScreenContent(navActions)
        }
        composable(route = AppDestinations.FORM_PAYMENT_SCREEN_ROUTE) {
            formPaymentScreenContent(navActions)
        }
        composable(route = AppDestinations.SHOW_PAYMENT_SCREEN_ROUTE) {
            // Back from this screen calls navigateBackToStartScreen rather than navigateBack.
            ShowPaymentScreen(onGoToBack = navActions::navigateBackToStartScreen)
        }
        composable(route = AppDestinations.PAYMENT_RESULT_SCREEN_ROUTE) {
            // Back here also calls navigateBackToStartScreen, the same action the external
            // PAYMENT_RESULT command runs before showing this screen.
            PaymentResultScreen(onGoToBack = navActions::navigateBackToStartScreen)
        }
    }
}

/**
 * AuthScreen can go back or open the web view screen.
 */
@Composable
private fun authScreenContent(navActions: AppNavigationActions) {
    AuthScreen(
        onGoToBack = navActions::navigateBack,
        onGoToWebView = navActions::navigateToWebViewScreen
    )
}

/**
 * SignScreen has the same two callbacks as AuthScreen: back and open the web view screen.
 */
@Composable
private fun signScreenContent(navActions: AppNavigationActions) {
    SignScreen(
        onGoToBack = navActions::navigateBack,
        onGoToWebView = navActions::navigateToWebViewScreen
    )
}

/**
 * ResultScreen receives only a back callback.
 */
@Composable
private fun resultScreenContent(navActions: AppNavigationActions) {
    ResultScreen(onGoToBack = navActions::navigateBack)
}

/**
 * WebViewScreen uses plain navigateBack, so it returns to whichever screen opened it.
 */
@Composable
private fun webviewScreenContent(navActions: AppNavigationActions) {
    WebViewScreen(onGoToBack = navActions::navigateBack)
}

/**
 * This is the first step of the payment flow, and it continues to the form screen.
 */
@Composable
private fun startPaymentScreenContent(navActions: AppNavigationActions) {
    StartPaymentScreen(
        onGoToBack = navActions::navigateBack,
        onGoToFormPaymentScreen = navActions::navigateToFormPaymentScreen
    )
}

/**
 * The form step continues to the show payment screen, whose back action calls
 * navigateBackToStartScreen.
 */
@Composable
private fun formPaymentScreenContent(navActions: AppNavigationActions) {
    FormPaymentScreen(
        onGoToBack = navActions::navigateBack,
        onGoToShowPaymentScreen = navActions::navigateToShowPaymentScreen
    )
}
