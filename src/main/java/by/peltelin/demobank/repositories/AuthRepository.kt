package by.peltelin.demobank.repositories

interface AuthRepository {
    /**
     * Authorization URL for the web view; the bel one goes through the signing app's bel TLS proxy.
     */
    fun getWebViewAuthUrl(useBelTls: Boolean): String
    /**
     * Pushes the authorization request and gives the authorization URL with its request_uri.
     */
    suspend fun getParData(useWebMode: Boolean): Result<String>
    /**
     * An error reply of the server is a success carrying TokenResponse.error.
     */
    suspend fun getToken(code: String): Result<TokenResponse>
    suspend fun getResource(accessToken: String): Result<String>
}
