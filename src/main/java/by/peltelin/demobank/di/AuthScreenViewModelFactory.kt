/*
 * Builds an AuthScreenViewModel, resolving its repository and Context from the given Koin scope.
 */
package by.peltelin.demobank.di

import android.content.Context
import by.peltelin.demobank.features.auth.AuthScreenViewModel
import by.peltelin.demobank.repositories.AuthRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AuthScreenViewModelFactory :
  Function2<Scope, ParametersHolder, AuthScreenViewModel> {
  override fun invoke(
    scope: Scope,
    params: ParametersHolder,
  ): AuthScreenViewModel {
    // Each call returns a new instance; a missing binding makes get throw.
    return AuthScreenViewModel(
      authRepository = scope.get<AuthRepository>(),
      context = scope.get<Context>(),
    )
  }
}
