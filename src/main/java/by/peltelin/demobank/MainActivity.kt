package by.peltelin.demobank

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.androidx.compose.KoinAndroidContext

/**
 * The single activity: hosts AppNavGraph and turns the demobank://return deeplinks it receives into
 * navigation commands.
 */
class MainActivity : ComponentActivity() {

    private val externalNavFlowState = MutableStateFlow<ExternalNavCommand?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onDeeplink(intent)
        setContent {
            MaterialTheme {
                // Gives the screens' koinViewModel() the Koin that App started
                KoinAndroidContext {
                    AppNavGraph(externalNavFlowState)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        onDeeplink(intent)
    }

    /**
     * A code (auth) or id (sign) opens the result screen; a return with neither comes back from
     * payment signing. Any other link opens nothing.
     */
    private fun onDeeplink(intent: Intent?) {
        val uri = intent?.data ?: return
        if (uri.scheme != "demobank" || uri.host != "return") return
        val page = if (uri.getQueryParameter("code") != null || uri.getQueryParameter("id") != null)
            ExternalNavPage.RESULT
        else
            ExternalNavPage.PAYMENT_RESULT
        externalNavFlowState.value = ExternalNavCommand(page, uri.toString())
    }
}
