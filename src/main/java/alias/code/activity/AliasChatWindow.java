package alias.code.activity;

import alias.code.Adapter.AliasChatWindowAdapter;
import alias.code.preferences.AliasNotificationsPreferences;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nbsp.materialfilepicker.MaterialFilePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import filesmanager.AliasDownLoadFileAsyncTask;
import filesmanager.AliasUploadFileAsyncTask;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import model.Chats;
import model.Contacts;

import net.calbenor.ChatWindow;
import net.calbenor.EditContact;
import net.calbenor.LocationShare;
import net.calbenor.R;

import normalmode.code.custom_gallery.base_activity;
import normalmode.code.custom_gallery.fragments.image_frag;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.AliasDB;

import util.BitmapUtil;
import util.CommonMethods;
import util.Constants;
import util.ContactUtil;
import util.Logs;
import util.PathUtils;
import util.ReadReceipt;
import util.xmppservice;

/**
 * One-to-one chat under the alias identity. Extras (CommonMethods.SetAliasChatBundle): username
 * (the peer's XMPP username), status, profile, aliasName, aliasId, hashTag, verify. Messages are
 * kept in AliasDB's chats table and sent as chat messages to username@localhost with
 * "module":"Alias" and the sender's alias fields, which is how util.xmppservice files them under
 * alias mode. Media rows are stored with upload 0 for the alias upload task; push-to-talk comes
 * from AliasPTTDialogFragment. Status, download and upload updates arrive on "xmppAlias".
 */
public class AliasChatWindow extends AppCompatActivity {
    private static final int REQUEST_PICK_CONTACT = 100;
    private static final int REQUEST_AUDIO = 101;
    private static final int REQUEST_LOCATION = 103;
    private static final int REQUEST_CAMERA = 105;
    private static final int REQUEST_EDIT_CONTACT = 106;
    private static final int REQUEST_FILE = 11;
    private static final int REQUEST_GALLERY = 1111;
    private static final int REQUEST_RECORD_AUDIO = 120;
    /**
     * The peer of the open alias chat; xmppservice compares last-seen requests with it. "" when no
     * alias chat is open.
     */
    public static String username;
    public ArrayList<Chats> Chats = new ArrayList<>();
    public AliasChatWindowAdapter chatAdapter;
    AliasDB db;
    UserInfoPreferences userInfoPreferences;
    Bundle data;
    String aliasName, aliasId, profile, hashTag;
    /**
     * Status of a new media row until its upload ends.
     */
    String msg_status = "2";
    Toolbar toolbar;
    ListView rView;
    EmojiconEditText text;
    ImageView send, emoji;
    TextView name, lastseen;
    CircleImageView profile_image;
    LinearLayout mRevealView;
    View footerView;
    EmojIconActions emojIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias_chat_window);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }
        // Camera output goes to a file: Uri.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        data = getIntent().getExtras();
        username = data.getString("username");
        db = AliasDB.getInstance(getApplicationContext());
        userInfoPreferences = new UserInfoPreferences(this);
        ReadContactDetails();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.left);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenContactProfile();
            }
        });
        name = (TextView) findViewById(R.id.name);
        name.setText(aliasName);
        lastseen = (TextView) findViewById(R.id.lastseen);
        lastseen.setSelected(true);
        lastseen.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        lastseen.setSingleLine(true);
        profile_image = (CircleImageView) findViewById(R.id.profile);
        CommonMethods.SetProfileImageAlias(profile, this, profile_image);
        footerView = getLayoutInflater().inflate(R.layout.group_chat_footer_view, null, false);

        rView = (ListView) findViewById(R.id.recycler_view);
        rView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        rView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.chat_option_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_menu_copy:
                        MenuCopyMethod(mode);
                        break;
                    case R.id.action_menu_share:
                        ShareMenuMethod(mode);
                        break;
                    case R.id.action_menu_forward:
                        ForwardMessageMethod(mode);
                        break;
                    case R.id.action_menu_delete:
                        DeleteChatHistory(mode);
                        break;
                    case R.id.action_menu_info:
                        MenuInformationMethod(mode);
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                chatAdapter.refresh();
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The footer row is not a message: checking it ends the selection.
                if (position < chatAdapter.getCount() && position >= 0) {
                    mode.setTitle("" + rView.getCheckedItemCount());
                    chatAdapter.toggleSelection(position);
                    setUpActionMenu(mode);
                } else {
                    mode.finish();
                }
            }
        });

        text = (EmojiconEditText) findViewById(R.id.text);
        send = (ImageView) findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageIfNotNull();
            }
        });
        if (new AliasNotificationsPreferences(this).GetEnterKeyState()) {
            text.setSingleLine(true);
            text.setImeOptions(EditorInfo.IME_ACTION_SEND);
            text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        sendMessageIfNotNull();
                    }
                    return false;
                }
            });
        }
        emoji = (ImageView) findViewById(R.id.smiley);
        emojIcon = new EmojIconActions(this, findViewById(R.id.root_view), text, emoji);
        emojIcon.ShowEmojIcon();
        mRevealView = (LinearLayout) findViewById(R.id.reveal_items);
        mRevealView.setVisibility(View.GONE);
        SetAttachmentButtons();
    }

    /**
     * Alias name, id, picture and hashtag come from the extras; whatever is missing (a caller that
     * passed only a username) is read from the stored alias contact.
     */
    private void ReadContactDetails() {
        aliasName = data.getString("aliasName");
        aliasId = data.getString("aliasId");
        profile = data.getString("profile");
        hashTag = data.getString("hashTag");
        Contacts contact = db.getSingleData(username);
        if (contact != null) {
            if (TextUtils.isEmpty(aliasName)) aliasName = contact.getAliasName();
            if (TextUtils.isEmpty(aliasId)) aliasId = contact.getAliasId();
            if (TextUtils.isEmpty(profile)) profile = contact.getImage_url();
            if (TextUtils.isEmpty(hashTag)) hashTag = contact.getHashTag();
        }
    }

    private void SetAttachmentButtons() {
        findViewById(R.id.gallery_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), base_activity.class);
                intent.putExtra(Constants.CLASS_NAME, AliasChatWindow.class.getName());
                startActivityForResult(intent, REQUEST_GALLERY);
            }
        });
        findViewById(R.id.camera_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PathUtils.getImageDir(), "CalbeNorAlias.jpeg")));
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
            }
        });
        findViewById(R.id.file_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialFilePicker().withActivity(AliasChatWindow.this).withFilter(Constants.DocumentFilePattern)
                        .withRequestCode(REQUEST_FILE).withFilterDirectories(false).withHiddenFiles(false).start();
            }
        });
        findViewById(R.id.audio_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("audio/*");
                startActivityForResult(intent, REQUEST_AUDIO);
            }
        });
        findViewById(R.id.location_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AliasChatWindow.this, LocationShare.class);
                intent.putExtra("className", AliasChatWindow.class.getName());
                startActivityForResult(intent, REQUEST_LOCATION);
            }
        });
        findViewById(R.id.contact_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_PICK_CONTACT);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        username = data.getString("username");
        CommonMethods.RegisterReceiver(this, receiver, new IntentFilter("xmppAlias"));
        SetupInitialChats();
        RequestLastSeen();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (data.getString("username").equals(username)) {
            username = "";
        }
        super.onDestroy();
    }

    /**
     * Reloads the thread from AliasDB, clears its unread count and tells the peer which of its
     * messages are now read.
     */
    private void SetupInitialChats() {
        Chats = db.getAllMessages(username);
        chatAdapter = new AliasChatWindowAdapter(this, Chats);
        rView.setAdapter(chatAdapter);
        HeaderFooterChatWindow();
        rView.setSelection(Chats.size() - 1);
        db.updateUnread("contacts", username, 0);
        for (Chats chat : Chats) {
            if (!chat.isFrom_me() && !"4".equals(chat.getMsg_status())) {
                UpdateMessageReceipt(chat);
            }
        }
    }

    /**
     * Sends the read receipt (status "4", with the urn:xmpp:read extension that xmppservice's
     * status listener filters on) and marks the row read here. Offline, nothing changes, so the
     * receipt goes out on the next resume.
     */
    public void UpdateMessageReceipt(Chats chat) {
        if (!xmppservice.IsConnected()) {
            return;
        }
        Message receipt = new Message();
        JSONObject object = new JSONObject();
        try {
            object.put("msg_id", chat.getMessageid());
            object.put("msg_status", "4");
            object.put("module", "Alias");
            object.put("aliasId", userInfoPreferences.GetAliasID());
            object.put("aliasName", userInfoPreferences.GetAliasUsername());
            object.put("profile", userInfoPreferences.GetAliasProfilePic());
        } catch (JSONException e) {
        }
        receipt.setBody(object.toString());
        receipt.addExtension(new ReadReceipt(chat.getMessageid()));
        receipt.setTo(username + "@localhost");
        xmppservice.connection.sendPacket(receipt);
        db.UpdateStatusDelivery(Constants.CHATS, "4", chat.getMessageid(), "", userInfoPreferences.GetUserName());
        chat.setMsg_status("4");
    }

    /**
     * Asks the peer whether it is online (headline case 12). Its answer comes back as
     * "realtimelastseen" on "xmppAlias".
     */
    private void RequestLastSeen() {
        lastseen.setText("");
        if (!xmppservice.IsConnected()) {
            return;
        }
        try {
            Message request = new Message(username + "@localhost", Message.Type.headline);
            JSONObject object = new JSONObject();
            object.put("case", 12);
            object.put("module", "Alias");
            object.put("username", userInfoPreferences.GetUserName());
            request.setBody(object.toString());
            xmppservice.connection.sendPacket(request);
        } catch (JSONException e) {
        }
    }

    /**
     * The peer asked for last seen while this chat is open with it: this window answers that the
     * user is here.
     */
    private void AnswerLastSeen(Bundle b) {
        if (!xmppservice.IsConnected()) {
            return;
        }
        try {
            Message answer = new Message();
            JSONObject object = new JSONObject();
            object.put("realtimelastseen", true);
            object.put("username", userInfoPreferences.GetUserName());
            object.put("module", "Alias");
            answer.addExtension(new ReadReceipt(b.getString("id")));
            answer.setBody(object.toString());
            answer.setTo(b.getString("user"));
            xmppservice.connection.sendPacket(answer);
        } catch (JSONException e) {
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle b = intent.getExtras();
            if (b != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (b.containsKey("downloadAction")) {
                                downloadAction(b);
                            } else if (b.containsKey("uploadAction")) {
                                uploadAction(b);
                            } else if (b.containsKey("realtimelastseen")) {
                                if (username.equalsIgnoreCase(b.getString("user"))) {
                                    lastseen.setText(b.getBoolean("realtimelastseen") ? "Online" : "");
                                }
                            } else if (b.containsKey("lastseenRequest")) {
                                if (username.equalsIgnoreCase(b.getString("lastseenRequest"))) {
                                    AnswerLastSeen(b);
                                }
                            } else if (b.containsKey("action") && b.containsKey("msg_status")) {
                                ActionEffect(b);
                            } else if (b.containsKey("message") && b.containsKey("user") && !b.containsKey("typing")) {
                                IncomingMessage(b);
                            }
                        } catch (Exception e) {
                            Logs.e("ui", "e", e);
                        }
                    }
                });
            }
        }
    };

    /**
     * A message xmppservice has just stored: shown and marked read when it comes from this
     * chat's peer. A profile change of the peer updates the title.
     */
    private void IncomingMessage(Bundle b) throws JSONException {
        String user = b.getString("user");
        if (!user.contains("@") || !user.substring(0, user.indexOf("@")).equalsIgnoreCase(username)) {
            return;
        }
        if (b.containsKey("url") && b.containsKey("name")) {
            // The peer changed its alias profile (headline case 2).
            aliasName = b.getString("name");
            profile = b.getString("url");
            name.setText(aliasName);
            CommonMethods.SetProfileImageAlias(profile, this, profile_image);
            return;
        }
        JSONObject body = new JSONObject(b.getString("message"));
        if (!body.has("msg_id")) {
            return;
        }
        String msgId = body.getString("msg_id");
        // Only a row xmppservice filed in this thread is a chat message of this window.
        Chats chat = db.getSingleMessages(msgId);
        if (chat != null && username.equalsIgnoreCase(chat.getUsername()) && findIndex(msgId) == -1) {
            Chats.add(chat);
            chatAdapter.notifyDataSetChanged();
            rView.setSelection(Chats.size() - 1);
            if (!chat.isFrom_me()) {
                UpdateMessageReceipt(chat);
            }
        }
        db.updateUnread("contacts", username, 0);
    }

    /**
     * Delivery or read status of a message of this chat, and its updated body when sent along.
     */
    private void ActionEffect(Bundle b) {
        int index = findIndex(b.getString("msg_id"));
        if (index != -1) {
            if (b.containsKey("message") && !TextUtils.isEmpty(b.getString("message"))) {
                Chats.get(index).setMessage(b.getString("message"));
            }
            Chats.get(index).setMsg_status(b.getString("msg_status"));
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Status "2" means the download is still running; any other status ends it.
     */
    private void downloadAction(Bundle b) {
        int index = findIndex(b.getString("msg_id"));
        if (index != -1) {
            if (b.getString("msg_status").equalsIgnoreCase("2")) {
                Chats.get(index).setDownload(0);
            } else {
                Chats.get(index).setMsg_status(b.getString("msg_status"));
                Chats.get(index).setDownload(-1);
            }
            Chats.get(index).setMessage(b.getString("message"));
            chatAdapter.notifyDataSetChanged();
        }
    }

    private void uploadAction(Bundle b) {
        int index = findIndex(b.getString("msg_id"));
        if (index != -1) {
            Chats.get(index).setMsg_status(b.getString("msg_status"));
            if (b.containsKey("message")) {
                Chats.get(index).setMessage(b.getString("message"));
            }
            Chats.get(index).setUpload(-1);
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Position of the message with this id in Chats, or -1.
     */
    public int findIndex(String msgId) {
        int index = -1;
        for (int i = 0; i < Chats.size(); i++) {
            if (Chats.get(i).getMessageid().equals(msgId)) {
                index = i;
            }
        }
        return index;
    }

    private void sendMessageIfNotNull() {
        String msg = text.getText().toString().trim();
        if (msg.length() < 1) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("message", msg);
            object.put("type", "TEXT");
            text.setText("");
            sendMessage(object);
        } catch (JSONException e) {
        }
    }

    /**
     * Adds what every alias chat body carries: sender, receiver, date, id and the sender's alias
     * (xmppservice reads module, aliasId, aliasName, profile and hashTag to file it).
     */
    private String AliasMessage(JSONObject object, String packetId) throws JSONException {
        object.put("from", userInfoPreferences.GetUserName());
        object.put("to", username);
        object.put("date", new Date().getTime());
        object.put("msg_id", packetId);
        object.put("module", "Alias");
        object.put("aliasId", userInfoPreferences.GetAliasID());
        object.put("aliasName", userInfoPreferences.GetAliasUsername());
        object.put("profile", userInfoPreferences.GetAliasProfilePic());
        object.put("hashTag", userInfoPreferences.GetAliasHashTag());
        return object.toString();
    }

    /**
     * Text, location and contact: sent at once when connected (status "1"), else stored with
     * status "0" for the resend task.
     */
    private void sendMessage(JSONObject object) {
        try {
            Message message = new Message(username + "@localhost", Message.Type.chat);
            String msg = AliasMessage(object, message.getPacketID());
            message.setBody(msg);
            SaveAliasContact();
            String status = "0";
            if (xmppservice.IsConnected()) {
                xmppservice.connection.sendPacket(message);
                status = "1";
            }
            db.SaveMessage(Constants.CHATS, message.getPacketID(), username, msg, true, status, "0");
            Chats chat = new Chats(message.getPacketID(), username, msg, true, status, "0", 0);
            chat.setUpload(-1);
            chat.setDownload(-1);
            Chats.add(chat);
            chatAdapter.notifyDataSetChanged();
            rView.setSelection(Chats.size() - 1);
        } catch (JSONException e) {
            Logs.e("E", "e", e);
        }
    }

    /**
     * Media: stored with status "2" and upload 0; the alias upload task sends the file and then
     * the message.
     */
    private void sendMediaMessage(JSONObject object) {
        try {
            Message message = new Message();
            String msg = AliasMessage(object, message.getPacketID());
            SaveAliasContact();
            db.SaveMessage(Constants.CHATS, message.getPacketID(), username, msg, true, msg_status, "0");
            Chats.add(new Chats(message.getPacketID(), username, msg, true, msg_status, "0", 0));
            SendUploadIntentService(message.getPacketID(), -1);
            rView.setSelection(Chats.size() - 1);
        } catch (JSONException e) {
            Logs.e("E", "e", e);
        }
    }

    private void sendMediaFile(String type, String fileName, String path, String duration, boolean ptt) {
        try {
            JSONObject message = new JSONObject();
            message.put("FileName", fileName);
            message.put("LocalPath", path);
            if (duration != null) {
                message.put("Duration", duration);
            }
            JSONObject object = new JSONObject();
            object.put("message", message);
            object.put("type", type);
            if (ptt) {
                object.put("PTT", "true");
            }
            sendMediaMessage(object);
        } catch (JSONException e) {
        }
    }

    /**
     * The first message to an alias found on the map, in a search or by shaking makes it an alias
     * contact; the first message the user sends marks a stranger's contact as verified.
     */
    private void SaveAliasContact() {
        if (db.getContact(username)) {
            db.insertContact(username, data.getString("status", ""), profile, "", 0, 0, 0, 0, "", aliasId, aliasName, hashTag, Constants.VERIFY_CONTACTS);
            data.putInt("verify", Constants.VERIFY_CONTACTS);
        } else if (data.getInt("verify") == Constants.NON_VERIFY_CONTACTS) {
            if (db.UpdateVerifyContacts(Constants.CHATS, username) != 0) {
                data.putInt("verify", Constants.VERIFY_CONTACTS);
            }
        }
    }

    /**
     * Called by AliasPTTDialogFragment with its recording. The recorder reuses one file, so the
     * recording is copied to a file of its own before it is queued.
     */
    public void startUploadingAudioPushToTalk(String path, String audio_duration) {
        String saved = PathUtils.getAudioDir() + "/PTT_" + new Date().getTime() + ".mp4";
        try {
            BitmapUtil.copyFile(path, new File(saved));
        } catch (Exception e) {
            Logs.e("PTT", "copy", e);
            saved = path;
        }
        sendMediaFile("AUDIO", "RECORDING", saved, audio_duration, true);
    }

    /**
     * Queues (position -1, a new row) or requeues (a failed row) the upload of a message.
     */
    public void SendUploadIntentService(String packetId, int position) {
        if (position != -1) {
            Chats.get(position).setUpload(0);
            Chats.get(position).setMsg_status(msg_status);
            db.UpdateStatusDelivery(Constants.CHATS, msg_status, packetId, "", Chats.get(position).getUsername());
        }
        db.UpdateChatUploadStatus(Constants.CHATS, 0, packetId);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Queues the download of a received file for the alias download task.
     */
    public void SendDownLoadIntentService(String packetId, int position) {
        if (position != -1) {
            Chats.get(position).setDownload(0);
        }
        db.UpdateChatDownloadStatus(Constants.CHATS, 0, packetId);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Cancels an upload: its notification goes, and the row becomes failed (status "5").
     */
    public void stopUploadVolley(String packetId, int index) {
        Chats stored = db.getSingleMessages(packetId);
        if (stored != null) {
            AliasUploadFileAsyncTask.deleteNotification(this, stored.getUpload());
        }
        db.UpdateStatusDelivery(Constants.CHATS, "5", packetId, "", Chats.get(index).getUsername());
        db.UpdateChatUploadStatus(Constants.CHATS, -1, packetId);
        Chats.get(index).setMsg_status("5");
        Chats.get(index).setUpload(-1);
        chatAdapter.notifyDataSetChanged();
    }

    public void stopDownLoadVolley(String packetId, int index) {
        Chats stored = db.getSingleMessages(packetId);
        if (stored != null) {
            AliasDownLoadFileAsyncTask.deleteNotification(this, stored.getDownload());
        }
        db.UpdateStatusDelivery(Constants.CHATS, "5", packetId, "", Chats.get(index).getUsername());
        db.UpdateChatDownloadStatus(Constants.CHATS, -1, packetId);
        Chats.get(index).setMsg_status("5");
        Chats.get(index).setDownload(-1);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * A chat started by a stranger (verify NON_VERIFY) gets a footer: block them, or accept them
     * as not spam.
     */
    public void HeaderFooterChatWindow() {
        if (rView.getFooterViewsCount() > 0) {
            rView.removeFooterView(footerView);
        }
        if (data.getInt("verify") == Constants.NON_VERIFY_CONTACTS && Chats.size() > 0) {
            rView.addFooterView(footerView);
            footerView.findViewById(R.id.TextActionRePortBlock).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BlockContact();
                }
            });
            footerView.findViewById(R.id.TextActionNotSpam).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (db.UpdateVerifyContacts(Constants.CHATS, username) != 0) {
                        data.putInt("verify", Constants.VERIFY_CONTACTS);
                    }
                    HeaderFooterChatWindow();
                }
            });
        }
    }

    /**
     * Blocks the peer in AliasDB and tells it so (xmppservice marks the blocker in its AliasDB),
     * then closes the chat.
     */
    private void BlockContact() {
        if (!xmppservice.IsConnected()) {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("username", username);
            object.put("blocked", "true");
            object.put("module", "Alias");
            xmppservice.connection.getChatManager().createChat(username + "@localhost", null).sendMessage(object.toString());
            db.BlockContact(username);
            finish();
        } catch (Exception e) {
            Logs.e("block", "e", e);
        }
    }

    private void OpenContactProfile() {
        Intent intent = new Intent(this, AliasContactProfile.class);
        intent.putExtra("username", username);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_alias_chat, menu);
        ChatWindow.ShowAllowTracking(menu.findItem(R.id.allow_tracking), db, username);
        menu.findItem(R.id.hide_chat).setChecked(db.HiddenStatus(username));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.attachment:
                mRevealView.setVisibility(mRevealView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.push_to_talk:
                OpenPushToTalk();
                break;
            case R.id.contact:
                OpenContactProfile();
                break;
            case R.id.clear_chat:
                confirmationDialog();
                break;
            case R.id.allow_tracking:
                ChatWindow.AllowTracking(item, db, username);
                break;
            case R.id.track_contact:
                ChatWindow.TrackContact(this, db, username);
                break;
            case R.id.alert_place:
            case R.id.alert_distance:
            case R.id.alert_gps:
                ChatWindow.SetAlert(this, item, db, username);
                break;
            case R.id.hide_chat:
                ChatWindow.HideChat(this, item, db, username);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void OpenPushToTalk() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        AliasPTTDialogFragment.newInstance(aliasName, username).show(getSupportFragmentManager(), "ptt");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            OpenPushToTalk();
        }
    }

    private void confirmationDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.alias_clear_chat_question))
                .setPositiveButton(getResources().getString(R.string.clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        db.deleteChat(username);
                        Chats.clear();
                        chatAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        mRevealView.setVisibility(View.GONE);
        if (resultCode != RESULT_OK || (result == null && requestCode != REQUEST_CAMERA)) {
            return;
        }
        try {
            switch (requestCode) {
                case REQUEST_GALLERY:
                    if ("image".equals(result.getStringExtra("DATA"))) {
                        // The gallery screen leaves its picks in image_frag.selectedImages.
                        for (int i = 0; i < image_frag.selectedImages.size(); i++) {
                            sendMediaFile("IMAGE", "", image_frag.selectedImages.get(i).path.toString(), null, false);
                        }
                        image_frag.selectedImages.clear();
                    } else {
                        String videoPath = result.getExtras().getString("video_path");
                        String saved = BitmapUtil.saveUploadVideo(getApplicationContext(), videoPath);
                        sendMediaFile("VIDEO", saved.substring(saved.lastIndexOf("/") + 1), saved, null, false);
                    }
                    break;
                case REQUEST_CAMERA:
                    String image = BitmapUtil.saveUploadImage(getApplicationContext(), new File(PathUtils.getImageDir(), "CalbeNorAlias.jpeg").getAbsolutePath(), true);
                    sendMediaFile("IMAGE", "", image, null, false);
                    break;
                case REQUEST_FILE:
                    String filePath = result.getStringExtra("result_file_path");
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    if (fileName.lastIndexOf(".") > 0) {
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    }
                    sendMediaFile("FILE", fileName, filePath, null, false);
                    break;
                case REQUEST_AUDIO:
                    sendMediaFile("AUDIO", "RECORDING", ContactUtil.getPath(getApplicationContext(), result.getData()), "", false);
                    break;
                case REQUEST_LOCATION: {
                    JSONObject object = new JSONObject();
                    object.put("message", new JSONObject(result.getExtras().getString("DATA")));
                    object.put("type", "LOCATION");
                    sendMessage(object);
                    break;
                }
                case REQUEST_PICK_CONTACT: {
                    // The picked contact is shown for editing first; its result is what is sent.
                    Intent intent = new Intent(this, EditContact.class);
                    intent.putExtra("DATA", ContactUtil.getContactDetail(result.getData(), getApplicationContext()).toString());
                    startActivityForResult(intent, REQUEST_EDIT_CONTACT);
                    break;
                }
                case REQUEST_EDIT_CONTACT: {
                    JSONObject object = new JSONObject();
                    object.put("message", new JSONObject(result.getExtras().getString("DATA")));
                    object.put("type", "CONTACT");
                    sendMessage(object);
                    break;
                }
                case ChatWindow.REQUEST_ALERT_PLACE:
                    ChatWindow.SaveAlertPlace(db, username, result);
                    break;
            }
        } catch (Exception e) {
            Logs.e("result", "e", e);
        }
    }

    /**
     * Menu items are addressed by position in chat_option_menu: 0 info, 1 forward, 2 copy, 3
     * share, 4 delete.
     */
    private void setUpActionMenu(ActionMode mode) {
        boolean info = false, forward = true, copy = true, share = false;
        SparseBooleanArray selected = chatAdapter.getSelectedIds();
        for (int i = 0; i < selected.size(); i++) {
            Chats m = (Chats) chatAdapter.getItem(selected.keyAt(i));
            try {
                JSONObject object = new JSONObject(m.getMessage());
                String type = object.optString("type");
                boolean sent = object.has("img_url") && !TextUtils.isEmpty(CommonMethods.ConvertParseString(object, "img_url"));
                boolean media = !type.equalsIgnoreCase("TEXT") && !type.equalsIgnoreCase("CONTACT") && !type.equalsIgnoreCase("LOCATION");
                copy = copy && type.equalsIgnoreCase("TEXT");
                forward = forward && (!media || sent) && !object.has("msg_type");
                if (selected.size() == 1) {
                    info = m.isFrom_me() && (!media || sent);
                    share = media;
                }
            } catch (JSONException e) {
                copy = forward = false;
            }
        }
        mode.getMenu().getItem(0).setVisible(info);
        mode.getMenu().getItem(1).setVisible(forward);
        mode.getMenu().getItem(2).setVisible(copy);
        mode.getMenu().getItem(3).setVisible(share);
        mode.getMenu().getItem(4).setVisible(true);
    }

    private ArrayList<Chats> SelectedChats() {
        ArrayList<Chats> list = new ArrayList<>();
        SparseBooleanArray selected = chatAdapter.getSelectedIds();
        for (int i = 0; i < selected.size(); i++) {
            if (selected.valueAt(i)) {
                list.add((Chats) chatAdapter.getItem(selected.keyAt(i)));
            }
        }
        return list;
    }

    private void MenuCopyMethod(ActionMode mode) {
        StringBuilder copied = new StringBuilder();
        for (Chats m : SelectedChats()) {
            try {
                if (copied.length() > 0) {
                    copied.append("\n");
                }
                copied.append(new JSONObject(m.getMessage()).getString("message"));
            } catch (JSONException e) {
            }
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("message", copied));
        Toast.makeText(getApplicationContext(), "Message Copied.", Toast.LENGTH_SHORT).show();
        mode.finish();
    }

    private void ShareMenuMethod(ActionMode mode) {
        for (Chats m : SelectedChats()) {
            try {
                JSONObject object = new JSONObject(m.getMessage());
                String type = object.getString("type");
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType(type.equals("IMAGE") ? "image/*" : type.equals("VIDEO") ? "video/*" : type.equals("AUDIO") ? "audio/*" : "*/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(object.getJSONObject("message").getString("LocalPath"))));
                startActivity(Intent.createChooser(share, "Share using"));
            } catch (JSONException e) {
            }
        }
        mode.finish();
    }

    private void ForwardMessageMethod(ActionMode mode) {
        JSONArray forward = new JSONArray();
        for (Chats m : SelectedChats()) {
            try {
                forward.put(new JSONObject(m.getMessage()));
            } catch (JSONException e) {
            }
        }
        if (forward.length() > 0) {
            Intent intent = new Intent(this, AliasForwardMessage.class);
            intent.putExtra("ForwardMessage", forward.toString());
            intent.putExtra("className", AliasChatWindow.class.getName());
            startActivity(intent);
        }
        mode.finish();
    }

    private void MenuInformationMethod(ActionMode mode) {
        ArrayList<Chats> selected = SelectedChats();
        if (selected.size() > 0) {
            Intent intent = new Intent(this, AliasMessageInfoActivity.class);
            intent.putExtra("chatItem", selected.get(0));
            startActivity(intent);
        }
        mode.finish();
    }

    private void DeleteChatHistory(final ActionMode mode) {
        final ArrayList<Chats> selected = SelectedChats();
        new AlertDialog.Builder(this)
                .setMessage(selected.size() == 1 ? getResources().getString(R.string.deletemessage)
                        : String.format(getResources().getString(R.string.delete_messageValue), selected.size() + ""))
                .setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (Chats m : selected) {
                            db.deleteMessages(m.getMessageid());
                            Chats.remove(m);
                        }
                        chatAdapter.refresh();
                        chatAdapter.notifyDataSetChanged();
                        mode.finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
    }

    /**
     * Message text size from the alias font-size setting (Small, Medium, Large), in pixels.
     */
    public static float ChatTextSize(Context context) {
        String size = new AliasNotificationsPreferences(context).GetFontSize();
        if (size.equalsIgnoreCase("Medium")) {
            return context.getResources().getDimension(R.dimen.chat_text_size_medium);
        } else if (size.equalsIgnoreCase("Large")) {
            return context.getResources().getDimension(R.dimen.chat_text_size_large);
        }
        return context.getResources().getDimension(R.dimen.chat_text_size_small);
    }

    public static float ChatTimeSize(Context context) {
        String size = new AliasNotificationsPreferences(context).GetFontSize();
        if (size.equalsIgnoreCase("Medium")) {
            return context.getResources().getDimension(R.dimen.chat_time_size_medium);
        } else if (size.equalsIgnoreCase("Large")) {
            return context.getResources().getDimension(R.dimen.chat_time_size_large);
        }
        return context.getResources().getDimension(R.dimen.chat_time_size_small);
    }

    public static int ChatEmojiTextSize(Context context) {
        String size = new AliasNotificationsPreferences(context).GetFontSize();
        if (size.equalsIgnoreCase("Medium")) {
            return (int) context.getResources().getDimension(R.dimen.chat_emoji_size_medium);
        } else if (size.equalsIgnoreCase("Large")) {
            return (int) context.getResources().getDimension(R.dimen.chat_emoji_size_large);
        }
        return (int) context.getResources().getDimension(R.dimen.chat_emoji_size_small);
    }

    /**
     * 3 Wi-Fi, 2 mobile data with data roaming on, 1 mobile data, 0 no connection; the media
     * wrappers pick the matching auto-download setting with it.
     */
    public static int CheckConnectionValue(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi != null && wifi.isConnectedOrConnecting()) {
            return 3;
        } else if (mobile != null && mobile.isConnectedOrConnecting()) {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 0) == 1 ? 2 : 1;
        }
        return 0;
    }
}
