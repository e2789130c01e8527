/*
 * Declares suspending steps, each returning Result, that carry a payment string through sign task,
 * sign result and sending.
 */
package by.peltelin.demobank.repositories

interface PaymentSignRepository {
    val signResultUrl: String?
    suspend fun getSignTask(payment: String): Result<String>
    suspend fun getSignResult(url: String): Result<String>
    suspend fun sendToPlatform(signResult: String, payment: String): Result<PaymentOrder>
    suspend fun sendInvalidToPlatform(signResult: String, payment: String): Result<PaymentOrder>
}
