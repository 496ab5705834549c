/*
 * Collects a broadcast list name, either to create a list or to rename an existing one. With an
 * "edit" extra the field is prefilled from "name", and Send writes the new name to the row given
 * by "id" and returns to HomeActivity. Without it, Send passes the name as "listname" to
 * AddBroadcastPartcipants. An empty field stops both paths with a toast, and an emoji keyboard is
 * attached to the same text field.
 */
package normalmode.code.broadcast_feature;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import net.calbenor.HomeActivity;
import net.calbenor.R;

import sql.DB;

import util.Logs;

public class NewBroadcast extends AppCompatActivity {
    View rootView;
    public ImageView emoji;
    EmojIconActions emojIcon;
    EmojiconEditText text;
    TextView send, cancel;
    Toolbar toolbar;
    View view;
    public static String status;
    private SharedPreferences user_data;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_broadcast);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        text = (EmojiconEditText) findViewById(R.id.status);
        // Edit mode depends only on the "edit" extra being present, whatever its value, and Send
        // below applies the same test.
        if(getIntent().hasExtra("edit")){
            getSupportActionBar().setTitle("Broadcast list name");
            text.setText(getIntent().getStringExtra("name"));
            // Places the cursor after the prefilled name.
            text.setSelection(text.getText().toString().length());
        }else {
            getSupportActionBar().setTitle("Create Broadcast");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        // The field is static, so it is cleared on each creation; otherwise a value from an
        // earlier instance would remain.
        status = null;
        rootView = this.findViewById(R.id.root_view);
        send = (TextView) findViewById(R.id.send);
        cancel = (TextView) findViewById(R.id.cancel);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any character counts toward the length, so a name made only of spaces passes.
                if (text.getText().length() > 0) {
                    
                    if (getIntent().hasExtra("edit")) {
                        DB.getInstance(NewBroadcast.this).UpdateBroadcastlistname(getIntent().getStringExtra("id"),text.getText().toString() );

                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                        finish();

                    }else {
                        // This activity is not finished here, so going back from the participant
                        // screen returns to the name entry.
                        Intent intent = new Intent(getApplicationContext(), AddBroadcastPartcipants.class);
                        intent.putExtra("listname", text.getText().toString());
                        startActivity(intent);

                    }                   
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter name", Toast.LENGTH_LONG).show();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NewBroadcast.this.finish();
            }
        });
        this.emoji = (ImageView) findViewById(R.id.smiley);
        // The smiley button toggles the emoji panel for the name field; keyboard open and close
        // events are only logged.
        this.emojIcon = new EmojIconActions(this, this.rootView, this.text, this.emoji);
        this.emojIcon.ShowEmojIcon();
        this.emojIcon.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {
                Logs.e("Keyboard", "open");
            }

            @Override
            public void onKeyboardClose() {
                Logs.e("Keyboard", "close");
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        finish();
        return super.onOptionsItemSelected(item);
    }
}
