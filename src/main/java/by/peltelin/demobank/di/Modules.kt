package by.peltelin.demobank.di

import by.peltelin.demobank.features.auth.AuthScreenViewModel
import by.peltelin.demobank.features.home.HomeScreenViewModel
import by.peltelin.demobank.features.payment.form.FormPaymentViewModel
import by.peltelin.demobank.features.payment.result.PaymentResultViewModel
import by.peltelin.demobank.features.payment.show.ShowPaymentViewModel
import by.peltelin.demobank.features.result.ResultScreenViewModel
import by.peltelin.demobank.features.sign.SignScreenViewModel
import by.peltelin.demobank.features.start.StartScreenViewModel
import by.peltelin.demobank.features.webview.WebViewScreenViewModel
import by.peltelin.demobank.repositories.AuthRepository
import by.peltelin.demobank.repositories.PaymentRepository
import by.peltelin.demobank.repositories.PaymentSignRepository
import by.peltelin.demobank.repositories.SignRepository
import by.peltelin.demobank.repositories.UserSessionRepository

import io.ktor.client.HttpClient

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * View models are created per ViewModelStore owner, while the repositories below are singles, so
 * every consumer shares one instance and its state.
 */
val appModule = module {
    // Each get() is resolved by parameter type when the view model is created, so a missing
    // definition fails at runtime, not at compile time.
    viewModel { StartScreenViewModel(get()) }
    viewModel { HomeScreenViewModel(get()) }
    viewModel { AuthScreenViewModel(get()) }
    viewModel { SignScreenViewModel(get()) }
    viewModel { ResultScreenViewModel() }
    viewModel { WebViewScreenViewModel() }
    viewModel { FormPaymentViewModel(get()) }
    viewModel { ShowPaymentViewModel(get()) }
    viewModel { PaymentResultViewModel() }
    single { AuthRepository(get()) }
    single { SignRepository(get()) }
    single { UserSessionRepository() }
    single { PaymentRepository(get()) }
    single { PaymentSignRepository(get()) }
    // HTTP client registered under the "withProxy" qualifier
    single(named("withProxy")) { HttpClient() }
    // A plain get() for HttpClient resolves to this client, never the withProxy one; the qualifier
    // keeps the two registrations from clashing.
    single { HttpClient() }
}
