package flasher.code;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import net.calbenor.R;

import sql.FlasherDB;

import util.Logs;

/**
 * The flasher history: the flashes pushed for the user's Notify Me subscription (newest first,
 * tap opens FlasherDetail with the pushed flash) and the flasher chat threads (tap opens
 * ChatActivity with the other side).
 */
public class History extends AppCompatActivity {
    ListView alerts_list, chats_list;
    ArrayList<Notifications> alerts;
    ArrayList<Notifications> chats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flasher_history);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.flasher_history_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        alerts_list = (ListView) findViewById(R.id.flasher_alerts_list);
        chats_list = (ListView) findViewById(R.id.flasher_chats_list);
        alerts_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(History.this, FlasherDetail.class);
                intent.putExtra("flag", 2);
                intent.putExtra("history_data", alerts.get(position).getDate());
                startActivity(intent);
            }
        });
        chats_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(History.this, ChatActivity.class);
                intent.putExtra("username", chats.get(position).getThreadname());
                intent.putExtra("user_name", chats.get(position).getName());
                intent.putExtra("title", chats.get(position).getImageUrl());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoadHistory();
    }

    private void LoadHistory() {
        alerts = new ArrayList<>();
        try {
            ArrayList<model.Notifications> pushed = new DB(this).getNotifications();
            for (int i = pushed.size() - 1; i >= 0; i--) {
                alerts.add(new Notifications(i, "", "", "", pushed.get(i).getDate(), 1, ""));
            }
        } catch (SQLiteException e) {
            // The alerts table is made when the first flash is pushed.
            Logs.e("History", "no alerts yet");
        }
        alerts_list.setAdapter(new SearchAdaptor(this, alerts));

        chats = FlasherDB.getInstance(getApplicationContext()).getRecentChats();
        ArrayList<String> names = new ArrayList<>();
        for (Notifications chat : chats) {
            // The contact's image_url column holds the title of the flash the chat is about.
            if (TextUtils.isEmpty(chat.getImageUrl()))
                names.add(chat.getName());
            else
                names.add(chat.getName() + " - " + chat.getImageUrl());
        }
        chats_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
