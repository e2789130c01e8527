package by.peltelin.demobank.features.payment.form

import androidx.compose.runtime.Composable
import by.peltelin.demobank.ui.components.TextDefault

/**
 * Label lambdas for the payer name and ID fields, held once in this object and reused.
 */
object `ComposableSingletons$FormPaymentScreenKt` {

    @Suppress("ObjectPropertyName")
    internal val `lambda-1`: @Composable () -> Unit = {
        TextDefault(text = "ФИО плательщика:")
    }

    @Suppress("ObjectPropertyName")
    internal val `lambda-2`: @Composable () -> Unit = {
        TextDefault(text = "Идентификационный номер плательщика:")
    }
}
