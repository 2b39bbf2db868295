/*
 * Renders the body of the update dialog for one UpdateKind: a header with an icon and a title, a
 * message, an optional status and progress area, and an action row. The caller owns all state.
 * statusLine, busy and progress are only read here, and each action is handed back through
 * onLater, onOpenDbUpdate, onApkClicked or onInstallApk. The InstallApk case also writes a
 * pending-install mark through prefManager before it calls back. While busy is true the main
 * button is disabled and Later is hidden, so no action is available until the caller clears busy.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.data.UpdatePreferenceManager
import java.io.File

/**
 * The update dialog's content: new data, a new app build, or a downloaded APK ready to install.
 * Later dismisses for this session, update opens the db_update page (data) or starts the APK step.
 */
@Composable
internal fun LibraryUpdateDialogContent(
    info: VersionResponse,
    kind: UpdateKind,
    statusLine: String?,
    busy: Boolean,
    progress: Float,
    onOpenDbUpdate: () -> Unit,
    onInstallApk: () -> Unit,
    context: Context,
    gatePrefs: SharedPreferences,
    installPermLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    prefManager: UpdatePreferenceManager,
    onApkClicked: () -> Unit,
    onLater: () -> Unit = {},
) {
    Column(
        modifier = Modifier
            .padding(22.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // The circle behind the icon is green for App and InstallApk, and blue for Data and
            // any other kind.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .background(
                        color = if (kind == UpdateKind.App || kind == UpdateKind.InstallApk) {
                            Color(0xFFE8F5E9)
                        } else {
                            Color(0xFFE3F2FD)
                        },
                        shape = CircleShape,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Only Data uses the cloud-download icon. App, InstallApk and any other kind share
                // the system-update icon, and the tint is always the same green.
                Icon(
                    imageVector = if (kind == UpdateKind.Data) {
                        Icons.Default.CloudDownload
                    } else {
                        Icons.Default.SystemUpdate
                    },
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = Color(0xFF2E7D32),
                )
            }
            Spacer(Modifier.width(14.dp))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The title is chosen per kind. A kind not listed gets an empty string, so the
                // header then shows only the fixed app name line beneath it.
                val title = when (kind) {
                    UpdateKind.Data -> "নতুন বই যুক্ত হয়েছে"
                    UpdateKind.App -> "নতুন ফিচার এসেছে"
                    UpdateKind.InstallApk -> "ইনস্টল করুন"
                    else -> ""
                }
                AppText(
                    title,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF1B1B1B),
                )
                AppText(
                    "Fununia Library",
                    fontSize = 12.sp,
                    color = Color(0xFF6B7280),
                )
            }
        }
        Spacer(Modifier.height(14.dp))
        val body = when (kind) {
            UpdateKind.Data -> "নতুন বই যুক্ত হয়েছে। আপনি নতুন বইয়ের লিস্ট নিজের ফোনে আপডেট দিন।"
            UpdateKind.App -> {
                // The version name comes from the server response. Null, empty or whitespace-only
                // values fall back to a generic word, so app_version_name = "  " shows that word
                // inside the parentheses instead of blanks.
                val rawName = info.app_version_name?.takeIf { it.isNotBlank() } ?: "নতুন"
                "এপসে নতুন ফিচার যুক্ত হয়েছে ($rawName)। নতুন ফিচার পেতে নিজের ফোনে এপসটি আপডেট দিন।"
            }
            UpdateKind.InstallApk ->
                "ডাউনলোড শেষ। ইনস্টল করুন চাপলে সিস্টেম ইনস্টলার খুলবে — ম্যানুয়ালি ইনস্টল সম্পন্ন করুন।"
            else -> ""
        }
        AppText(
            body,
            fontSize = 14.sp,
            lineHeight = 21.sp,
            color = Color(0xFF374151),
        )
        // The status block appears when there is a non-blank status line, or while busy even with
        // no text. For example, busy=true with statusLine=null shows only the bar and the spinner.
        if (!statusLine.isNullOrBlank() || busy) {
            Spacer(Modifier.height(14.dp))
            if (!statusLine.isNullOrBlank()) {
                // The !! cannot throw here, because the enclosing check has just confirmed that
                // statusLine is non-null and non-blank.
                AppText(statusLine!!, fontSize = 13.sp, color = Color(0xFF2E7D32))
                Spacer(Modifier.height(8.dp))
            }
            // Negative progress is clamped to 0 so the bar draws empty instead of taking a value
            // below its range. Values above 0 are passed through unchanged.
            LinearProgressIndicator(
                progress = { if (progress > 0f) progress else 0f },
                modifier = Modifier.fillMaxWidth().height(6.dp),
                color = Color(0xFF2E7D32),
                trackColor = Color(0xFFE5E7EB),
            )
            // While busy with no measurable progress yet (0 or below), a spinner is added under
            // the empty bar so activity is still visible. For example, progress=0f and busy=true
            // shows the spinner; once progress=0.3f, only the bar remains, at 30%.
            if (progress <= 0f && busy) {
                Spacer(Modifier.height(10.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp, color = Color(0xFF2E7D32))
                }
            }
        }
        Spacer(Modifier.height(18.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Later is hidden while busy and always hidden for InstallApk, so the downloaded-APK
            // state offers only the install button.
            if (!busy && kind != UpdateKind.InstallApk) {
                TextButton(onClick = onLater) {
                    AppText("Later")
                }
                Spacer(Modifier.width(4.dp))
            }
            Button(
                onClick = {
                    when (kind) {
                        // onLater runs first to dismiss the dialog for this session, and only then
                        // is the db_update page opened.
                        UpdateKind.Data -> {
                            onLater()
                            onOpenDbUpdate()
                        }
                        // For App, the button only notifies the caller. Any download that follows
                        // is reported back into this dialog through busy, progress and statusLine.
                        UpdateKind.App -> onApkClicked()
                        UpdateKind.InstallApk -> {
                            // The pending-install mark is written before onInstallApk runs, so it
                            // is already stored by the time the system installer is opened.
                            prefManager.markPendingAppInstall()
                            onInstallApk()
                        }
                        else -> {}
                    }
                },
                enabled = !busy,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32)),
            ) {
                // The label is the install word for InstallApk and the update word for every other
                // kind.
                AppText(
                    when (kind) {
                        UpdateKind.InstallApk -> "ইনস্টল"
                        else -> "আপডেট"
                    },
                )
            }
        }
    }
}
