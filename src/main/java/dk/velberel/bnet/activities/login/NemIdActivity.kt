// Stand-in for the national sign-in service (NemID), which cannot be had here: it asks for a NemID
// user id, has the stand-in server issue a login token for that NemID user (POST /nemid/token), and
// returns RESULT_OK with the token in the extra "token". A refused id shows the generic login error.
package dk.velberel.bnet.activities.login

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import dk.velberel.bnet.R
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles

/** NemID sign-in (stand-in); started for result by the login screen. */
class NemIdActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nemid)
        val userId: EditText = findViewById(R.id.edittext_nemid_user_id)
        findViewById<Button>(R.id.button_nemid_login).setOnClickListener {
            VolleyFeedHandles(this).nemIdToken(userId.text.toString().trim(), object : NetworkListener<String>() {
                override fun acceptResponse(data: String?) {
                    setResult(RESULT_OK, Intent().putExtra("token", data))
                    finish()
                }

                override fun onError(error: String?, statusCode: Int) {
                    Toast.makeText(this@NemIdActivity, getString(R.string.login_error_generic), Toast.LENGTH_LONG).show()
                }
            })
        }
    }
}
