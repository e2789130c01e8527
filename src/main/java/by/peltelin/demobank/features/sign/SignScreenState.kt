/*
 * Pairs the sign screen mode with an error message; starts in INPUT_DATA with a default message.
 */
package by.peltelin.demobank.features.sign

data class SignScreenState(
    val viewMode: SignScreenMode = SignScreenMode.INPUT_DATA,
    val errorMessageText: String = "Возникла непредвиденная ситуация."
)
