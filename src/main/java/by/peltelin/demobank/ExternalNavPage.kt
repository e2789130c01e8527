/*
 * The pages an ExternalNavCommand can target: the result page or the payment result page.
 */
package by.peltelin.demobank

enum class ExternalNavPage { RESULT, PAYMENT_RESULT }
