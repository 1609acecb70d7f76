// Stand-in for the Kotlin Android Extensions accessor of activity_dashboard that the app uses; Maven can't
// generate it.
package kotlinx.android.synthetic.main.activity_dashboard

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.sydetia.changednspro.R

/**
 * Uncached lookup on every read.
 */
val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)
