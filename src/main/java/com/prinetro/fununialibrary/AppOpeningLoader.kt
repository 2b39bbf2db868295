/*
 * Draws a full-screen Compose loading screen for app start, plus pulsing placeholder skeletons for
 * home sections and book rows. AppOpeningLoader layers a gradient backdrop that swallows taps, a
 * decorative top band and a centered column holding a logo circle, texts, a spinner and the
 * caller's status text. After each composition it records a timing mark and reports the activity
 * as fully drawn. Each public skeleton composable calls skeletonPulse once and passes that single
 * alpha to every placeholder it draws, so all its shapes fade together. The private colors at the
 * end are shared by both groups.
 */
package com.prinetro.fununialibrary

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Mosque
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Only statusText changes between callers; every other text and color is fixed. A disabled
 * BackHandler does not intercept back presses, so they go on to whatever handler or activity lies
 * underneath.
 */
@Composable
fun AppOpeningLoader(statusText: String = "লোড হচ্ছে...") {
    // ব্যাক হ্যান্ডলার নিষ্ক্রিয় অবস্থায় রাখা
    BackHandler(enabled = false) { }

    // Both locals are read here because the SideEffect lambda below is not composable and cannot
    // read CompositionLocals itself.
    val view = LocalView.current
    val context = LocalContext.current
    // প্রতিটি সফল composition-এর পর: টাইমিং মার্ক, fully drawn রিপোর্ট, স্ক্রিন-অন ফ্ল্যাগ বন্ধ
    SideEffect {
        // The as? cast below yields null when the context is not an Activity itself, for example a
        // wrapper; then reportFullyDrawn is skipped while the mark and the flag change still run.
        StartupTiming.mark("AppOpeningLoader composed (spinner should spin)")
        (context as? Activity)?.reportFullyDrawn()
        view.keepScreenOn = false
    }

    // Remembered so the same interaction source survives recompositions; with indication null a
    // tap shows no ripple.
    val source = remember { MutableInteractionSource() }

    // The clickable on this outermost box consumes taps so they never reach composables drawn
    // beneath the loader. contentAlignment Center places the column in the middle of the screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        LoaderDeep,
                        LoaderGreen,
                        Color(0xFF7DCEA0),
                        Color(0xFFE8F6EE)
                    )
                )
            )
            // নিচের কনটেন্টে স্পর্শ পৌঁছাতে না দেওয়ার জন্য
            .clickable(
                interactionSource = source,
                indication = null
            ) { /* স্পর্শ ব্লক */ },
        contentAlignment = Alignment.Center
    ) {
        // Drawn before the column, so it sits behind it. Its own TopCenter alignment overrides the
        // parent's Center, and 180dp bottom corners on a 280dp-tall band round its lower edge into
        // an arch.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(280.dp)
                .align(Alignment.TopCenter)
                .clip(RoundedCornerShape(bottomStart = 180.dp, bottomEnd = 180.dp))
                .background(LoaderGreen.copy(alpha = 0.35f))
        )

        // Column wraps its content, so the parent centers it vertically; statusBarsPadding adds
        // the status-bar inset on top.
        Column(
            modifier = Modifier
                .statusBarsPadding()
                .padding(horizontal = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The two stacked icons total 54 + 28 = 82dp, which fits inside the 132dp circle.
            Box(
                modifier = Modifier
                    .size(132.dp)
                    .background(Color.White, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // contentDescription null marks the icons as decorative for accessibility
                    // services.
                    Icon(
                        imageVector = Icons.Filled.Mosque,
                        contentDescription = null,
                        modifier = Modifier.size(54.dp),
                        tint = LoaderGreen
                    )
                    Icon(
                        imageVector = Icons.Filled.MenuBook,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = LoaderGreen
                    )
                }
            }

            Spacer(Modifier.height(22.dp))

            AppText(
                text = "ফুনুনিয়া লাইব্রেরী",
                color = LoaderDeep,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(8.dp))

            AppText(
                text = "কিতাবের আলোয় আলোকিত হোক\nআপনার জীবন",
                color = Color(0xFF3E5C49),
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp
            )

            Spacer(Modifier.height(28.dp))

            // No progress value is passed, so the indicator is indeterminate and spins
            // continuously.
            CircularProgressIndicator(
                modifier = Modifier.size(42.dp),
                color = LoaderGreen,
                strokeWidth = 4.dp
            )

            Spacer(Modifier.height(16.dp))

            AppText(
                text = statusText,
                color = LoaderDeep,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(4.dp))

            AppText(
                text = "অনুগ্রহ করে অপেক্ষা করুন",
                color = Color(0xFF5D6B63),
                fontSize = 13.sp
            )
        }
    }
}

/**
 * Lays out rows rows of two cards each, so the default rows = 2 gives four cards; rows of zero or
 * less leaves only the padded, empty column.
 */
@Composable
fun HomeSectionSkeleton(rows: Int = 2) {
    // Read once here and passed to every card, so all cards pulse in step.
    val animatedAlpha = skeletonPulse()
    Column(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        repeat(rows) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both cards take weight 1f, so each gets half the row width left after the 10dp
                // gap.
                SkeletonCard(modifier = Modifier.weight(1f), pulse = animatedAlpha)
                SkeletonCard(modifier = Modifier.weight(1f), pulse = animatedAlpha)
            }
        }
    }
}

@Composable
fun HomeBookSkeleton() {
    val animatedAlpha = skeletonPulse()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Always exactly two placeholders, unlike HomeSectionSkeleton, whose row count is a
        // parameter.
        repeat(2) {
            // Alpha comes before clip and background, so the pulse fades the whole rounded box.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(148.dp)
                    .alpha(animatedAlpha)
                    .clip(RoundedCornerShape(12.dp))
                    .background(SkeletonFill)
            )
        }
    }
}

/**
 * The caller's modifier is chained first so its weight applies to this Row. Padding comes after
 * the white background, so it insets the content inside the card rather than outside it.
 */
@Composable
private fun SkeletonCard(modifier: Modifier, pulse: Float) {
    Row(
        modifier = modifier
            .height(76.dp)
            .alpha(pulse)
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A circular placeholder, followed by two bars of different widths and shades.
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(CircleShape)
                .background(SkeletonFill)
        )
        Spacer(Modifier.width(10.dp))
        Column(horizontalAlignment = Alignment.Start) {
            Box(
                modifier = Modifier
                    .width(86.dp)
                    .height(12.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(SkeletonBar)
            )
            Spacer(Modifier.height(8.dp))
            Box(
                modifier = Modifier
                    .width(56.dp)
                    .height(10.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(SkeletonFill)
            )
        }
    }
}

/**
 * Reading value.value during composition makes each calling composable recompose on every
 * animation frame. Alpha runs 0.55 to 1.0 in 700ms and then back, so a full cycle takes 1400ms and
 * the shapes never become fully transparent.
 */
@Composable
private fun skeletonPulse(): Float {
    val transition = rememberInfiniteTransition(label = "skeleton")
    val value = transition.animateFloat(
        initialValue = 0.55f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 700),
            repeatMode = RepeatMode.Reverse
        ),
        label = "skeleton-alpha"
    )
    return value.value
}

/**
 * Private to this file and shared by the loader and the skeletons.
 */
private val LoaderGreen = Color(0xFF1B6B43)
private val LoaderDeep = Color(0xFF0E4D32)
private val SkeletonFill = Color(0xFFE4E7EC)
private val SkeletonBar = Color(0xFFD3D7DE)
