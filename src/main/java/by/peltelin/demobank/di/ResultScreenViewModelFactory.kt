/*
 * Produces a ResultScreenViewModel from three repositories and a SavedStateHandle taken from the
 * given Koin scope.
 */
package by.peltelin.demobank.di

import androidx.lifecycle.SavedStateHandle
import by.peltelin.demobank.features.result.ResultScreenViewModel
import by.peltelin.demobank.repositories.AuthRepository
import by.peltelin.demobank.repositories.SignRepository
import by.peltelin.demobank.repositories.UserSessionRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ResultScreenViewModelFactory :
  Function2<Scope, ParametersHolder, ResultScreenViewModel> {
  override fun invoke(
    scope: Scope,
    params: ParametersHolder,
  ): ResultScreenViewModel {
    // All four lookups, the SavedStateHandle included, go through the same scope, so the scope
    // must be able to supply each; a missing binding throws before any view model exists.
    return ResultScreenViewModel(
      authRepository = scope.get<AuthRepository>(),
      signRepository = scope.get<SignRepository>(),
      userSessionRepository = scope.get<UserSessionRepository>(),
      savedStateHandle = scope.get<SavedStateHandle>(),
    )
  }
}
