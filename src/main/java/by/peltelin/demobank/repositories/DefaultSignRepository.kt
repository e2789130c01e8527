/*
 * Signs text through a remote HTTP service on behalf of a bearer-token holder. startSignSession
 * hashes the text locally and posts only the SHA-256 hex digest, along with fixed form fields,
 * then decodes the JSON reply into a SignResponse. loadSignResult fetches a session's result by id
 * in the URL path and returns the body as raw text. Both methods catch any exception from sending,
 * reading or decoding and return it as a failed Result instead of throwing.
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
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

class DefaultSignRepository(
    val httpClient: HttpClient
) : SignRepository {

    override suspend fun startSignSession(text: String, authToken: String, webview: Boolean): Result<SignResponse> {
        val url = "https://ioauth.demo.example/api/sign/v1"
        // The text itself never leaves the device; the digest is always 64 lowercase hex
        // characters.
        val hash: String = getSHAHash(text)
        Log.d("AR170_DEMO", "text: $text")
        Log.d("AR170_DEMO", "hash: $hash")
        val formParams = Parameters.build {
            append("hash", hash)
            append("hashAlgOid", "1.2.112.0.2.0.34.101.31.81")
            append("returnUrl", "demobank://return")
            append("eventId", "531")
            // The webview flag switches between two field sets: true adds only webview=true, while
            // false adds jobUri and job_flow instead.
            if (webview) {
                append("webview", "true")
            } else {
                append("jobUri", "urn:peltelin:oauth:job:dev_idcard_reader")
                append("job_flow", "true")
            }
        }
        Log.d("AR170_DEMO", "formParams: $formParams")
        return try {
            // The form is encoded to a string here, so setBody sends text that is already encoded,
            // matching the form-urlencoded Content-Type header set below.
            val urlEncodedFormParams = formParams.formUrlEncode()
            val response: HttpResponse = httpClient.post(url) {
                header(HttpHeaders.Accept, "application/json")
                header(HttpHeaders.Authorization, "Bearer $authToken")
                header(HttpHeaders.ContentType, ContentType.Application.FormUrlEncoded)
                setBody(urlEncodedFormParams)
            }
            Log.d("AR170_DEMO", "response.bodyAsText(): ${response.bodyAsText()}")
            // Decoding into SignResponse throws if the reply is not the expected JSON, and that
            // lands in the catch below.
            Result.success(response.body<SignResponse>())
        } catch (e: Exception) {
            Log.d("AR170_DEMO", "Exception: $e")
            Result.failure(e)
        }
    }

    override suspend fun loadSignResult(
        id: String,
        authToken: String
    ): Result<String> {
        val url = "https://ioauth.demo.example/api/sign/v1/$id"
        return try {
            val response: HttpResponse = httpClient.get(url) {
                header(HttpHeaders.Authorization, "Bearer $authToken")
            }
            // The body is returned unparsed, so the caller must interpret the result format.
            Result.success(response.body<String>())
        } catch (e: Exception) {
            Log.d("AR170_DEMO", "Exception: $e")
            Result.failure(e)
        }
    }

    private fun getSHAHash(text: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        val textBytes = text.toByteArray(StandardCharsets.UTF_8)
        val hashInBytes = md.digest(textBytes)

        // bytes to hex
        val sb = StringBuilder()
        for (b in hashInBytes) {
            // Masking with 0xff maps the signed byte onto 0..255, so for example -1 becomes "ff"
            // rather than "ffffffff".
            val hex = Integer.toHexString(b.toInt() and 0xff)
            // Single-digit values are padded, so 0x0a gives "0a" and each of the 32 digest bytes
            // always takes exactly two characters.
            if (hex.length == 1) {
                sb.append('0')
            }
            sb.append(hex)
        }
        return sb.toString()
    }
}
