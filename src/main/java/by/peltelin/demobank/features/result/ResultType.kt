/*
 * Which flow a result belongs to: none yet, authorization or signing.
 */
package by.peltelin.demobank.features.result

enum class ResultType {
    ABSTRACT,
    AUTH,
    SIGN
}
