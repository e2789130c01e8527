/*
 * Immutable auth screen state that the view model replaces with copy. The default error text stays
 * in place until a failure supplies its own message.
 */
package by.peltelin.demobank.features.auth

data class AuthScreenState(
    val webViewIntAuthUrl: String?,
    val webViewBelAuthUrl: String?,
    val viewMode: AuthScreenMode = AuthScreenMode.MENU_AUTH_METHOD,
    val deeplinkUri: String? = null,
    val errorMessageText: String = "Возникла непредвиденная ситуация.",
)
