/*
 * Assembles a PaymentResultViewModel by resolving both payment repositories from the Koin scope
 * given to invoke.
 */
package by.peltelin.demobank.di

import by.peltelin.demobank.features.payment.result.PaymentResultViewModel
import by.peltelin.demobank.repositories.PaymentRepository
import by.peltelin.demobank.repositories.PaymentSignRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PaymentResultViewModelFactory :
  Function2<Scope, ParametersHolder, PaymentResultViewModel> {
  override fun invoke(
    scope: Scope,
    params: ParametersHolder,
  ): PaymentResultViewModel {
    // Named arguments tie each lookup to its parameter; the gets run in written order before the
    // constructor.
    return PaymentResultViewModel(
      paymentSignRepository = scope.get<PaymentSignRepository>(),
      paymentRepository = scope.get<PaymentRepository>(),
    )
  }
}
