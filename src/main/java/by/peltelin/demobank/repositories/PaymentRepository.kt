package by.peltelin.demobank.repositories

/**
 * createPayment returns nothing, so getPayment is the only way to read the built payment.
 */
interface PaymentRepository {
    fun createPayment(paymentInfo: PaymentInfo) //создание платежки
    fun getPayment(): String? //получение сформированной платежки
}
