/*
 * Draws one line of a choice list and leaves click handling and selection state to the caller.
 */
package app.onboarding.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** One choice of a list: a radio button and its text; the row's modifier handles the click. */
@Composable
fun RadioItem(modifier: Modifier, text: String, selected: Boolean) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // A null onClick makes the button display-only, so taps go to whatever clickable or
        // selectable modifier the caller put on the row.
        RadioButton(selected = selected, onClick = null)
        Text(
            text = text,
            color = if (selected) Color.Black else Color.White,
            modifier = Modifier.padding(start = 8.dp)
        )
    }
}
