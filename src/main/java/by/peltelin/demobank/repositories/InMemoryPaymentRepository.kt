/*
 * Keeps a single payment in memory as a JSON string built from a fixed template. createPayment
 * fills the template with the payer's fields and the current time, replacing any earlier payment.
 * getPayment returns that string, or null before the first createPayment.
 */
package by.peltelin.demobank.repositories

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.serialization.json.JsonPrimitive

class InMemoryPaymentRepository(
    private val appContext: Context
) : PaymentRepository {
    /**
     * Null until createPayment runs; each later call overwrites it.
     */
    private var paymentJson: String? = null

    /**
     * Arguments fill the eleven placeholders by position, so payerIdentification and payerName
     * each appear twice: once for Debtor and once for UltimateDebtor.
     */
    override fun createPayment(paymentInfo: PaymentInfo) {
        // One Date feeds RelatedDate, Timestamp and SendingMessageDateTime, so all three describe
        // the same instant.
        val paymentDate = Date()
        // Text goes into JSON strings, so quotes and backslashes are escaped.
        paymentJson = String.format(
            PAYMENT_JSON_TEMPLATE, paymentInfo.sum.jsonEscaped(),
            paymentInfo.currency.jsonEscaped(),
            paymentInfo.recipient.jsonEscaped(),
            paymentInfo.payerIdentification.jsonEscaped(),
            paymentInfo.payerName.jsonEscaped(),
            paymentInfo.payerIdentification.jsonEscaped(),
            paymentInfo.payerName.jsonEscaped(),
            relatedDateFormat.format(paymentDate),
            paymentInfo.info.jsonEscaped(),
            paymentDate.time,
            sendingMessageDateFormat.format(paymentDate)
        )
    }

    /**
     * JsonPrimitive renders a quoted, escaped JSON string; stripping the outer quotes lets it fit
     * inside the template's own quotes, e.g. a"b becomes "a\"b" and then a\"b.
     */
    private fun String.jsonEscaped() = JsonPrimitive(this).toString().removeSurrounding("\"")

    override fun getPayment(): String? {
        return paymentJson
    }

    companion object {
        /**
         * No time zone is set here, so this uses the device's default zone while the sending
         * format below uses UTC; near midnight the two dates can differ.
         */
        private val relatedDateFormat = SimpleDateFormat("yyyy-MM-dd")
        /**
         * The 'Z' is a literal character, and forcing UTC makes the printed time match it.
         */
        private val sendingMessageDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        /**
         * Every %s sits inside quotes and takes escaped text, while %d for Timestamp is left
         * unquoted so milliseconds since the epoch appear as a JSON number; all other fields are
         * fixed.
         */
        private const val PAYMENT_JSON_TEMPLATE = "{\n" +
                "    \"Amount\": \"%s\",\n" +
                "    \"Currency\": \"%s\",\n" +
                "    \"TransactionIdentification\": \"\",\n" +
                "    \"TransactionType\": \"01\",\n" +
                "    \"ConsentMark\": true,\n" +
                "    \"Purpose\": \"123456.55\",\n" +
                "    \"Creditor\": {\n" +
                "        \"AccountIdentification\": \"BY02NBRB40001041433726630CBR\",\n" +
                "        \"BIC\": \"ALFABY2X\",\n" +
                "        \"Identification\": \"193202000\",\n" +
                "        \"SchemeNameCode\": \"TXID\",\n" +
                "        \"CountryOfResidence\": \"BY\",\n" +
                "        \"Name\": \"%s\",\n" +
                "        \"SubjectStatus\": \"INB\"\n" +
                "    },\n" +
                "    \"Debtor\": {\n" +
                "        \"AccountIdentification\": \"BY20OLMP31350000001000000933\",\n" +
                "        \"BIC\": \"AKBBBY2X\",\n" +
                "        \"Identification\": \"%s\",\n" +
                "        \"SchemeNameCode\": \"TXID\",\n" +
                "        \"CountryOfResidence\": \"BY\",\n" +
                "        \"Name\": \"%s\",\n" +
                "        \"SubjectStatus\": \"INN\"\n" +
                "    },\n" +
                "    \"UltimateDebtor\": {\n" +
                "        \"AccountIdentification\": \"BY33NBRB40006818686784064CBR\",\n" +
                "        \"BIC\": \"AKBBBY2X\",\n" +
                "        \"Identification\": \"%s\",\n" +
                "        \"SchemeNameCode\": \"TXID\",\n" +
                "        \"CountryOfResidence\": \"BY\",\n" +
                "        \"Name\": \"%s\",\n" +
                "        \"SubjectStatus\": \"INN\"\n" +
                "    },\n" +
                "    \"Status\": 0,\n" +
                "    \"Fingerprint\": \"\",\n" +
                "    \"RemittanceInformation\": {\n" +
                "        \"ReferredDocumentInformation\": [\n" +
                "            {\n" +
                "                \"Type\": \"CBDC\",\n" +
                "                \"Number\": \"vvv123\",\n" +
                "                \"RelatedDate\": \"%s\"\n" +
                "            }\n" +
                "        ],\n" +
                "        \"AdditionalRemittanceInformation\": \"%s\"\n" +
                "    },\n" +
                "    \"Timestamp\": %d,\n" +
                "    \"MessageData\": {\n" +
                "        \"MessageType\": \"PAYMENT\",\n" +
                "        \"Sending\": \"AKBBBY2X\",\n" +
                "        \"Receiving\": \"NBRBBY2XCBR\",\n" +
                "        \"SendingMessageDateTime\": \"%s\",\n" +
                "        \"SendingMessageIdentifier\": \"PAYMENT3452136\"\n" +
                "    },\n" +
                "    \"Type\": \"01\",\n" +
                "    \"Signatures\": []\n" +
                "}\n"
    }
}
