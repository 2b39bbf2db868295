/*
 * Chooses the startup screen in a fixed order: the setup wizard when setup is needed, then the
 * one-time database update screen, and only then the caller's proceed content. postUpgradeNeeded
 * records the installed versionCode and reports whether the post-upgrade update is pending.
 * StartupFlags switch each gate off.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.prinetro.fununialibrary.data.UpdatePreferenceManager

@Composable
fun LibraryStartupGate(proceed: @Composable () -> Unit) {
    val context = LocalContext.current

    // ① ফার্স্ট সেটআপ — বুটস্ট্র্যাপ তৈরি হয়নি
    if (StartupFlags.enableFirstSetupGate && needsFirstSetup(context)) {
        SetupWizard()
        // Returning here skips the database check and proceed while setup is pending.
        return
    }

    // ② পোস্ট-আপগ্রেড ডেটাবেস আপডেট — প্রতিটি নতুন ইনস্টল/আপডেটে একবার
    val prefs = remember { UpdatePreferenceManager(context) }
    // remember runs postUpgradeNeeded once, not on every recomposition. When onFinish sets this to
    // false, recomposition falls through to proceed.
    var needPostUpgradeDb by remember { mutableStateOf(postUpgradeNeeded(context, prefs)) }
    if (needPostUpgradeDb) {
        // onFinish clears the stored flag and marks the schema current before hiding the screen.
        DatabaseUpdateScreen(
            version = prefs.getVersion(),
            bookCount = prefs.getBookCount(),
            dbSize = prefs.getDbSize(),
            onYesClick = {},
            onNoClick = {},
            onAutoDownloadChecked = {},
            isInstallUpdate = true,
            onFinish = {
                prefs.clearPostUpgradeDb()
                CatalogCompatibility.markSchemaCurrent(prefs)
                needPostUpgradeDb = false
            },
        )
        return
    }

    proceed()
}

/**
 * ইনস্টল-ভার্সন (versionCode) মেলায় এবং ডেটাবেস আপডেট বাকি আছে কি না নিশ্চিত করে।
 */
private fun postUpgradeNeeded(context: Context, prefs: UpdatePreferenceManager): Boolean {
    if (!StartupFlags.enablePostUpgradeDbGate && !StartupFlags.enableInstallVersionMark) {
        return false
    }
    // A failed package lookup yields 0, which is still passed to markAppInstallIfChanged.
    val installedVersionCode = try {
        val pi = context.packageManager.getPackageInfo(context.packageName, 0)
        pi.longVersionCode.toInt()
    } catch (_: Exception) { 0 }
    if (StartupFlags.enableInstallVersionMark) {
        prefs.markAppInstallIfChanged(installedVersionCode)
    }
    return StartupFlags.enablePostUpgradeDbGate && prefs.needsPostUpgradeDb()
}
