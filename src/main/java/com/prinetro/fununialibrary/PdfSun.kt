/*
 * Decides whether it is night at a stored place so the PDF reader can pick its theme
 * automatically. The action returned by rememberAutoThemeRequest gets location permission. Then
 * captureLocation saves the newest last known coordinates as floats in the given
 * SharedPreferences. Later, isNight reads those keys back, takes the UTC day of year and hour, and
 * asks sunUtcHour for sunrise and sunset in UTC, both built on cosHourAngle. Until a place has
 * been captured, isNight yields null, so capture must come first.
 */
package com.prinetro.fununialibrary

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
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

/* ===== Trigonometry in degrees ===== */

private fun sinDeg(x: Double) = sin(Math.PI * x / 180.0)
private fun cosDeg(x: Double) = cos(Math.PI * x / 180.0)
private fun tanDeg(x: Double) = tan(Math.PI * x / 180.0)

private fun asinDeg(x: Double) = asin(x) * 180.0 / Math.PI
private fun acosDeg(x: Double) = acos(x) * 180.0 / Math.PI
private fun atanDeg(x: Double) = atan(x) * 180.0 / Math.PI

/**
 * Remainder that is never negative for positive b, e.g. floorMod(-30.0, 360.0) = 330.0; it wraps
 * angles into [0, 360) and hours into [0, 24).
 */
private fun floorMod(a: Double, b: Double): Double {
    val m = a % b
    return if (m < 0) m + b else m
}

/**
 * The auto reader theme: the phone's last known place is kept in the theme prefs, and pages are in
 * night colours between sunset and sunrise there (official zenith, 90.833°).
 */
object PdfSun {
    /**
     * isNight treats the place as unknown unless both keys exist.
     */
    private const val KEY_LAT = "pdf_sun_lat"
    private const val KEY_LON = "pdf_sun_lon"

    /**
     * Either the coarse or the fine grant is enough.
     */
    fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /** Keeps the newest last known location of any enabled provider; false when there is none. */
    suspend fun captureLocation(context: Context, prefs: SharedPreferences): Boolean = withContext(Dispatchers.IO) {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return@withContext false
        val best = try {
            // Only enabled providers are asked; mapNotNull drops those with no last fix, and the
            // fix with the largest time wins.
            lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (_: SecurityException) {
            // A missing permission ends in false instead of propagating the exception.
            null
        } ?: return@withContext false
        // commit writes synchronously, which suits the IO dispatcher, and its success becomes the
        // result.
        prefs.edit().putFloat(KEY_LAT, best.latitude.toFloat()).putFloat(KEY_LON, best.longitude.toFloat()).commit()
    }

    /** Night at the kept place at [timeMs]; null when no place is kept. */
    fun isNight(prefs: SharedPreferences, timeMs: Long = System.currentTimeMillis()): Boolean? {
        if (!prefs.contains(KEY_LAT) || !prefs.contains(KEY_LON)) return null
        val lat = prefs.getFloat(KEY_LAT, 0f).toDouble()
        val lon = prefs.getFloat(KEY_LON, 0f).toDouble()
        // Day and hour are taken in UTC because sunUtcHour returns UTC hours; minutes become a
        // fraction, so 14:30 gives now = 14.5.
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = timeMs }
        val day = utc.get(Calendar.DAY_OF_YEAR)
        val now = utc.get(Calendar.HOUR_OF_DAY) + utc.get(Calendar.MINUTE) / 60.0
        val rise = sunUtcHour(day, lat, lon, true)
        val set = sunUtcHour(day, lat, lon, false)
        // NaN: the sun stays under (polar night) or over (midnight sun) the horizon all day
        if (rise.isNaN() || set.isNaN()) return rise.isNaN() && sunAlwaysDown(day, lat, lon)
        // When sunrise precedes sunset in UTC, night is outside [rise, set), e.g. rise 5.0, set
        // 19.5, now 22.0 gives true; for large longitudes the pair can wrap past midnight, e.g.
        // rise 20.0, set 10.0, and night is then from set up to rise.
        return if (rise < set) now < rise || now >= set else now >= set && now < rise
    }

    /**
     * Gives the cosine of the local hour angle at the 90.833° zenith, paired with an approximate
     * day-time t (6 h local for rising, 18 h for setting, shifted by longitude at 15° per hour);
     * above 1 the sun never rises that day, below -1 it never sets.
     */
    private fun cosHourAngle(day: Int, lat: Double, lon: Double, rising: Boolean): Pair<Double, Double> {
        val t = day + ((if (rising) 6.0 else 18.0) - lon / 15.0) / 24.0
        // Mean anomaly, then the true longitude l, from which the sine of the declination follows.
        val m = 0.9856 * t - 3.289
        val l = floorMod(m + 1.916 * sinDeg(m) + 0.020 * sinDeg(2 * m) + 282.634, 360.0)
        val sinDec = 0.39782 * sinDeg(l)
        val cosDec = cosDeg(asinDeg(sinDec))
        return (cosDeg(90.833) - sinDec * sinDeg(lat)) / (cosDec * cosDeg(lat)) to t
    }

    /**
     * Tells polar night from midnight sun once sunUtcHour has returned NaN.
     */
    private fun sunAlwaysDown(day: Int, lat: Double, lon: Double): Boolean = cosHourAngle(day, lat, lon, true).first > 1

    private fun sunUtcHour(day: Int, lat: Double, lon: Double, rising: Boolean): Double {
        val (cosH, t) = cosHourAngle(day, lat, lon, rising)
        // Outside [-1, 1] acos is undefined, so there is no rise or set; isNight handles the NaN.
        if (cosH > 1 || cosH < -1) return Double.NaN
        val m = 0.9856 * t - 3.289
        val l = floorMod(m + 1.916 * sinDeg(m) + 0.020 * sinDeg(2 * m) + 282.634, 360.0)
        // atan loses the quadrant, so the right ascension is moved into the same 90° quadrant as l
        // and then turned into hours.
        var ra = floorMod(atanDeg(0.91764 * tanDeg(l)), 360.0)
        ra = (ra + Math.floor(l / 90.0) * 90.0 - Math.floor(ra / 90.0) * 90.0) / 15.0
        // Rising uses 360 minus the angle so the event falls before local noon.
        val h = (if (rising) 360.0 - acosDeg(cosH) else acosDeg(cosH)) / 15.0
        // Local mean time minus longitude in hours gives UTC, wrapped into [0, 24).
        return floorMod(h + ra - 0.06571 * t - 6.622 - lon / 15.0, 24.0)
    }
}

/**
 * Asks for the location permission; if granted, captures the location and, if
 * that succeeds, calls [onEnabled]. Otherwise it shows a notice.
 */
@Composable
fun rememberAutoThemeRequest(
    prefs: SharedPreferences,
    onEnabled: () -> Unit,
): () -> Unit {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val needLocation = context.getString(R.string.pdf_theme_auto_need_location)

    // Either granted permission is enough to try a capture; a refusal and a failed capture both
    // end in the same long toast.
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

    // Keyed on every captured value, so the returned action is rebuilt when any of them changes.
    return remember(context, scope, launcher, prefs, onEnabled, needLocation) {
        {
            // With permission already held, the system dialog is skipped.
            if (PdfSun.hasLocationPermission(context)) {
                scope.launch {
                    val ok = PdfSun.captureLocation(context, prefs)
                    if (ok) onEnabled()
                    else Toast.makeText(context, needLocation, Toast.LENGTH_LONG).show()
                }
            } else {
                // Both are requested so the user may grant either precision.
                launcher.launch(arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                ))
            }
        }
    }
}
