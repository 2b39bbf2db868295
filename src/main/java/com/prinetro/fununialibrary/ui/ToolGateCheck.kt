package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.PdfToolPass

/**
 * Runs [PdfToolPass.mayUse] once for every tool in [PdfToolPass.TOOLS],
 * ignoring the returned gate and any failure.
 */
internal suspend fun checkToolGates(context: Context) =
    PdfToolPass.TOOLS.forEach { tool -> runCatching { PdfToolPass.mayUse(context, tool) } }
