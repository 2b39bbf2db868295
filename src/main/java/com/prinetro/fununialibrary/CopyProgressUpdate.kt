/*
 * Turns one progress report from a staged copy (unlock, prep, read, then copy) into values held in
 * shared Compose states. It works out an overall percent and a remaining amount, passes them with
 * the stage timer states to paintCopy, and then writes a summary line for the stage.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.MutableState

fun updateCopyProgress(stage:String,stageTotal:Long,stageDone:Long,totalBytes:Long,done:Long,name:String,total:Int,copied:Int,copyStage:MutableState<String>,copyStarted:MutableState<Long>,copySeen:MutableState<Long>,copyTitle:MutableState<String>,copyPercent:MutableState<Int>,copyName:MutableState<String>,copySummary:MutableState<String>,copyLeft:MutableState<String>,copySpeed:MutableState<String>,copyTime:MutableState<String>){
                        // A new stage name restarts the stage clock: copyStarted gets the current
                        // time and copySeen goes back to 0 before either is passed to paintCopy.
                        if(stage!=copyStage.value){copyStage.value=stage;copyStarted.value=System.currentTimeMillis();copySeen.value=0L}
                        // unlock fills 0-30%, read 0-45%, prep sits at 45%, copy fills 45-100%
                        val percent=when(stage){"unlock"->if(stageTotal<=0L)0 else((stageDone*30.0)/stageTotal).toInt();"prep"->45;"read"->if(stageTotal<=0L)0 else((stageDone*45.0)/stageTotal).toInt();else->45+(if(totalBytes<=0L)0 else((done*55.0)/totalBytes)).toInt()}
                        val remain=when(stage){"unlock"->(stageTotal-stageDone).coerceAtLeast(0L);"prep"->totalBytes;"read"->(stageTotal-stageDone).coerceAtLeast(0L);else->(totalBytes-done).coerceAtLeast(0L)}
                        // Item counts and the last label are sent only in the copy stage. Other
                        // stages send 0 and an empty string, and their progress comes from
                        // stageDone instead of done.
                        paintCopy(copyTitle,copyPercent,copyName,copySummary,copyLeft,copySeen,copyStarted,copySpeed,copyTime,percent.coerceIn(0,100),name,if(stage=="copy")total else 0,if(stage=="copy")(total-copied).coerceAtLeast(0) else 0,remain,if(stage=="copy")done else stageDone,if(stage=="copy")"অ্যাপে" else "")
                        // This is written after paintCopy, so this stage text replaces any summary
                        // that paintCopy set.
                        copySummary.value=when(stage){"unlock"->"তালা খোলা হচ্ছে";"prep"->"আগের ডাটা রাখা হচ্ছে";"read"->"ভল্টের ফাইল প\u09a1\u09bcা হচ্ছে";else->"${banglaDigits(total)}টি জিনিস অ্যাপে যাচ্ছে"}
}
