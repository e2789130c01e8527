/*
 * Suspending, Result-returning calls that start a sign session and load a result.
 */
package by.peltelin.demobank.repositories

interface SignRepository {
    suspend fun startSignSession(text: String, authToken: String, webview: Boolean): Result<SignResponse>
    suspend fun loadSignResult(id: String, authToken: String): Result<String?>
}
