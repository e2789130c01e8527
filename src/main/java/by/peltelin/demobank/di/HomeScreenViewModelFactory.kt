/*
 * Creates a HomeScreenViewModel whose only dependency, the UserSessionRepository, is fetched from
 * the supplied Koin scope.
 */
package by.peltelin.demobank.di

import by.peltelin.demobank.features.home.HomeScreenViewModel
import by.peltelin.demobank.repositories.UserSessionRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HomeScreenViewModelFactory :
  Function2<Scope, ParametersHolder, HomeScreenViewModel> {
  override fun invoke(
    scope: Scope,
    params: ParametersHolder,
  ): HomeScreenViewModel {
    // Whether the repository is shared depends on its Koin registration, not on this factory.
    return HomeScreenViewModel(
      userSessionRepository = scope.get<UserSessionRepository>()
    )
  }
}
