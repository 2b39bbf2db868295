package com.prinetro.fununialibrary.ui

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.compose.runtime.MutableFloatState

import com.prinetro.fununialibrary.PageVideo

// পাতার দাগে mp4 নামিয়ে ক্লিপ বানায়; না হলে null
suspend fun fetchVideoClip(
    context: Context,
    ownMarkId: Int,
    spot: PageVideo.Spot,
    url: String,
    typed: String,
    videoProgress: MutableFloatState
): PageVideo.Clip? =
    PageVideo.fetchMp4(
        context, ownMarkId, spot.page, spot.x, spot.y, url, typed,
        // অগ্রগতি মূল থ্রেডে পোস্ট করে স্টেটে লেখা হয়
        { f ->
            Handler(Looper.getMainLooper()).post {
                // Runs later on the main thread, so a posted progress value can arrive after the
                // fetch has already returned.
                videoProgress.floatValue = f.toFloat()
            }
        }
    )
