/*
 * Creates a SignScreenViewModel with the user-session and sign repositories and a Context, all
 * looked up in the supplied Koin scope.
 */
package by.peltelin.demobank.di

import android.content.Context
import by.peltelin.demobank.features.sign.SignScreenViewModel
import by.peltelin.demobank.repositories.SignRepository
import by.peltelin.demobank.repositories.UserSessionRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SignScreenViewModelFactory :
  Function2<Scope, ParametersHolder, SignScreenViewModel> {
  override fun invoke(
    scope: Scope,
    params: ParametersHolder,
  ): SignScreenViewModel {
    // A new view model is made per call, and the lookups run top to bottom before construction.
    return SignScreenViewModel(
      userSessionRepository = scope.get<UserSessionRepository>(),
      signRepository = scope.get<SignRepository>(),
      context = scope.get<Context>(),
    )
  }
}
