/*
 * The display modes of the auth screen, switched by AuthScreenViewModel.
 */
package by.peltelin.demobank.features.auth

enum class AuthScreenMode { MENU_AUTH_METHOD, MENU_APP_AUTH, LOADING, DEEPLINK, ERROR }
