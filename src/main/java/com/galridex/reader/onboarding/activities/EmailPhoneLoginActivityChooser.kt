/*
 * Shows a full-screen white picker of emails until one is chosen, then hides itself and reports
 * the choice to the caller.
 */
package com.galridex.reader.onboarding.activities

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import app.onboarding.components.MultipleEmailsScreen

/**
 * The account picker of the sign-in screen, over it while shown: the emails that share the phone
 * number. Choosing one closes the picker and hands the email on; back leaves the screen.
 */
@Composable
fun EmailPhoneLoginActivityChooser(onOkClicked: (String) -> Unit, emails: List<String>) {
    // The cast assumes the composable runs directly inside an Activity and fails otherwise.
    val activity = LocalContext.current as Activity
    // rememberSaveable keeps the hidden state across recreation, so a picker that has been
    // answered does not reappear after rotation. Nothing here sets it back to true, and it is
    // hidden before onOkClicked runs.
    var shown by rememberSaveable { mutableStateOf(true) }
    if (shown) {
        Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
            MultipleEmailsScreen(
                onClick = { email ->
                    shown = false
                    onOkClicked(email)
                },
                emailsList = emails,
                onBackPress = { activity.onBackPressed() }
            )
        }
    }
}
