/*
 * Keeps three composable lambdas in one shared object so every caller reads the same instances.
 * Two of them draw nothing. The third lays out a 20dp gray progress spinner, a 10dp gap and a 16sp
 * medium-weight label in the same gray, all inside a row. Each field is a var, so any code can
 * replace it, and callers get whatever value is assigned when they read it.
 */
package us.zoom.zclips.ui.composeUI

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.TabPosition
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import us.zoom.videomeetings.R

/**
 * Stateless apart from its three fields, which start out assigned when the object first loads.
 */
internal object `ComposableSingletons$ZClipsRecordingElementUIKt` {

    /**
     * Takes the tab positions but ignores them, so it draws nothing for any list.
     */
    var `lambda-1`: @Composable (List<TabPosition>) -> Unit = {
    }

    /**
     * Takes no input and emits no UI.
     */
    var `lambda-2`: @Composable () -> Unit = {
    }

    // Button content shown while finishing: a progress spinner followed by its label.
    var `lambda-3`: @Composable RowScope.() -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp).align(Alignment.CenterVertically),
            color = colorResource(R.color.zm_v1_gray_2700),
            strokeWidth = 2.dp
        )
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = stringResource(R.string.zm_btn_finishing_453189),
            color = colorResource(R.color.zm_v1_gray_2700),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
