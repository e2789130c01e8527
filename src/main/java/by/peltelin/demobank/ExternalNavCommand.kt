/*
 * A command that names a target page and its data, with the result page as the default.
 */
package by.peltelin.demobank

data class ExternalNavCommand(val page: ExternalNavPage = ExternalNavPage.RESULT, val data: String)
