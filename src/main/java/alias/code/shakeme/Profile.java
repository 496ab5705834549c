/*
 * Collects a user id and username, saves them under the "login" SharedPreferences file and then
 * opens the shake screen. Only the user id is required; the username may be left empty and is
 * still stored. On API 21 and above the status bar is tinted with the alias dark primary color.
 */
package alias.code.shakeme;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.calbenor.R;

public class Profile extends AppCompatActivity {
    TextView Submit;
    SharedPreferences shared;
    SharedPreferences.Editor edit;
    EditText user_id, username;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_me_profile);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }

        shared = getSharedPreferences("login", 0);
        edit = shared.edit();

        Submit = (TextView) findViewById(R.id.submit);
        user_id = (EditText) findViewById(R.id.userid);
        username = (EditText) findViewById(R.id.username);

        Submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an empty user id is rejected; whitespace alone passes this check.
                if (user_id.getText().toString().length() <= 0) {
                    Toast.makeText(Profile.this, "Userid cannot be blank", Toast.LENGTH_SHORT).show();
                } else {
                    // finish() only marks the activity for closing, so the writes and the
                    // startActivity call below still run in this click.
                    finish();
                    edit.putString("userid", user_id.getText().toString());
                    edit.putString("username", username.getText().toString());
                    // commit() writes synchronously, so the values are on disk before Shake_Me
                    // starts and reads them.
                    edit.commit();

                    Intent chat = new Intent(Profile.this, Shake_Me.class);
                    startActivity(chat);
                }
            }
        });
    }


}
