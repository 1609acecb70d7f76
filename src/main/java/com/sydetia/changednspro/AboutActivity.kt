/*
 * Shows the app's name and installed version under a toolbar with an up arrow; back and up both
 * bring the dashboard forward rather than finishing this screen.
 */
package com.sydetia.changednspro

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        val toolbarabout = findViewById<Toolbar>(R.id.toolbarabout)
        setSupportActionBar(toolbarabout)
        toolbarabout.setTitleTextColor(getResources().getColor(R.color.ic_launcher_background))
        supportActionBar?.let { supportActionBar ->
            supportActionBar.title = "About"
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setDisplayShowHomeEnabled(true)
        }
        // The version comes from the installed package, not from a constant.
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.textViewAbout).text = "${getString(R.string.app_name)}\nVersion $version"
    }

    /**
     * super is not called, so this activity is not finished; REORDER_TO_FRONT brings a running
     * dashboard forward instead of starting a second one.
     */
    override fun onBackPressed() {
        val intent = Intent(this, DashboardActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Up takes the same path as back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
