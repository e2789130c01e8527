/*
 * Builds a WebViewScreenViewModel from a Ktor HttpClient and a SavedStateHandle, both resolved
 * from the Koin scope given to invoke.
 */
package by.peltelin.demobank.di

import androidx.lifecycle.SavedStateHandle
import by.peltelin.demobank.features.webview.WebViewScreenViewModel
import io.ktor.client.HttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WebViewScreenViewModelFactory :
  Function2<Scope, ParametersHolder, WebViewScreenViewModel> {
  override fun invoke(
    scope: Scope,
    params: ParametersHolder,
  ): WebViewScreenViewModel {
    // Whether the HttpClient is shared across view models depends on its Koin registration.
    return WebViewScreenViewModel(
      httpClient = scope.get<HttpClient>(),
      savedStateHandle = scope.get<SavedStateHandle>(),
    )
  }
}
