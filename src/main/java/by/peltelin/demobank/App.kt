/*
 * Application entry point: on creation it starts Koin with Android logging, the application
 * context and appModule, so dependencies resolve before any screen is created.
 */
package by.peltelin.demobank

import android.app.Application
import by.peltelin.demobank.di.appModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

/**
 * Основной класс приложения
 */
class App : Application() {
    
    override fun onCreate() {
        super.onCreate()
        
        startKoin {
            androidLogger()
            androidContext(this@App)
            modules(appModule)
        }
    }
}
