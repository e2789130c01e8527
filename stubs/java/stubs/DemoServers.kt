/*
 * Stand-in for the outside servers that can't be had here: the sign-in and signing server
 * (ioauth.demo.example) and the cloud signing service with the payment platform
 * (cloud-ds.demo.example/proxy). It is a Ktor MockEngine registered as the first
 * HttpClientEngineContainer on the test class path, so the app's own HttpClients reach it
 * unchanged. Each answer is computed from the request and from what it issued before.
 */
package stubs

import io.ktor.client.HttpClientEngineContainer
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockEngineConfig
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.HttpResponseData
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.http.headersOf
import io.ktor.http.parseQueryString
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class DemoServersEngineContainer : HttpClientEngineContainer {
    override val factory: HttpClientEngineFactory<*> = DemoServers
    override fun toString() = "DemoServers"
}

object DemoServers : HttpClientEngineFactory<MockEngineConfig> {
    /** The signing app's local proxy (127.0.0.1:10224): closed until a run playing that app opens it. */
    @Volatile
    var localProxyOpen = false

    private const val SIGN_IN = "https://ioauth.demo.example"
    private const val CLOUD = "https://cloud-ds.demo.example/proxy"

    private class SignSession(val token: String, val hash: String)
    private class StoredFile(val name: String, val bytes: ByteArray)

    private val pushedRequests = ConcurrentHashMap<String, Parameters>()
    private val codes = ConcurrentHashMap<String, String>() // code -> redirect_uri
    private val resources = ConcurrentHashMap<String, String>() // access token -> resource
    private val signSessions = ConcurrentHashMap<Int, SignSession>()
    private val files = ConcurrentHashMap<String, StoredFile>()
    private val cloudSessions = ConcurrentHashMap<String, String>() // session -> file id
    private val counter = AtomicInteger()
    private val keys = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()

    override fun create(block: MockEngineConfig.() -> Unit): HttpClientEngine {
        val config = MockEngineConfig().apply(block)
        val viaProxy = config.proxy != null
        config.addHandler { request -> answer(request, viaProxy) }
        return MockEngine(config)
    }

    private suspend fun MockRequestHandleScope.answer(request: HttpRequestData, viaProxy: Boolean): HttpResponseData {
        val path = request.url.encodedPath
        val get = request.method == HttpMethod.Get
        return when (request.url.host) {
            "ioauth.demo.example" -> when {
                !get && path == "/oauth/par" -> pushAuthorizationRequest(form(request))
                get && path == "/oauth/authorize" -> authorize(request.url.parameters)
                !get && path == "/oauth/token" -> token(form(request))
                get && path == "/api/resource/v1" ->
                    resources[bearer(request)]?.let { respond(it) } ?: respond("", HttpStatusCode.Unauthorized)
                !get && path == "/api/sign/v1" -> startSignSession(bearer(request), form(request))
                get && path.startsWith("/api/sign/v1/") -> signResult(bearer(request), path.substringAfterLast('/'))
                else -> respond("", HttpStatusCode.NotFound)
            }
            // The cloud service is reached only through the signing app's local proxy
            "cloud-ds.demo.example" -> if (!viaProxy || !localProxyOpen) throw ConnectException("Connection refused")
            else when {
                !get && path == "/proxy/filestorage/api/v1/files" -> storeFile(request)
                !get && path == "/proxy/web/api/plugin/v1/task" -> startCloudSignSession(request)
                get && path.startsWith("/proxy/web/api/plugin/v1/task/") && path.endsWith("/cms") ->
                    cloudSignResult(path.removeSuffix("/cms").substringAfterLast('/'))
                !get && path == "/proxy/ebyn/order" -> order(request)
                else -> respond("", HttpStatusCode.NotFound)
            }
            else -> throw UnknownHostException(request.url.host)
        }
    }

    private fun MockRequestHandleScope.pushAuthorizationRequest(form: Parameters): HttpResponseData {
        if (form["client_id"] != "demobank" || form["response_type"] != "code" || form["redirect_uri"] == null)
            return error(HttpStatusCode.BadRequest, "invalid_request", "client_id, response_type or redirect_uri")
        val requestUri = "urn:ietf:params:oauth:request_uri:${UUID.randomUUID()}"
        pushedRequests[requestUri] = form
        // The request_uri is said to last 60 seconds but never expires here. It stays usable until
        // one authorize call removes it, whereas RFC 9126 has the server reject it once expires_in
        // has passed.
        return json(buildJsonObject { put("request_uri", requestUri); put("expires_in", 60) }, HttpStatusCode.Created)
    }

    private fun MockRequestHandleScope.authorize(query: Parameters): HttpResponseData {
        val params = query["request_uri"]?.let { pushedRequests.remove(it) ?: return respond("", HttpStatusCode.BadRequest) }
            ?: query
        val redirectUri = params["redirect_uri"]
        if (query["client_id"] != "demobank" || params["response_type"] != "code" || redirectUri == null)
            return respond("", HttpStatusCode.BadRequest)
        val code = UUID.randomUUID().toString()
        codes[code] = redirectUri
        return respond("", HttpStatusCode.Found, headersOf(HttpHeaders.Location, "$redirectUri?code=$code"))
    }

    private fun MockRequestHandleScope.token(form: Parameters): HttpResponseData {
        val code = form["code"]
        val redirectUri = code?.let { codes.remove(it) }
        // Unlike RFC 6749, which requires the code to be bound to the client it was issued to,
        // only grant_type, the code and its redirect_uri are checked; client_id is copied into the
        // resource without being compared or authenticated.
        if (form["grant_type"] != "authorization_code" || redirectUri == null || redirectUri != form["redirect_uri"])
            return error(HttpStatusCode.BadRequest, "invalid_grant", "Код авторизации не выдан или уже использован")
        val accessToken = UUID.randomUUID().toString()
        resources[accessToken] = buildJsonObject {
            put("sub", "user-${counter.incrementAndGet()}"); put("client_id", form["client_id"]); put("scope", "openid")
        }.toString()
        return json(buildJsonObject {
            // The refresh token is neither stored nor accepted by any grant here, since token()
            // takes only authorization_code, and the 3600-second lifetime is never enforced, so an
            // access token stays valid for the whole run.
            put("access_token", accessToken); put("refresh_token", UUID.randomUUID().toString())
            put("expires_in", 3600); put("scope", "openid")
        })
    }

    private fun MockRequestHandleScope.startSignSession(token: String?, form: Parameters): HttpResponseData {
        val hash = form["hash"]
        if (token == null || !resources.containsKey(token)) return respond("", HttpStatusCode.Unauthorized)
        if (hash == null) return error(HttpStatusCode.BadRequest, "invalid_request", "hash")
        val id = counter.incrementAndGet()
        signSessions[id] = SignSession(token, hash)
        return json(buildJsonObject { put("id", id); put("progressUrl", "$SIGN_IN/sign/progress/$id") })
    }

    private fun MockRequestHandleScope.signResult(token: String?, id: String): HttpResponseData {
        val session = id.toIntOrNull()?.let { signSessions[it] } ?: return respond("", HttpStatusCode.NotFound)
        if (session.token != token) return error(HttpStatusCode.Forbidden, "access_denied", "Чужая сессия подписи")
        return json(buildJsonObject {
            put("status", "OK")
            // The signature covers the UTF-8 bytes of the hash string exactly as sent, not a
            // decoded digest, and the session stays stored, so every poll returns OK with a fresh
            // signature.
            put("response", buildJsonObject { put("signature", sign(session.hash.toByteArray())) })
        })
    }

    private suspend fun MockRequestHandleScope.storeFile(request: HttpRequestData): HttpResponseData {
        val boundary = request.body.contentType?.parameter("boundary") ?: return respond("", HttpStatusCode.BadRequest)
        // The first part of the multipart body: its headers, a blank line, then the file
        val body = String(request.body.toByteArray(), Charsets.ISO_8859_1)
        val part = body.substringAfter("--$boundary\r\n").substringBefore("\r\n--$boundary")
        val name = Regex("filename=\"?([^\"\r\n;]+)").find(part.substringBefore("\r\n\r\n"))?.groupValues?.get(1) ?: "file"
        val bytes = part.substringAfter("\r\n\r\n").toByteArray(Charsets.ISO_8859_1)
        val id = UUID.randomUUID().toString()
        files[id] = StoredFile(name, bytes)
        val now = Instant.now()
        return json(buildJsonObject {
            put("fileName", name); put("contentType", "application/octet-stream"); put("size", bytes.size)
            put("createdAt", now.toString()); put("expiresAt", now.plusSeconds(3600).toString())
            put("docType", request.url.parameters["docTypeCode"]); put("id", id)
            put("fileURL", "$CLOUD/filestorage/api/v1/files/$id"); put("fileInfoURL", "$CLOUD/filestorage/api/v1/files/$id/info")
        })
    }

    private suspend fun MockRequestHandleScope.startCloudSignSession(request: HttpRequestData): HttpResponseData {
        val task = jsonBody(request)
        val fileId = task["tbs_url"]?.jsonPrimitive?.content?.removePrefix("$CLOUD/filestorage/api/v1/files/")
        if (fileId == null || !files.containsKey(fileId)) return respond("", HttpStatusCode.BadRequest)
        val session = UUID.randomUUID().toString()
        cloudSessions[session] = fileId
        return json(buildJsonObject {
            put("session_id", session)
            put("job_url", "$CLOUD/web/job/$session")
            put("cms_url", "$CLOUD/web/api/plugin/v1/task/$session/cms")
        })
    }

    private fun MockRequestHandleScope.cloudSignResult(session: String): HttpResponseData {
        val file = cloudSessions[session]?.let { files[it] } ?: return respond("", HttpStatusCode.NotFound)
        val digest = MessageDigest.getInstance("SHA-256").digest(file.bytes)
        return json(buildJsonObject {
            put("reqs", buildJsonArray {
                add(buildJsonObject {
                    put("tbs_hash", digest.joinToString("") { "%02x".format(it) })
                    put("hash", Base64.getEncoder().encodeToString(digest))
                    put("descr", file.name)
                    put("sign", sign(file.bytes))
                })
            })
            put("cert", Base64.getEncoder().encodeToString(keys.public.encoded))
        })
    }

    private suspend fun MockRequestHandleScope.order(request: HttpRequestData): HttpResponseData {
        val order = jsonBody(request)
        val payment = Base64.getDecoder().decode(order["tbs"]!!.jsonPrimitive.content)
        val valid = runCatching {
            Signature.getInstance("SHA256withECDSA").run {
                initVerify(keys.public); update(payment)
                verify(Base64.getDecoder().decode(order["signature"]!!.jsonPrimitive.content))
            }
        }.getOrDefault(false)
        return json(buildJsonObject {
            put("newOrder", buildJsonObject {
                put("id", counter.incrementAndGet())
                put("hash", MessageDigest.getInstance("SHA-256").digest(payment).joinToString("") { "%02x".format(it) })
                put("submittedAt", Instant.now().toString())
                put("status", if (valid) "VALID" else "INVALID_SIGNATURE")
                put("signer", "CN=Demo signer")
            })
        })
    }

    private fun sign(data: ByteArray): String = Signature.getInstance("SHA256withECDSA").run {
        initSign(keys.private); update(data)
        Base64.getEncoder().encodeToString(sign())
    }

    private fun bearer(request: HttpRequestData) = request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")

    private suspend fun form(request: HttpRequestData) = parseQueryString(request.body.toByteArray().decodeToString())

    private suspend fun jsonBody(request: HttpRequestData) =
        Json.parseToJsonElement(request.body.toByteArray().decodeToString()).jsonObject

    private fun MockRequestHandleScope.json(body: JsonObject, status: HttpStatusCode = HttpStatusCode.OK) =
        respond(body.toString(), status, headersOf(HttpHeaders.ContentType, "application/json"))

    private fun MockRequestHandleScope.error(status: HttpStatusCode, error: String, description: String) =
        json(buildJsonObject { put("error", error); put("error_description", description) }, status)
}
