/*
 * Builds an explicit Intent for the Library pages Activity by class name and starts it. The Intent
 * carries the screen key, the subscription flag and the shelf values. Before launching, it checks
 * that the class can be loaded. If it cannot, or if the launch itself fails, a long Toast is shown
 * instead.
 */
package com.prinetro.fununialibrary

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast

/** Opens Library pages in their own Activity. */
object LibraryPages {
    const val HOST =
        "com.prinetro.fununialibrary.LibraryPagesActivity"
    const val EXTRA_SHELF_TREE = "shelf_tree"
    const val EXTRA_SHELF_NODE = "shelf_node"

    fun open(
        context: Context,
        screen: String,
        subscription: Boolean = false,
        shelfTree: String = "",
        shelfNode: Int = 0,
    ) {
        // These extra keys must match the ones LibraryPagesActivity.onCreate reads. "screen" and
        // "open_subscription" are written as literal strings in both places.
        val intent = Intent()
            .setClassName(context, HOST)
            .putExtra("screen", screen)
            .putExtra("open_subscription", subscription)
            .putExtra(EXTRA_SHELF_TREE, shelfTree)
            .putExtra(EXTRA_SHELF_NODE, shelfNode)

        // A non-Activity context, such as the application context, needs FLAG_ACTIVITY_NEW_TASK to
        // start an Activity.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The pages Activity may be absent; show a message instead of crashing.
        try {
            Class.forName(HOST)
        } catch (_: ClassNotFoundException) {
            Toast.makeText(
                context,
                "এই পাতা এখনো লোড হয়নি। অ্যাপটি আবার রান করুন।",
                Toast.LENGTH_LONG,
            ).show()
            return
        }
        try {
            // Reached only when Class.forName succeeded, so this catch covers a class that loads
            // but cannot be started.
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(
                context,
                "এই পাতা এখনো লোড হয়নি। অ্যাপটি আবার রান করুন।",
                Toast.LENGTH_LONG,
            ).show()
        }
    }
}
