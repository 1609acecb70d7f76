// Stand-in for the parts of Anko, which no registry here serves, that the app calls: starting an activity and
// showing a toast.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast

inline fun <reified T : Activity> Context.startActivity() =
    AnkoInternals.internalStartActivity(this, T::class.java, emptyArray())

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

object AnkoInternals {
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        // Each value is stored as text; Anko keeps its type.
        params.forEach { (key, value) -> intent.putExtra(key, value.toString()) }
        ctx.startActivity(intent)
    }
}
