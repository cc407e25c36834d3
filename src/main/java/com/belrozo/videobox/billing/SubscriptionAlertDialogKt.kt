/*
 * Shows a centered modal dialog in Jetpack Compose with a title, a message and two full-width
 * buttons stacked vertically, styled with BillingTheme and dimension resources. ZmCustomDialog
 * does not decide whether it is visible: it reports through setShowDialog and the two click
 * callbacks, and the caller decides whether to keep composing it. The cancel path runs its
 * callbacks and then finishes the given activity, while the OK path only forwards the click. Two
 * parameterless functions render the dialog with fixed sample strings and no activity.
 */
package com.belrozo.videobox.billing

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import us.zoom.videomeetings.R

/**
 * The OK button calls only onOkClicked and never setShowDialog, so after OK the dialog stays on
 * screen unless onOkClicked changes the caller's state. The cancel button runs onDismissClicked,
 * then setShowDialog(false), then finishes the activity. A null activity skips only that last
 * step.
 */
@Composable
fun ZmCustomDialog(
    activity: ComponentActivity?,
    title: String,
    message: String,
    okButton: String,
    cancelButton: String = "",
    onDismissClicked: () -> Unit,
    onOkClicked: () -> Unit,
    setShowDialog: (Boolean) -> Unit
) {
    // A dismiss request sets the show flag back to true
    Dialog(onDismissRequest = { setShowDialog(true) }) {
        // The MaterialTheme colorScheme and typography lookups below are read inside
        // BillingTheme's content, not directly from the caller's theme.
        BillingTheme {
            // The corner radius comes from the zm_margin_medium dimension, and the fill is the
            // theme background color.
            Surface(
                shape = RoundedCornerShape(dimensionResource(R.dimen.zm_margin_medium)),
                color = MaterialTheme.colorScheme.background
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // The column fills the dialog width and centers each child horizontally, so
                    // the buttons below span the full width minus the large padding.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(dimensionResource(R.dimen.zm_margin_large)),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = title,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.titleLarge
                        )
                        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.zm_margin_large)))
                        // The explicit 16.sp fontSize takes precedence over the size in bodySmall,
                        // while the rest of that style still applies.
                        Text(
                            text = message,
                            fontSize = 16.sp,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall
                        )
                        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.zm_margin_32dp)))
                        // buttonColors gives this TextButton a filled secondaryContainer
                        // background. TextButton defaults would otherwise leave it transparent.
                        TextButton(
                            onClick = onOkClicked,
                            modifier = Modifier.fillMaxWidth(),
                            enabled = true,
                            shape = RoundedCornerShape(dimensionResource(R.dimen.zm_dialog_margin_12dp)),
                            colors = ButtonDefaults.buttonColors(MaterialTheme.colorScheme.secondaryContainer)
                        ) {
                            // The label color comes from a fixed white color resource, so it stays
                            // the same whatever colorScheme is in effect.
                            Text(
                                text = okButton,
                                modifier = Modifier.padding(dimensionResource(R.dimen.zm_margin_small)),
                                color = colorResource(R.color.zm_v1_white),
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.zm_margin_large)))
                        // Both callbacks run before finish(), so the caller's handlers see the
                        // activity while it is still running.
                        TextButton(
                            onClick = {
                                onDismissClicked()
                                setShowDialog(false)
                                // Cancelling also closes the hosting activity
                                activity?.finish()
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = true,
                            shape = RoundedCornerShape(dimensionResource(R.dimen.zm_dialog_margin_12dp)),
                            colors = ButtonDefaults.buttonColors(MaterialTheme.colorScheme.surfaceVariant)
                        ) {
                            // With the default cancelButton argument, this label is still drawn
                            // inside an empty button, because nothing here hides it.
                            Text(
                                text = cancelButton,
                                modifier = Modifier.padding(dimensionResource(R.dimen.zm_margin_small)),
                                color = MaterialTheme.colorScheme.surfaceTint,
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                        // The medium spacer adds extra space below the cancel button so it does
                        // not sit against the surface's rounded bottom edge.
                        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.zm_margin_medium)))
                    }
                }
            }
        }
    }
}

/**
 * Passes a null activity and no-op callbacks, so clicking cancel here finishes nothing and changes
 * no state.
 */
@Composable
fun dialogLight() {
    MaterialTheme {
        ZmCustomDialog(
            activity = null,
            title = "Title",
            message = "Message",
            okButton = "OK",
            cancelButton = "Cancel",
            onDismissClicked = {},
            onOkClicked = {},
            setShowDialog = {}
        )
    }
}

/**
 * Has the same body as dialogLight and sets no dark colors itself, so any difference between the
 * two can only come from the surrounding environment.
 */
@Composable
fun dialogDark() {
    MaterialTheme {
        ZmCustomDialog(
            activity = null,
            title = "Title",
            message = "Message",
            okButton = "OK",
            cancelButton = "Cancel",
            onDismissClicked = {},
            onOkClicked = {},
            setShowDialog = {}
        )
    }
}
