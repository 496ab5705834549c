/*
 * Collects a broadcast list name in an emoji-capable text field, in one of two modes chosen by the
 * "edit" extra. Without it, the title reads "Create Broadcast" and Send hands the name as
 * "listname" to AliasAddBroadcastPartcipants while this screen stays open. With it, as
 * AliasBroadCastProfile sends, the field is prefilled from "name", and Send saves the new name for
 * the list with the "id" extra before going home. An empty field only shows a toast.
 */
package alias.code.aliasbroadCastFeature;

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

import alias.code.AliasHomeActivity;
import net.calbenor.R;

import sql.AliasDB;

import util.Logs;

public class AliasNewBroadcast extends AppCompatActivity {
    public ImageView emoji;
    EmojIconActions emojIcon;
    View rootView;
    EmojiconEditText text;
    /**
     * Static, and reset to null each time this screen is created.
     */
    public static String status;
    Toolbar toolbar;
    private SharedPreferences user_data;
    View view;
    TextView send, cancel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias_create_broadcast);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        text = (EmojiconEditText) findViewById(R.id.status);

        if (getIntent().hasExtra("edit")) {
            getSupportActionBar().setTitle("Broadcast list name");
            text.setText(getIntent().getStringExtra("name"));
            // Puts the cursor after the prefilled name so typing appends to it.
            text.setSelection(text.getText().toString().length());
        } else {
            getSupportActionBar().setTitle("Create Broadcast");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        status = null;
        rootView = findViewById(R.id.root_view);
        send = (TextView) findViewById(R.id.send);
        cancel = (TextView) findViewById(R.id.cancel);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused; a name made of spaces passes this check.
                if (text.getText().length() > 0) {
                    if (getIntent().hasExtra("edit")) {
                        // Rename mode writes the new name under the "id" extra and goes to
                        // AliasHomeActivity rather than back to the profile.
                        AliasDB
                                .getInstance(AliasNewBroadcast.this)
                                .UpdateBroadcastlistname(getIntent().getStringExtra("id"), text.getText().toString());
                        Intent intent = new Intent(getApplicationContext(), AliasHomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), AliasAddBroadcastPartcipants.class);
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
            public void onClick(View v) {
                finish();
            }
        });

        emoji = (ImageView) findViewById(R.id.smiley);
        // Give the topmost view of your activity layout hierarchy. This will be used to measure soft keyboard height
        emojIcon = new EmojIconActions(this, rootView, text, emoji);
        emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojIcon.ShowEmojIcon();
            }
        });
        // The emoji toggle is set up with the root view, so the library can measure the soft
        // keyboard height.
        emojIcon.ShowEmojIcon();
        // Set the keyboard listener
        emojIcon.setKeyboardListener(new EmojIconActions.KeyboardListener() {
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
        // Every toolbar item, the Up arrow included, closes this screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
