package net.calbenor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Logs;

/**
 * Lets the user check the picked contact before it is sent: the name can be edited and each
 * number and e-mail left out. Takes and returns the contact JSON string "DATA" {Name,
 * Phone:[{Number}], Email:[{Email}]}.
 */
public class EditContact extends AppCompatActivity {
    private static final String[] LISTS = {"Phone", "Email"};
    private static final String[] VALUES = {"Number", "Email"};

    private JSONObject contact;
    private final ArrayList<CheckBox> boxes = new ArrayList<>();
    private final ArrayList<String> lists = new ArrayList<>();
    private final ArrayList<JSONObject> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_contact);
        setTitle(R.string.chat_attach_contact);
        final EditText name = (EditText) findViewById(R.id.contact_name);
        LinearLayout fields = (LinearLayout) findViewById(R.id.contact_fields);
        try {
            contact = new JSONObject(getIntent().getStringExtra("DATA"));
            name.setText(contact.optString("Name"));
            for (int l = 0; l < LISTS.length; l++) {
                JSONArray list = contact.optJSONArray(LISTS[l]);
                for (int i = 0; list != null && i < list.length(); i++) {
                    CheckBox box = new CheckBox(this);
                    box.setText(list.getJSONObject(i).optString(VALUES[l]));
                    box.setChecked(true);
                    fields.addView(box);
                    boxes.add(box);
                    lists.add(LISTS[l]);
                    entries.add(list.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            Logs.e("contact", "e", e);
            contact = new JSONObject();
        }
        findViewById(R.id.send_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    contact.put("Name", name.getText().toString().trim());
                    for (String list : LISTS) {
                        contact.put(list, new JSONArray());
                    }
                    for (int i = 0; i < boxes.size(); i++) {
                        if (boxes.get(i).isChecked()) {
                            contact.getJSONArray(lists.get(i)).put(entries.get(i));
                        }
                    }
                    setResult(RESULT_OK, new Intent().putExtra("DATA", contact.toString()));
                    finish();
                } catch (JSONException e) {
                    Logs.e("contact", "e", e);
                }
            }
        });
    }
}
