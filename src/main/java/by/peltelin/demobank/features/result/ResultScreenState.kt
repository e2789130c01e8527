/*
 * Immutable snapshot the result screen renders; defaults give deeplink mode with a generic error
 * text.
 */
package by.peltelin.demobank.features.result

data class ResultScreenState(
    val viewMode: ResultScreenMode = ResultScreenMode.DEEPLINK,
    val resultType: ResultType = ResultType.ABSTRACT,
    val resultAsString: String? = null,
    val errorMessageText: String = "Возникла непредвиденная ситуация."
)
