/*
 * Supplies a FormPaymentViewModel, pulling its single PaymentRepository dependency from the scope
 * passed to invoke.
 */
package by.peltelin.demobank.di

import by.peltelin.demobank.features.payment.form.FormPaymentViewModel
import by.peltelin.demobank.repositories.PaymentRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FormPaymentViewModelFactory :
  Function2<Scope, ParametersHolder, FormPaymentViewModel> {
  override fun invoke(
    scope: Scope,
    params: ParametersHolder,
  ): FormPaymentViewModel {
    // Nothing is cached here: every invocation yields a separate view model.
    return FormPaymentViewModel(
      paymentRepository = scope.get<PaymentRepository>()
    )
  }
}
