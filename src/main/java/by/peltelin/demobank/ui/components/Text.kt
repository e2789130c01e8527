/*
 * Wraps Material 3 Text in a fixed 14.sp normal-weight style, so body text looks the same across
 * screens.
 */
package by.peltelin.demobank.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The default color is read from the theme at composition time; pass a color only to override it.
 */
@Composable
fun TextDefault(
    text: String,
    color: Color = MaterialTheme.colorScheme.onBackground
) {
    Text(
        text = text,
        color = color,
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal
    )
}
