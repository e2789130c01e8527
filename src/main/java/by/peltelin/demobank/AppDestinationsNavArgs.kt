/*
 * Argument keys shared by the route patterns and the code that fills them.
 */
package by.peltelin.demobank

object AppDestinationsNavArgs {
    const val URI = "uri"
    const val RETURN_DEEPLINK = "returnDeeplink"
    const val USE_PROXY = "useProxy"
}
