/*
 * Builds a ShowPaymentViewModel, resolving the payment and payment-sign repositories plus an
 * Android Context from the Koin scope passed in.
 */
package by.peltelin.demobank.di

import android.content.Context
import by.peltelin.demobank.features.payment.show.ShowPaymentViewModel
import by.peltelin.demobank.repositories.PaymentRepository
import by.peltelin.demobank.repositories.PaymentSignRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ShowPaymentViewModelFactory :
  Function2<Scope, ParametersHolder, ShowPaymentViewModel> {
  override fun invoke(
    scope: Scope,
    params: ParametersHolder,
  ): ShowPaymentViewModel {
    // The Context is resolved like the repositories, so it is whatever Context Koin has
    // registered.
    return ShowPaymentViewModel(
      paymentRepository = scope.get<PaymentRepository>(),
      paymentSignRepository = scope.get<PaymentSignRepository>(),
      context = scope.get<Context>(),
    )
  }
}
