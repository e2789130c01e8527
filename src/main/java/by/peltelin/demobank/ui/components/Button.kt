/*
 * Shows a full-width Material 3 button with rounded corners and one light-weight text label; the
 * caller supplies the label, the click handler, the enabled state and whether side insets apply.
 */
package by.peltelin.demobank.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun MainButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    enabled: Boolean = true,
    addPadding: Boolean = true,
) {
    // The caller's modifier is applied first, then fillMaxWidth and then padding, so the button
    // spans its parent minus a 16.dp inset on each side; addPadding = false removes that inset.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = if (addPadding) 16.dp else 0.dp,
                vertical = 0.dp
            ),
        enabled = enabled,
        shape = RoundedCornerShape(24.dp)
    ) {
        // These 4.dp add to the button's own content padding, so the button is taller than a
        // default Material button.
        Text(
            text = text,
            modifier = Modifier.padding(4.dp),
            fontSize = 18.sp,
            fontWeight = FontWeight.Light
        )
    }
}
