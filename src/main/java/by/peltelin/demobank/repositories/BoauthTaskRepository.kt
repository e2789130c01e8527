package by.peltelin.demobank.repositories

/**
 * Turns task links into boauth2 URIs. Failures are reported through the returned Result.
 */
interface BoauthTaskRepository {
    /**
     * Request task URL to obtain boauth2 task URL.
     *
     * @param url task URL starting with http(s) or
     * boauth2 URL starting with boauth2, which should be returned as is.
     *
     * @return Result with URI with boauth2 scheme.
     */
    suspend fun getBauthTaskUrl(url: String): Result<String>
}
