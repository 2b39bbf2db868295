package com.prinetro.fununialibrary

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/* ===== Trigonometría en grados ===== */

private fun sinDeg(x: Double) = sin(Math.PI * x / 180.0)
private fun cosDeg(x: Double) = cos(Math.PI * x / 180.0)
private fun tanDeg(x: Double) = tan(Math.PI * x / 180.0)

private fun asinDeg(x: Double) = asin(x) * 180.0 / Math.PI
private fun acosDeg(x: Double) = acos(x) * 180.0 / Math.PI
private fun atanDeg(x: Double) = atan(x) * 180.0 / Math.PI

/**
 * Kotlin's % keeps the sign of the dividend, so negatives are shifted into [0, b): -30 % 360 gives
 * -30, which is returned as 330.
 */
private fun floorMod(a: Double, b: Double): Double {
    val m = a % b
    return if (m < 0) m + b else m
}

/**
 * Pide el permiso de ubicación; si se concede, captura la ubicación y, si
 * lo consigue, llama a [onEnabled]. En caso contrario muestra un aviso.
 */
@Composable
fun rememberAutoThemeRequest(
    prefs: SharedPreferences,
    onEnabled: () -> Unit,
): () -> Unit {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val needLocation = context.getString(R.string.pdf_theme_auto_need_location)

    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        val granted = result[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
            result[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        if (granted) {
            scope.launch {
                val ok = PdfSun.captureLocation(context, prefs)
                if (ok) onEnabled()
                else Toast.makeText(context, needLocation, Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(context, needLocation, Toast.LENGTH_LONG).show()
        }
    }

    // Keyed on everything the lambda captures, so a new onEnabled or prefs gives a fresh lambda
    // rather than calling a stale one.
    return remember(context, scope, launcher, prefs, onEnabled, needLocation) {
        {
            // Already granted: capture directly without showing the system dialog.
            if (PdfSun.hasLocationPermission(context)) {
                scope.launch {
                    val ok = PdfSun.captureLocation(context, prefs)
                    if (ok) onEnabled()
                    else Toast.makeText(context, needLocation, Toast.LENGTH_LONG).show()
                }
            } else {
                // Both are requested together so the user may grant only approximate location.
                launcher.launch(arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                ))
            }
        }
    }
}
