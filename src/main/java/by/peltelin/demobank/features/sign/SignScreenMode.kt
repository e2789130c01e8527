/*
 * Lists the three display modes the sign screen switches between.
 */
package by.peltelin.demobank.features.sign

enum class SignScreenMode {
    INPUT_DATA, LOADING, ERROR,
}
