/*
 * Holds the start screen's UI state: one text field with a default greeting.
 */
package by.peltelin.demobank.features.start

data class StartScreenState(
    val text: String = "Hello, New Model!"
)
