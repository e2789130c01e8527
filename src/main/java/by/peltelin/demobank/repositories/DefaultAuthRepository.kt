/*
 * Talks to the OAuth server through the injected Ktor client. It builds the web view's
 * authorization URL, pushes an authorization request and turns the returned request_uri into an
 * authorization URL, trades a code for tokens, and fetches the resource with a bearer token. The
 * methods share the host, client id and redirect URI constants from the companion, so the
 * redirect_uri sent with the code matches the one in the authorization request. Each suspend
 * method catches any exception, logs it under one tag and returns it as a failed Result rather
 * than throwing.
 */
package by.peltelin.demobank.repositories

import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.Parameters
import io.ktor.http.formUrlEncode

class DefaultAuthRepository(
    val httpClient: HttpClient
) : AuthRepository {

    override fun getWebViewAuthUrl(useBelTls: Boolean): String {
        // The bel URL is plain http: the signing app's local bel TLS proxy secures it. The query
        // holds only characters that a URL query allows as they are.
        val scheme = if (useBelTls) "http" else "https"
        return "$scheme://$HOST$AUTHORIZE_PATH?client_id=$CLIENT_ID&response_type=code&redirect_uri=$REDIRECT_URI"
    }

    override suspend fun getParData(useWebMode: Boolean): Result<String> {
        val formParams = Parameters.build {
            append("client_id", CLIENT_ID)
            append("response_type", "code")
            append("redirect_uri", REDIRECT_URI)
            if (!useWebMode) {
                append("jobUri", "urn:peltelin:oauth:job:dev_idcard_reader")
                append("job_flow", "true")
            }
        }
        return try {
            val response: HttpResponse = httpClient.post("https://$HOST$PAR_PATH") {
                header(HttpHeaders.Accept, "application/json")
                header(HttpHeaders.ContentType, ContentType.Application.FormUrlEncoded)
                setBody(formParams.formUrlEncode())
            }
            // A reply that cannot be decoded as ParResponse throws here, and the catch below turns
            // it into a failed Result.
            val parResponse = response.body<ParResponse>()
            Result.success("https://$HOST$AUTHORIZE_PATH?client_id=$CLIENT_ID&request_uri=${parResponse.request_uri}")
        } catch (e: Exception) {
            Log.d("AR170_DEMO", "Exception: $e")
            Result.failure(e)
        }
    }

    /**
     * A standard authorization_code grant: redirect_uri and client_id repeat the values sent when
     * authorization started.
     */
    override suspend fun getToken(code: String): Result<TokenResponse> {
        val formParams = Parameters.build {
            append("grant_type", "authorization_code")
            append("code", code)
            append("redirect_uri", REDIRECT_URI)
            append("client_id", CLIENT_ID)
        }
        return try {
            // The body is decoded whatever the status, so an error reply arrives as error fields.
            val response: HttpResponse = httpClient.post("https://$HOST$TOKEN_PATH") {
                header(HttpHeaders.Accept, "application/json")
                header(HttpHeaders.ContentType, ContentType.Application.FormUrlEncoded)
                setBody(formParams.formUrlEncode())
            }
            Result.success(response.body<TokenResponse>())
        } catch (e: Exception) {
            Log.d("AR170_DEMO", "Exception: $e")
            Result.failure(e)
        }
    }

    /**
     * The response text is returned as it is, without parsing; any thrown exception becomes a
     * failure.
     */
    override suspend fun getResource(accessToken: String): Result<String> {
        return try {
            val response: HttpResponse = httpClient.get("https://$HOST$RESOURCE_PATH") {
                header(HttpHeaders.Authorization, "Bearer $accessToken")
            }
            Result.success(response.bodyAsText())
        } catch (e: Exception) {
            Log.d("AR170_DEMO", "Exception: $e")
            Result.failure(e)
        }
    }

    /**
     * Shared by all four requests; the host is the same for the web view, PAR, token and resource
     * endpoints.
     */
    companion object {
        private const val HOST = "ioauth.demo.example"
        private const val AUTHORIZE_PATH = "/oauth/authorize"
        private const val PAR_PATH = "/oauth/par"
        private const val TOKEN_PATH = "/oauth/token"
        private const val RESOURCE_PATH = "/api/resource/v1"
        private const val CLIENT_ID = "demobank"
        private const val REDIRECT_URI = "demobank://return"
    }
}
