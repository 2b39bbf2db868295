package com.prinetro.fununialibrary.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.PdfToolPass

/**
 * Gate of the paid page tools (audio, video, link, image). True when [tool] may be used now.
 * Otherwise every tool mode is left, the lock icons are refreshed and, when the free uses are
 * spent, [payTool] names the tool so the pay dialog opens.
 */
internal suspend fun guardPaidTool(
    context: Context,
    toolLockTick: MutableIntState,
    highlightMode: MutableState<Boolean>,
    drawMode: MutableState<Boolean>,
    textMode: MutableState<Boolean>,
    commentMode: MutableState<Boolean>,
    copyTextMode: MutableState<Boolean>,
    copySelect: MutableState<CopySelectBox?>,
    copySelectAsk: MutableState<Boolean>,
    ruleMode: MutableState<Boolean>,
    audioMode: MutableState<Boolean>,
    videoMode: MutableState<Boolean>,
    linkMode: MutableState<Boolean>,
    imageMode: MutableState<Boolean>,
    payTool: MutableState<String?>,
    tool: String,
): Boolean {
    val gate = PdfToolPass.mayUse(context, tool)
    toolLockTick.intValue++
    if (gate == PdfToolPass.Gate.Allowed) return true
    highlightMode.value = false
    drawMode.value = false
    textMode.value = false
    commentMode.value = false
    copyTextMode.value = false
    copySelect.value = null
    copySelectAsk.value = false
    ruleMode.value = false
    audioMode.value = false
    videoMode.value = false
    linkMode.value = false
    imageMode.value = false
    when (gate) {
        PdfToolPass.Gate.NeedPay -> payTool.value = tool
        PdfToolPass.Gate.NeedLogin ->
            Toast.makeText(context, "${PdfToolPass.title(tool)} ব্যবহারের জন্য লগইন করুন।", Toast.LENGTH_LONG).show()
        PdfToolPass.Gate.Offline ->
            Toast.makeText(context, "ইন্টারনেট সংযোগ দিয়ে আবার চেষ্টা করুন।", Toast.LENGTH_LONG).show()
        else -> Unit
    }
    return false
}
