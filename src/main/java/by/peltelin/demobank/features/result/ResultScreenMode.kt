/*
 * Lists the four display modes that ResultScreen switches its content on.
 */
package by.peltelin.demobank.features.result

enum class ResultScreenMode {
    DEEPLINK,
    LOADING,
    RESULT,
    ERROR
}
