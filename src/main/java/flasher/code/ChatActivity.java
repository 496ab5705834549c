package flasher.code;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import flasher.code.adapter.FlasherChatAdapter;

import java.util.ArrayList;

import model.Chats;

import net.calbenor.R;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

import sql.FlasherDB;

import util.CommonMethods;
import util.Constants;
import util.Logs;
import util.xmppservice;

/**
 * Flasher chat with the poster of a flash (or with someone who wrote about the user's flash).
 * Extras: "username" is the other side's flash id, which is also the thread name in FlasherDB;
 * "user_name" their flasher name; "title" the flash the chat is about. A message is a chat stanza
 * to the other side's JID whose body is JSON {msg_id, flasher, from, username, title, message,
 * date}; xmppservice stores such messages under "from" and broadcasts them as "xmppFlasher".
 */
public class ChatActivity extends AppCompatActivity {
    ListView list;
    EditText text;
    String thread, user_name, title;
    FlasherDB flasherDB;
    FlasherChatAdapter adapter;
    SharedPreferences user_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flasher_chat);
        user_data = getSharedPreferences("user_info", MODE_PRIVATE);
        flasherDB = FlasherDB.getInstance(getApplicationContext());
        thread = getIntent().getStringExtra("username");
        user_name = getIntent().getStringExtra("user_name");
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(user_name))
            user_name = flasherDB.getContactName(thread);
        if (TextUtils.isEmpty(title)) {
            Cursor contact = flasherDB.getData(thread);
            if (contact.moveToFirst())
                title = contact.getString(contact.getColumnIndex("image_url"));
            contact.close();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(user_name);
        if (!TextUtils.isEmpty(title))
            getSupportActionBar().setSubtitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tapping the bar shows the other side's flash.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatActivity.this, FlasherDetail.class);
                intent.putExtra("flag", 1);
                intent.putExtra("username", thread);
                intent.putExtra("user_name", user_name);
                startActivity(intent);
            }
        });
        list = (ListView) findViewById(R.id.flasher_chat_list);
        text = (EditText) findViewById(R.id.flasher_chat_text);
        adapter = new FlasherChatAdapter(this, flasherDB.getAllMessages(thread));
        list.setAdapter(adapter);
        flasherDB.updateUnread(Constants.CHATS, thread);
        findViewById(R.id.flasher_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMessage();
            }
        });
        if (!xmppservice.IsConnected()) {
            CommonMethods.StartServiceMethod(ChatActivity.this);
        }
        CommonMethods.RegisterReceiver(this, receiver, new IntentFilter("xmppFlasher"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && thread.equals(bundle.getString("user"))) {
                adapter.AddMessage(new Chats(bundle.getString("id"), thread, bundle.getString("message"), false, "3", "0"));
                flasherDB.updateUnread(Constants.CHATS, thread);
            }
        }
    };

    private void SendMessage() {
        String message = text.getText().toString().trim();
        if (message.length() == 0)
            return;
        if (!xmppservice.IsConnected()) {
            CommonMethods.StartServiceMethod(ChatActivity.this);
            Toast.makeText(this, R.string.flasher_chat_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        String flash_id = user_data.getString("flash_id", "");
        String msg_id = flash_id + "_" + System.currentTimeMillis();
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("msg_id", msg_id);
            json.put("flasher", true);
            json.put("from", flash_id);
            json.put("username", user_data.getString("flash_username", ""));
            json.put("title", title == null ? "" : title);
            json.put("message", message);
            json.put("date", String.valueOf(System.currentTimeMillis()));
            body = json.toString();
            Chat chat = xmppservice.connection.getChatManager().createChat(Jid(thread), null);
            Message msg = new Message();
            msg.setPacketID(msg_id);
            msg.setBody(body);
            chat.sendMessage(msg);
        } catch (Exception e) {
            Logs.e("FlasherChat", "e", e);
            Toast.makeText(this, R.string.flasher_chat_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        flasherDB.insertContact(thread, user_name, title);
        flasherDB.SaveMessage(Constants.CHATS, msg_id, thread, body, true, "1", "0");
        adapter.AddMessage(new Chats(msg_id, thread, body, true, "1", "0"));
        text.setText("");
    }

    /**
     * A flash id starts with its owner's XMPP user name of 10 characters; Flasher builds the JIDs
     * of moving flashes the same way.
     */
    private String Jid(String flashId) {
        return (flashId.length() > 10 ? flashId.substring(0, 10) : flashId) + "@localhost";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
