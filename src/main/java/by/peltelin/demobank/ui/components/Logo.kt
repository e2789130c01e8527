/*
 * Draws the app logo as a full-width column stacked from the top: a 96.dp icon centered above a
 * fixed bank name. The icon is tinted with the theme's primary color, so it follows the active
 * color scheme rather than the drawable's own colors.
 */
package by.peltelin.demobank.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import by.peltelin.demobank.R

@Composable
fun Logo() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // ColorFilter.tint uses SrcIn blending by default, so every visible pixel becomes the
        // primary color and only the drawable's alpha shape is kept.
        Image(
            painter = painterResource(R.drawable.ic_logo_bank),
            contentDescription = "Logo",
            modifier = Modifier.size(96.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.primary),
        )

        // Puts a fixed 16.dp gap between the icon and the name.
        Spacer(Modifier.size(16.dp))

        Text(
            text = "Демо банк",
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
