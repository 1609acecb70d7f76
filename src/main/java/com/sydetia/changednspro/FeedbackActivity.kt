/*
 * Collects a feedback message and hands it, with the app name in the subject, to a mail app
 * through a SENDTO intent; a blank message only raises a toast.
 */
package com.sydetia.changednspro

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class FeedbackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        val editTextMessage = findViewById<EditText>(R.id.editTextMessage)
        findViewById<Button>(R.id.buttonSend).setOnClickListener {
            val message = editTextMessage.text.toString()
            // isBlank also rejects text made only of spaces or line breaks.
            if (message.isBlank()) {
                Toast.makeText(this, "Please write your message first", Toast.LENGTH_SHORT).show()
            } else {
                // The user's mail app sends it
                startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " feedback")
                    .putExtra(Intent.EXTRA_TEXT, message))
            }
        }
    }
}
