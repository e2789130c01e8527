/*
 * Declares the Koin module that wires the app's view models, repositories and HTTP clients. View
 * models are created fresh per owner, while the repositories and both HTTP clients are singletons
 * shared across the app. Two HttpClient definitions coexist, told apart by the "withProxy"
 * qualifier.
 */
package by.peltelin.demobank.di

import android.content.Context
import by.peltelin.demobank.features.settings.SettingsViewModel
import by.peltelin.demobank.features.start.StartScreenViewModel
import by.peltelin.demobank.repositories.AuthRepository
import by.peltelin.demobank.repositories.DefaultAuthRepository
import by.peltelin.demobank.repositories.DefaultPaymentSignRepository
import by.peltelin.demobank.repositories.DefaultSignRepository
import by.peltelin.demobank.repositories.InMemoryPaymentRepository
import by.peltelin.demobank.repositories.InMemoryUserSessionRepository
import by.peltelin.demobank.repositories.PaymentRepository
import by.peltelin.demobank.repositories.PaymentSignRepository
import by.peltelin.demobank.repositories.SettingsRepository
import by.peltelin.demobank.repositories.SharedPrefsSettingsRepository
import by.peltelin.demobank.repositories.SignRepository
import by.peltelin.demobank.repositories.UserSessionRepository

import io.ktor.client.HttpClient
import io.ktor.client.engine.ProxyBuilder
import io.ktor.client.engine.http
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

val appModule = module {
    viewModel { StartScreenViewModel() }
    // Each factory object is passed as the definition lambda in place of an inline block.
    viewModel(definition = HomeScreenViewModelFactory)
    viewModel(definition = AuthScreenViewModelFactory)
    viewModel(definition = SignScreenViewModelFactory)
    viewModel(definition = ResultScreenViewModelFactory)
    viewModel(definition = WebViewScreenViewModelFactory)
    viewModel(definition = FormPaymentViewModelFactory)
    viewModel(definition = ShowPaymentViewModelFactory)
    viewModel(definition = PaymentResultViewModelFactory)
    viewModel { SettingsViewModel(get()) }
    single<AuthRepository> { DefaultAuthRepository(get()) }
    single<SignRepository> { DefaultSignRepository(get()) }
    // A single instance, so all consumers share one in-memory session.
    single<UserSessionRepository> { InMemoryUserSessionRepository() }
    single<PaymentRepository> { InMemoryPaymentRepository(get()) }
    // Resolves the qualified client explicitly; a plain get() here would pick the unqualified one
    // from the last definition.
    single<PaymentSignRepository> { DefaultPaymentSignRepository(get(named("withProxy"))) }
    single<SettingsRepository> {
        // Needs Koin to be started with androidContext, or resolution fails; the "settings" file
        // is private to this app.
        SharedPrefsSettingsRepository(androidContext().getSharedPreferences("settings", Context.MODE_PRIVATE))
    }
    // HTTP client registered under the "withProxy" qualifier: it goes through the local proxy that
    // the signing app opens
    single(named("withProxy")) {
        HttpClient {
            // Routes every request of this client over HTTP through loopback port 10224.
            engine { proxy = ProxyBuilder.http("http://127.0.0.1:10224") }
            install(ContentNegotiation) { json() }
        }
    }
    // Unqualified, so any plain get() for HttpClient resolves this direct client, not the proxied
    // one.
    single { HttpClient { install(ContentNegotiation) { json() } } }
}
