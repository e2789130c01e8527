/*
 * Shows the payment start screen: logo near the top, payment buttons pushed toward the bottom,
 * with all navigation handed to the caller's two callbacks and no state of its own.
 */
package by.peltelin.demobank.features.payment.start

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import by.peltelin.demobank.ui.components.Logo
import by.peltelin.demobank.ui.components.MainButton
import by.peltelin.demobank.ui.components.ScreenWithTopBar

@Composable
fun StartPaymentScreen(
    onGoToBack: () -> Unit,
    onGoToFormPaymentScreen: () -> Unit
) {
    val context = LocalContext.current
    // Routes the system back press to the same onGoToBack that is given to the top bar, so both
    // exits use the caller's navigation.
    BackHandler {
        onGoToBack()
    }
    ScreenWithTopBar(
        "Приложение банка",
        onGoToBack
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(32.dp))
            Logo()
            // Weight 1 takes all vertical space left after the fixed spacers, logo and buttons,
            // which pushes the buttons toward the bottom.
            Spacer(modifier = Modifier.weight(1f))
            MainButton(
                text = "Заплатить",
                onClick = onGoToFormPaymentScreen,
            )
            Spacer(
                modifier = Modifier
                    .size(16.dp)
            )
            MainButton(
                text = "Заплатить с авторизацией",
                onClick = {
                    Toast.makeText(context, "Не реализовано", Toast.LENGTH_SHORT).show()
                },
                enabled = false,
            )
            // Keeps a 64 dp gap so the last button does not sit flush with the bottom edge.
            Spacer(
                modifier = Modifier
                    .height(64.dp)
            )
        }
    }
}
