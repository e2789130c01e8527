/*
 * Turns a task URL into a boauth2 URL on the IO dispatcher. A boauth2 URL passes through
 * unchanged. An http(s) URL is requested and must answer with a temporary redirect whose Location
 * header holds the boauth2 URL. A relative api query parameter in that URL is made absolute from
 * the task URL, and any exception thrown on the way becomes a failed Result.
 */
package by.peltelin.demobank.repositories

import android.net.Uri
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DefaultBoauthTaskRepository : BoauthTaskRepository {

    override suspend fun getBauthTaskUrl(url: String): Result<String> =
        withContext(Dispatchers.IO) {
            try {
                val uri = Uri.parse(url)
                // Checking the scheme first avoids a network call for URLs that are already in the
                // final form.
                if (uri.scheme == "boauth2") {
                    return@withContext Result.success(url) // contains boauth2 URL as is
                }

                val taskLocationUrl = URL(url)
                val task = taskLocationUrl.openConnection() as HttpURLConnection
                task.connectTimeout = 3_000

                // Only HTTP 302 counts as success; the response body is never read.
                if (task.responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                    return@withContext Result.failure(Exception("Unexpected response code: ${task.responseCode}"))
                }

                val boauth2UrlString = task.getHeaderField("Location")
                    ?: return@withContext Result.failure(Exception("\"Location\" header is missing"))
                val boauth2Uri = Uri.parse(boauth2UrlString)

                val apiParam = boauth2Uri.getQueryParameter("api")
                val apiUri = Uri.parse(apiParam)
                // A relative "api" parameter is resolved against the task URL's scheme, host and port
                if (apiUri.scheme == null && apiUri.host == null) {
                    val resolvedApiUri = apiUri.buildUpon()
                        .scheme(taskLocationUrl.protocol)
                        .encodedAuthority(taskLocationUrl.authority)
                        .build()
                    val resolvedBoauth2Uri = boauth2Uri.setQueryParameter("api", resolvedApiUri.toString())

                    Result.success(resolvedBoauth2Uri.toString())
                } else {
                    // An api value that already has a scheme or host is left untouched.
                    Result.success(boauth2UrlString)
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /**
     * Replaces the value of key and keeps the other parameters in their order, or appends key when
     * it is absent. A repeated name keeps only its first value, since getQueryParameter returns
     * the first.
     */
    fun Uri.setQueryParameter(key: String, value: String): Uri {
        if (getQueryParameter(key) == null) {
            return buildUpon().appendQueryParameter(key, value).build()
        } else {
            val builder = buildUpon().clearQuery()
            queryParameterNames.forEach { name ->
                if (name == key) {
                    builder.appendQueryParameter(key, value)
                } else {
                    builder.appendQueryParameter(name, getQueryParameter(name))
                }
            }
            return builder.build()
        }
    }
}
