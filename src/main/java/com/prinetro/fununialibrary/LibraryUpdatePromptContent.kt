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

internal class LibraryUpdatePromptContent(
    private val remote: VersionResponse?,
    private val kind: MutableState<UpdateKind>,
    private val statusLine: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val progress: MutableFloatState,
    private val onOpenDbUpdate: () -> Unit,
    private val context: Context,
    private val gatePrefs: SharedPreferences,
    private val installPermLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val prefManager: UpdatePreferenceManager,
    private val appDismissedThisSession: MutableState<Boolean>,
    private val dataDismissedThisSession: MutableState<Boolean>,
    private val pendingApkAfterPermission: MutableState<Boolean>,
    private val downloadId: MutableLongState,
    private val apkFile: MutableState<File?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier
                .padding(22.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .background(
                            color = if (kind.value == UpdateKind.App || kind.value == UpdateKind.InstallApk) {
                                Color(0xFFE8F5E9)
                            } else {
                                Color(0xFFE3F2FD)
                            },
                            shape = CircleShape,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = if (kind.value == UpdateKind.Data) {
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
                    val title = when (kind.value) {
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
            val body = when (kind.value) {
                UpdateKind.Data -> "নতুন বই যুক্ত হয়েছে। আপনি নতুন বইয়ের লিস্ট নিজের ফোনে আপডেট দিন।"
                UpdateKind.App -> {
                    val rawName = remote?.app_version_name?.takeIf { it.isNotBlank() } ?: "নতুন"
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
            if (!statusLine.value.isNullOrBlank() || busy.value) {
                Spacer(Modifier.height(14.dp))
                if (!statusLine.value.isNullOrBlank()) {
                    AppText(statusLine.value!!, fontSize = 13.sp, color = Color(0xFF2E7D32))
                    Spacer(Modifier.height(8.dp))
                }
                LinearProgressIndicator(
                    progress = remember { { if (progress.floatValue > 0f) progress.floatValue else 0f } },
                    modifier = Modifier.fillMaxWidth().height(6.dp),
                    color = Color(0xFF2E7D32),
                    trackColor = Color(0xFFE5E7EB),
                )
                if (progress.floatValue <= 0f && busy.value) {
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
                if (!busy.value && kind.value != UpdateKind.InstallApk) {
                    TextButton(onClick = {
                        if (kind.value == UpdateKind.App) appDismissedThisSession.value = true
                        if (kind.value == UpdateKind.Data) dataDismissedThisSession.value = true
                        kind.value = UpdateKind.None
                    }) {
                        AppText("Later")
                    }
                    Spacer(Modifier.width(4.dp))
                }
                Button(
                    onClick = {
                        when (kind.value) {
                            UpdateKind.Data -> {
                                dataDismissedThisSession.value = true
                                kind.value = UpdateKind.None
                                onOpenDbUpdate()
                            }
                            UpdateKind.App -> {
                                val url = remote?.apk_url.orEmpty()
                                if (url.isBlank()) {
                                    Toast.makeText(context, "APK লিংক পাওয়া যায়নি", Toast.LENGTH_SHORT).show()
                                    return@Button
                                }
                                val ok = canInstallPackages(context)
                                if (!ok) {
                                    markPendingApkGate(gatePrefs, pendingApkAfterPermission, url)
                                    Toast.makeText(
                                        context,
                                        "অনুমতি দিয়ে ব্যাক করলে ডাউনলোড শুরু হবে",
                                        Toast.LENGTH_LONG,
                                    ).show()
                                    val intent = Intent(
                                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                        Uri.parse("package:${context.packageName}"),
                                    )
                                    // If the launcher cannot open the settings screen, start it directly.
                                    runCatching { installPermLauncher.launch(intent) }.onFailure {
                                        runCatching {
                                            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                        }
                                    }
                                    return@Button
                                }
                                beginApkDownload(
                                    context,
                                    busy,
                                    downloadId,
                                    gatePrefs,
                                    pendingApkAfterPermission,
                                    appDismissedThisSession,
                                    kind,
                                    statusLine,
                                    progress,
                                    url,
                                )
                            }
                            UpdateKind.InstallApk -> {
                                val f = apkFile.value
                                if (f != null && f.exists()) {
                                    prefManager.markPendingAppInstall()
                                    installApk(context, f)
                                } else {
                                    Toast.makeText(context, "APK ফাইল পাওয়া যায়নি", Toast.LENGTH_SHORT).show()
                                }
                            }
                            else -> {}
                        }
                    },
                    enabled = !busy.value,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32)),
                ) {
                    AppText(
                        when (kind.value) {
                            UpdateKind.InstallApk -> "ইনস্টল"
                            else -> "আপডেট"
                        },
                    )
                }
            }
        }
    }
}
