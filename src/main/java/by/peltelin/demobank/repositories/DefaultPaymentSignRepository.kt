/*
 * Drives a payment through remote signing and then submits it, using one shared Ktor HttpClient.
 * getSignTask uploads the payment text as a multipart file and starts a signing session that
 * points at the uploaded file's URL. It stores the session's CMS URL in signResultUrl and returns
 * the job URL. getSignResult fetches raw text from a given URL. sendToPlatform and
 * sendInvalidToPlatform decode that kind of text and post the payment together with its signature.
 * Every HTTP call goes through executeNetworkRequest, which turns exceptions and non-2xx statuses
 * into failed Results.
 */
package by.peltelin.demobank.repositories

import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.net.ConnectException
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class DefaultPaymentSignRepository(private val httpClient: HttpClient) : PaymentSignRepository {

    /**
     * Written only by getSignTask once a session has started, and it can become null if the
     * session response has no cms_url. If an earlier step fails, it keeps its previous value.
     */
    override var signResultUrl: String? = null
        private set

    /**
     * getOrThrow turns each step's failed Result into an exception, so the single catch returns
     * it. A missing job_url also throws through !! and comes back as a failure. signResultUrl is
     * assigned before that check, so it can change even when this call fails.
     */
    override suspend fun getSignTask(payment: String): Result<String> {
        return try {
            val paymentFileUrl = sendPaymentToFileStorage(payment).getOrThrow()
            val userSignSessionResult = startSignSession(paymentFileUrl).getOrThrow()
            signResultUrl = userSignSessionResult.cmsUrl
            Result.success(userSignSessionResult.jobUrl!!)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Runs on Dispatchers.IO. The body is returned as unparsed text, and failed requests or
     * non-2xx statuses are returned as failures.
     */
    override suspend fun getSignResult(url: String): Result<String> {
        return withContext(Dispatchers.IO) {
            val response = executeNetworkRequest("get payment sign result") {
                httpClient.get(url)
            }.getOrElse { return@withContext Result.failure(it) }

            return@withContext Result.success(response.bodyAsText())
        }
    }

    // Send payment to platform
    override suspend fun sendToPlatform(signResult: String, payment: String): Result<PaymentOrder> {
        // validSign = true makes getPaymentOrder encode the payment unchanged.
        return withContext(Dispatchers.IO) { getPaymentOrder(signResult, payment, true) }
    }

    override suspend fun sendInvalidToPlatform(
        signResult: String,
        payment: String
    ): Result<PaymentOrder> {
        // Same path as sendToPlatform, but validSign = false makes getPaymentOrder encode the
        // reversed payment text.
        return withContext(Dispatchers.IO) { getPaymentOrder(signResult, payment, false) }
    }

    private suspend fun sendPaymentToFileStorage(payment: String): Result<String> {
        // The timestamp has one-second resolution, so two uploads within the same second get the
        // same file name.
        val fileName = "payment_${fileNameDateFormat.format(Date())}.dig_rub_pay_order"

        // The query parameters are added to FILE_STORAGE_URL. The payment string travels as its
        // encoded bytes in a single part named "file".
        val response = executeNetworkRequest("send payment to file storage") {
            httpClient.post {
                url(FILE_STORAGE_URL)
                url {
                    parameters.append("docTypeCode", "dig_rub_pay_order_out")
                    parameters.append("accessGroups", "demobank")
                    parameters.append("signature", "true")
                    parameters.append("cloud", "true")
                }
                setBody(
                    MultiPartFormDataContent(
                        formData {
                            append("file", payment.encodeToByteArray(), Headers.build {
                                append(HttpHeaders.ContentType, "application/octet-stream")
                                append(HttpHeaders.ContentDisposition, "filename=$fileName")
                            })
                        }
                    )
                )
            }
        }.getOrElse { return Result.failure(it) }

        // Decoding happens outside executeNetworkRequest, so a body that doesn't match
        // SendFileResponse throws to the caller. In getSignTask that ends in its catch.
        val sendFileResponse = response.body<SendFileResponse>()

        return Result.success(sendFileResponse.fileURL)
    }

    /**
     * The session request names the card factor and sets tbsUrl to the uploaded file's URL. The
     * optional fields keep their null defaults.
     */
    private suspend fun startSignSession(paymentFileUrl: String): Result<UserSignSessionResponse> {
        val request = CreateUserSignSessionRequest(
            app = "demobank",
            op = "sign",
            factor = "idcard",
            tbsUrl = paymentFileUrl,
            redirectUrl = "demobank://return"
        )

        val response = executeNetworkRequest("get sign task") {
            httpClient.post {
                url(SIGN_TASK_URL)
                contentType(io.ktor.http.ContentType.Application.Json)
                setBody(request)
            }
        }.getOrElse { return Result.failure(it) }

        return Result.success(response.body<UserSignSessionResponse>())
    }

    private suspend fun getPaymentOrder(
        signResult: String,
        payment: String,
        validSign: Boolean
    ): Result<PaymentOrder> {
        // The default Json rejects unknown keys, so signResult must hold exactly the fields of
        // PaymentSignResult. Decode errors are returned as a failure result.
        val paymentSignResult = runCatching { Json.decodeFromString<PaymentSignResult>(signResult) }
            .getOrElse { return Result.failure(it) }
        // A reversed payment no longer matches its signature
        val paymentBase64 = Base64.getEncoder().encodeToString(
            (if (validSign) payment else payment.reversed()).toByteArray()
        )
        // Only the first request's signature is sent; an empty list yields a failure result.
        val sign = paymentSignResult.requests.firstOrNull()?.sign
            ?: return Result.failure(Exception("Нет подписи в результате подписи платежки"))
        // The request carries the Base64 text of the payment (or of its reversal) and the chosen
        // signature unchanged.
        val paymentOrderReq = PaymentOrderRequest(paymentBase64, sign)

        val response = executeNetworkRequest("send payment to platform") {
            httpClient.post {
                url(PAYMENT_ORDER_URL)
                contentType(io.ktor.http.ContentType.Application.Json)
                setBody(paymentOrderReq)
            }
        }.getOrElse { return Result.failure(it) }

        val paymentOrderResponse = response.body<PaymentOrderResponse>()
        // The status must match "VALID" exactly, including case. Any other status still gives a
        // success Result, with isAccepted set to false.
        val isAccepted = paymentOrderResponse.newOrder.status == "VALID"

        // The body is read again as text, so the PaymentOrder carries the raw response alongside
        // the acceptance flag.
        return Result.success(PaymentOrder(response.bodyAsText(), isAccepted))
    }

    /**
     * A ConnectException becomes ProxyDisabledException. Any other exception is returned as it is.
     * Both cases are logged first.
     */
    private suspend fun executeNetworkRequest(
        errorMessageTemplate: String,
        request: suspend () -> HttpResponse
    ): Result<HttpResponse> {
        val response = try {
            request()
        } catch (e: ConnectException) {
            Log.e(TAG, e.message, e)
            return Result.failure(ProxyDisabledException())
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
            return Result.failure(e)
        }

        // Only 2xx counts as success. For example, a 404 response with errorMessageTemplate "get
        // sign task" gives "Failed to get sign task, error: 404 Not Found".
        if (!response.status.isSuccess()) {
            val error = "${response.status.value} ${response.status.description}"
            return Result.failure(Exception("Failed to $errorMessageTemplate, error: $error"))
        }

        return Result.success(response)
    }

    @Serializable
    private data class CreateUserSignSessionRequest(
        val app: String,
        val appAcr: String? = null,
        val op: String,
        val opAcr: String? = null,
        @SerialName("eventID") val eventId: String? = null,
        val factor: String,
        @SerialName("tbs_url") val tbsUrl: String,
        @SerialName("callbackURL") val callbackUrl: String? = null,
        @SerialName("redirectURL") val redirectUrl: String,
        val code: String? = null
    )

    /**
     * Only session_id is required. job_url and cms_url may be absent, which getSignTask deals with
     * through !! and the nullable signResultUrl.
     */
    @Serializable
    private data class UserSignSessionResponse(
        @SerialName("session_id") val sessionId: String,
        @SerialName("progress_events") val progressEvents: String? = null,
        @SerialName("fwd_url") val fwdUrl: String? = null,
        @SerialName("job_url") val jobUrl: String? = null,
        @SerialName("cms_url") val cmsUrl: String? = null
    )

    /**
     * Of these fields, only fileURL is read. The other fields without defaults still have to be
     * present for response.body to decode.
     */
    @Serializable
    private data class SendFileResponse(
        val fileName: String,
        val contentType: String,
        val size: Long,
        val createdAt: String,
        val expiresAt: String,
        val docType: String,
        val id: String?,
        val checksumBeltHash: String? = null,
        val fileURL: String,
        val fileInfoURL: String,
        val description: Description? = null
    )

    @Serializable
    private data class Description(@SerialName("text/plain") val textPlain: TextPlain)

    @Serializable
    private data class TextPlain(val ru: String? = null, val be: String? = null, val en: String? = null)

    /**
     * Decoded with the default Json in getPaymentOrder. The key "reqs" maps to requests, and cert
     * has to be present even though it is never read.
     */
    @Serializable
    private data class PaymentSignResult(
        @SerialName("reqs") val requests: List<PaymentSignReq>,
        val cert: String
    )

    @Serializable
    private data class PaymentSignReq(
        @SerialName("tbs_hash") val tbsHash: String,
        val hash: String,
        val descr: String,
        val sign: String
    )

    @Serializable
    private data class PaymentOrderRequest(val tbs: String, val signature: String)

    @Serializable
    private data class PaymentOrderResponse(val newOrder: Order)

    /**
     * Only status is read, and all five fields have to be present for the response to decode.
     */
    @Serializable
    private data class Order(
        val id: Int,
        val hash: String,
        val submittedAt: String,
        val status: String,
        val signer: String
    )

    companion object {
        private const val BASE_URL = "https://cloud-ds.demo.example/proxy"
        private const val FILE_STORAGE_URL = "$BASE_URL/filestorage/api/v1/files"
        private const val SIGN_TASK_URL = "$BASE_URL/web/api/plugin/v1/task"
        private const val PAYMENT_ORDER_URL = "$BASE_URL/ebyn/order"

        // Used as the log tag for the errors logged in executeNetworkRequest.
        private val TAG = DefaultPaymentSignRepository::class.java.simpleName
        // Formats using the default locale and time zone. It is shared by every instance through
        // the companion object.
        private val fileNameDateFormat = SimpleDateFormat("yyyyMMdd-HHmmss")
    }
}
