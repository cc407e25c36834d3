package com.belrozo.videobox.billing

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.witbox.courses.R

/**
 * The theme of the billing dialogs: a white background, the app's primary colour behind the OK
 * button and for the cancel label, a light grey behind the cancel button.
 */
@Composable
fun BillingTheme(content: @Composable () -> Unit) {
    val primary = colorResource(R.color.colorPrimary)
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = primary,
            secondaryContainer = primary,
            surfaceTint = primary,
            background = Color.White,
            surfaceVariant = Color(0xFFEEEEEE),
        ),
        content = content
    )
}
