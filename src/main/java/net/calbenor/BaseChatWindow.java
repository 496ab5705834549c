package net.calbenor;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nbsp.materialfilepicker.MaterialFilePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import filesmanager.DownLoadFileAsyncTask;
import filesmanager.UploadFileAsyncTask;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.Chats;

import normalmode.code.activity.ContactProfile;
import normalmode.code.activity.GroupProfile;
import normalmode.code.broadcast_feature.Broadcast_Profile;
import normalmode.code.custom_gallery.base_activity;
import normalmode.code.custom_gallery.fragments.image_frag;
import normalmode.code.custom_gallery.model.Image;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.MessageEventManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;
import preferences.UserInfoPreferences;

import sql.DB;

import util.BitmapUtil;
import util.CommonMethods;
import util.Constants;
import util.ContactUtil;
import util.Logs;
import util.PathUtils;
import util.ReadReceipt;
import util.xmppservice;

/**
 * What the three normal-mode chat windows share: the conversation read from sql.DB and kept up to
 * date from the "xmpp" broadcast, the send bar with its typing notices, the attachments, the
 * selection actions, and the transfer buttons the row wrappers call back. Kind 0 is a one-to-one
 * chat (table chats), 1 a group (groupchats), 2 a broadcast list (broadcastchats). The extra
 * "username" names the contact, the group id or the list id.
 */
public abstract class BaseChatWindow extends AppCompatActivity {
    private static final int REQUEST_FILE = 11;
    private static final int REQUEST_PICK_CONTACT = 100;
    private static final int REQUEST_AUDIO = 101;
    private static final int REQUEST_LOCATION = 103;
    private static final int REQUEST_CAMERA = 105;
    private static final int REQUEST_EDIT_CONTACT = 106;
    private static final int REQUEST_GALLERY = 1111;

    /**
     * Set by util.TouchableWrapper when the user touches a map.
     */
    public static boolean should_focus;

    protected ArrayList<Chats> chats = new ArrayList<>();
    protected DB db;
    protected UserInfoPreferences userInfoPreferences;
    protected Bundle data;
    protected String chatId, me;
    protected BaseAdapter chatAdapter;
    protected ListView rView;
    protected EmojiconEditText text;
    protected TextView name, lastseen;
    protected CircleImageView profile_image;
    protected View bottom_layout, hidebottom_layout, mRevealView, footerView;
    private MessageEventManager messageEventManager;
    private boolean isTyping;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stopTyping = new Runnable() {
        @Override
        public void run() {
            isTyping = false;
            SendTyping(false);
        }
    };

    protected abstract int Kind();

    protected abstract BaseAdapter CreateAdapter();

    /**
     * Adds the addressing keys the receiving side reads: from and to (a group adds its subject).
     */
    protected void PutAddress(JSONObject body) throws JSONException {
        body.put("from", me);
        body.put("to", chatId);
    }

    /**
     * Sends the rows stored with status "0" through the resend task of this kind.
     */
    protected abstract void SendPending();

    /**
     * Fills the toolbar: name, picture and the line under the name.
     */
    protected abstract void ShowHeader();

    /**
     * Handles an "xmpp" broadcast that is neither an upload nor a download report.
     */
    protected abstract void OnXmpp(Bundle b) throws JSONException;

    /**
     * JIDs that get this window's typing notices, and the id the notices carry.
     */
    protected List<String> TypingTargets() {
        return new ArrayList<>();
    }

    protected String TypingId() {
        return me + "@localhost";
    }

    protected void ReportSpam() {
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            if (b == null) {
                return;
            }
            try {
                if (b.containsKey("downloadAction")) {
                    // "2" means the download started; anything else is its result.
                    boolean started = "2".equals(b.getString("msg_status"));
                    UpdateRow(b.getString("msg_id"), started ? null : b.getString("msg_status"), b.getString("message"), null, started ? 0 : -1);
                } else if (b.containsKey("uploadAction")) {
                    UpdateRow(b.getString("msg_id"), b.getString("msg_status"), b.getString("message"), -1, null);
                } else {
                    OnXmpp(b);
                }
            } catch (Exception e) {
                Logs.e("ui", "e", e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_window);
        // file:// Uris are handed to the camera and to the share chooser.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        db = DB.getInstance(getApplicationContext());
        userInfoPreferences = new UserInfoPreferences(this);
        me = userInfoPreferences.GetUserName();
        data = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        chatId = data.getString("username");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenProfile();
            }
        });
        name = (TextView) findViewById(R.id.name);
        lastseen = (TextView) findViewById(R.id.lastseen);
        lastseen.setSelected(true);
        profile_image = (CircleImageView) findViewById(R.id.profile);
        rView = (ListView) findViewById(R.id.recycler_view);
        text = (EmojiconEditText) findViewById(R.id.text);
        bottom_layout = findViewById(R.id.bottom_layout);
        hidebottom_layout = findViewById(R.id.hidebottom_layout);
        mRevealView = findViewById(R.id.reveal_items);
        footerView = getLayoutInflater().inflate(R.layout.group_chat_footer_view, rView, false);
        SetWallpaper();

        View.OnClickListener attach = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRevealView.setVisibility(View.GONE);
                Attach(v.getId());
            }
        };
        for (int id : new int[]{R.id.gallery_img_btn, R.id.camera_img_btn, R.id.audio_img_btn, R.id.file_img_btn, R.id.location_img_btn, R.id.contact_img_btn}) {
            findViewById(id).setOnClickListener(attach);
        }

        text.setEmojiconSize(ChatEmojiTextSize(this));
        new EmojIconActions(this, findViewById(R.id.root_view), text, (ImageView) findViewById(R.id.smiley)).ShowEmojIcon();
        if (new NotificationsPreferences(this).GetEnterKeyState()) {
            text.setSingleLine(true);
            text.setImeOptions(EditorInfo.IME_ACTION_SEND);
            text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        SendText();
                        return true;
                    }
                    return false;
                }
            });
        }
        // The first edit of a burst sends a composing notice; 5 s without edits send the stop.
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    return;
                }
                if (!isTyping) {
                    isTyping = true;
                    SendTyping(true);
                }
                handler.removeCallbacks(stopTyping);
                handler.postDelayed(stopTyping, 5000);
            }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendText();
            }
        });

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
                ArrayList<Chats> selected = Selected();
                if (selected.isEmpty()) {
                    mode.finish();
                } else if (item.getItemId() == R.id.action_menu_copy) {
                    Copy(selected);
                    mode.finish();
                } else if (item.getItemId() == R.id.action_menu_share) {
                    Share(selected.get(0));
                    mode.finish();
                } else if (item.getItemId() == R.id.action_menu_forward) {
                    // The selection stays while a media row has not reached the server yet.
                    if (Forward(selected)) {
                        mode.finish();
                    }
                } else if (item.getItemId() == R.id.action_menu_delete) {
                    Delete(selected);
                    mode.finish();
                } else if (item.getItemId() == R.id.action_menu_info) {
                    startActivity(new Intent(BaseChatWindow.this, Kind() == 0 ? MessageInfoActivity.class : GroupMessageInfoActivity.class).putExtra("chatItem", selected.get(0)));
                    mode.finish();
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The footer row is not a message.
                if (position >= chats.size()) {
                    mode.finish();
                    return;
                }
                mode.setTitle(String.valueOf(rView.getCheckedItemCount()));
                SetUpActionMenu(mode.getMenu());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonMethods.RegisterReceiver(this, receiver, new IntentFilter("xmpp"));
        chats = Kind() == 0 ? db.getAllMessages(chatId) : Kind() == 1 ? db.getAllGroupMessages(chatId) : db.getAllBroadcastMessages(chatId);
        chatAdapter = CreateAdapter();
        rView.setAdapter(chatAdapter);
        ClearUnread();
        for (Chats row : chats) {
            MarkRead(row);
        }
        ShowHeader();
        HeaderFooterChatWindow();
        SendShared();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        handler.removeCallbacks(stopTyping);
        if (isTyping) {
            stopTyping.run();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (messageEventManager != null) {
            messageEventManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_window_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.attachment) {
            mRevealView.setVisibility(mRevealView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (item.getItemId() == R.id.contact) {
            OpenProfile();
        } else if (item.getItemId() == R.id.clear_chat) {
            new AlertDialog.Builder(this).setMessage(R.string.chat_clear_confirm)
                    .setPositiveButton(R.string.chat_clear, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Kind() == 0) {
                                db.deleteChat(chatId);
                            } else if (Kind() == 1) {
                                db.deleteGroupChat(chatId);
                            } else {
                                db.deleteBroadcastChat(chatId);
                            }
                            chats.clear();
                            chatAdapter.notifyDataSetChanged();
                        }
                    }).setNegativeButton(R.string.chat_cancel, null).show();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void OpenProfile() {
        Class<?> profile = Kind() == 0 ? ContactProfile.class : Kind() == 1 ? GroupProfile.class : Broadcast_Profile.class;
        startActivity(new Intent(this, profile).putExtra("username", chatId));
    }

    protected String Table() {
        return Kind() == 0 ? Constants.CHATS : Kind() == 1 ? Constants.GROUPCHATS : Constants.BROADCASTCHATS;
    }

    protected Chats GetRow(String id) {
        return Kind() == 0 ? db.getSingleMessages(id) : Kind() == 1 ? db.getSingleGroupMessages(id) : db.getSingleBroadcastMessages(id);
    }

    protected int FindIndex(String id) {
        for (int i = chats.size() - 1; i >= 0; i--) {
            if (chats.get(i).getMessageid().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Applies a status, body, upload or download change to a shown row; null leaves a value as it
     * is, and an id not shown is ignored.
     */
    protected void UpdateRow(String id, String status, String message, Integer upload, Integer download) {
        int index = FindIndex(id);
        if (index == -1) {
            return;
        }
        Chats row = chats.get(index);
        if (status != null) {
            row.setMsg_status(status);
        }
        if (message != null) {
            row.setMessage(message);
        }
        if (upload != null) {
            row.setUpload(upload);
        }
        if (download != null) {
            row.setDownload(download);
        }
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a received row that xmppservice has stored, and marks it read.
     */
    protected void AddIncoming(String id) {
        Chats row = GetRow(id);
        if (row == null || FindIndex(id) != -1) {
            return;
        }
        chats.add(row);
        ClearUnread();
        MarkRead(row);
        chatAdapter.notifyDataSetChanged();
    }

    private void ClearUnread() {
        if (Kind() < 2) {
            db.updateUnread(Kind() == 0 ? "contacts" : "groups", chatId, 0);
        }
    }

    /**
     * Sends the read receipt (status "4", with the urn:xmpp:read extension) of a received row
     * straight to its sender, then stores the row as read.
     */
    protected void MarkRead(Chats row) {
        if (row.isFrom_me() || "4".equals(row.getMsg_status()) || !xmppservice.IsConnected()) {
            return;
        }
        try {
            JSONObject body = new JSONObject(row.getMessage());
            JSONObject receipt = new JSONObject();
            receipt.put("msg_id", row.getMessageid());
            receipt.put("msg_status", "4");
            if (Kind() == 1) {
                receipt.put("type", "group");
            }
            if (body.has("msgType")) {
                receipt.put("msgType", body.getString("msgType"));
            }
            Message message = new Message((Kind() == 1 ? body.getString("from") : chatId) + "@localhost");
            message.setBody(receipt.toString());
            message.addExtension(new ReadReceipt(row.getMessageid()));
            xmppservice.connection.sendPacket(message);
            db.UpdateStatusDelivery(Table(), "4", row.getMessageid(), "", me);
            row.setMsg_status("4");
        } catch (JSONException e) {
            Logs.e("read", "e", e);
        }
    }

    private void SendTyping(boolean composing) {
        if (!xmppservice.IsConnected()) {
            return;
        }
        try {
            if (messageEventManager == null) {
                messageEventManager = new MessageEventManager(xmppservice.connection);
            }
            for (String jid : TypingTargets()) {
                if (composing) {
                    messageEventManager.sendComposingNotification(jid, TypingId());
                } else {
                    messageEventManager.sendCancelledNotification(jid, TypingId());
                }
            }
        } catch (Exception e) {
            Logs.e("typing", "e", e);
        }
    }

    /**
     * An empty or blank text is not sent.
     */
    private void SendText() {
        String message = text.getText().toString().trim();
        if (message.length() < 1) {
            return;
        }
        text.setText("");
        SendContent("TEXT", message);
    }

    /**
     * What a share to this chat brought (HomeCallNotification) is sent once, as typed text or a
     * picked image.
     */
    private void SendShared() {
        Intent intent = getIntent();
        try {
            if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                SendContent("TEXT", intent.getStringExtra(Intent.EXTRA_TEXT));
            } else if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                SendFile("IMAGE", ContactUtil.getPath(this, (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)), "");
            }
        } catch (JSONException e) {
            Logs.e("share", "e", e);
        }
        intent.removeExtra(Intent.EXTRA_TEXT);
        intent.removeExtra(Intent.EXTRA_STREAM);
    }

    /**
     * Text, location and contact: stored with status "0", then sent at once when connected. The
     * resend tasks send what stays at "0" on the next connection.
     */
    protected void SendContent(String type, Object content) {
        try {
            Store(Body(type, content), "0");
            if (xmppservice.IsConnected()) {
                SendPending();
            }
        } catch (JSONException e) {
            Logs.e("send", "e", e);
        }
    }

    /**
     * Media: stored with status "2" and handed to the upload task, which sends the message once
     * the file is on the server.
     */
    private void SendMedia(String type, JSONObject message) throws JSONException {
        SendUploadIntentService(Store(Body(type, message), "2"), -1);
    }

    private void SendFile(String type, String path, String fileName) throws JSONException {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        JSONObject message = new JSONObject();
        message.put("FileName", fileName);
        message.put("LocalPath", path);
        SendMedia(type, message);
    }

    private void SendVideo(String path) throws JSONException {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        JSONObject message = new JSONObject();
        message.put("FileName", new File(path).getName());
        message.put("LocalPath", path);
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumbnail != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            message.put("PhotoData", Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
        }
        SendMedia("VIDEO", message);
    }

    private JSONObject Body(String type, Object content) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("message", content);
        body.put("type", type);
        body.put("date", new Date().getTime());
        body.put("mobileNo", userInfoPreferences.getCountryCode() + me);
        PutAddress(body);
        return body;
    }

    /**
     * Saves an own message under a new packet id and shows it; returns the id.
     */
    private String Store(JSONObject body, String status) throws JSONException {
        String id = new Message().getPacketID();
        body.put("msg_id", id);
        if (Kind() == 2) {
            body.put("msgType", id);
        }
        db.SaveMessage(Table(), id, chatId, body.toString(), true, status, "0");
        MarkVerified();
        Chats row = GetRow(id);
        if (row != null) {
            chats.add(row);
            chatAdapter.notifyDataSetChanged();
        }
        return id;
    }

    /**
     * Sending to, or "not spam" on, an unverified contact or group makes it verified.
     */
    private void MarkVerified() {
        if (Kind() < 2 && data.getInt("verify") == Constants.NON_VERIFY_CONTACTS && db.UpdateVerifyContacts(Table(), chatId) != 0) {
            data.putInt("verify", Constants.VERIFY_CONTACTS);
        }
    }

    /**
     * Starts the upload of a media row; pos is the row of a retry, -1 for a new row.
     */
    public void SendUploadIntentService(String id, int pos) {
        if (pos != -1) {
            db.UpdateStatusDelivery(Table(), "2", id, "", chatId);
        }
        Chats row = GetRow(id);
        if (row != null) {
            new UploadFileAsyncTask(getApplicationContext(), row, Kind());
        }
        UpdateRow(id, "2", null, 0, null);
    }

    public void SendDownLoadIntentService(String id, int pos) {
        Chats row = GetRow(id);
        if (row != null) {
            new DownLoadFileAsyncTask(getApplicationContext(), row, Kind() == 1);
        }
        UpdateRow(id, null, null, null, 0);
    }

    /**
     * Stops an upload: its notification goes, and the row is marked failed ("5") with no
     * transfer, so the running task drops its result and the row offers a retry.
     */
    public void stopUploadVolley(String id, int pos) {
        Chats row = GetRow(id);
        if (row != null) {
            UploadFileAsyncTask.deleteNotification(this, row.getUpload());
        }
        db.UpdateStatusDelivery(Table(), "5", id, "", chatId);
        db.UpdateChatUploadStatus(Table(), -1, id);
        UpdateRow(id, "5", null, -1, null);
    }

    public void stopDownLoadVolley(String id, int pos) {
        Chats row = GetRow(id);
        if (row != null) {
            DownLoadFileAsyncTask.deleteNotification(this, row.getDownload());
        }
        db.UpdateStatusDelivery(Table(), "5", id, "", chatId);
        db.UpdateChatDownloadStatus(Table(), -1, id);
        UpdateRow(id, "5", null, null, -1);
    }

    /**
     * Shows the report-spam footer under the messages of an unverified contact or group.
     */
    public void HeaderFooterChatWindow() {
        if (rView == null || Kind() == 2) {
            return;
        }
        rView.removeFooterView(footerView);
        if (data.getInt("verify") == Constants.NON_VERIFY_CONTACTS && chats.size() > 0) {
            rView.addFooterView(footerView, null, false);
            footerView.findViewById(R.id.TextActionRePortBlock).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportSpam();
                }
            });
            footerView.findViewById(R.id.TextActionNotSpam).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarkVerified();
                    HeaderFooterChatWindow();
                }
            });
        }
    }

    private File CameraFile() {
        File dir = new File(PathUtils.getImageDir());
        dir.mkdirs();
        return new File(dir, "CalbeNor.jpeg");
    }

    private void Attach(int id) {
        Intent intent;
        if (id == R.id.gallery_img_btn) {
            intent = new Intent(this, base_activity.class);
            intent.putExtra(Constants.CLASS_NAME, getClass().getName());
            startActivityForResult(intent, REQUEST_GALLERY);
        } else if (id == R.id.camera_img_btn) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(CameraFile()));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        } else if (id == R.id.audio_img_btn) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            startActivityForResult(intent, REQUEST_AUDIO);
        } else if (id == R.id.file_img_btn) {
            new MaterialFilePicker().withActivity(this).withFilter(Constants.DocumentFilePattern).withRequestCode(REQUEST_FILE).start();
        } else if (id == R.id.location_img_btn) {
            intent = new Intent(this, LocationShare.class);
            intent.putExtra("className", getClass().getName());
            startActivityForResult(intent, REQUEST_LOCATION);
        } else if (id == R.id.contact_img_btn) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_PICK_CONTACT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            if (requestCode == REQUEST_GALLERY) {
                // The picker leaves its picked images in image_frag.selectedImages.
                if ("image".equals(result.getStringExtra("DATA"))) {
                    for (Image image : image_frag.selectedImages) {
                        SendFile("IMAGE", image.path, "");
                    }
                    image_frag.selectedImages.clear();
                } else {
                    SendVideo(result.getStringExtra("video_path"));
                }
            } else if (requestCode == REQUEST_CAMERA) {
                SendFile("IMAGE", BitmapUtil.saveUploadImage(this, CameraFile().getPath(), true), "");
            } else if (requestCode == REQUEST_AUDIO) {
                SendFile("AUDIO", ContactUtil.getPath(this, result.getData()), "RECORDING");
            } else if (requestCode == REQUEST_FILE) {
                String path = result.hasExtra("result_file_path") ? result.getStringExtra("result_file_path") : ContactUtil.getPath(this, result.getData());
                SendFile("FILE", path, new File(path).getName());
            } else if (requestCode == REQUEST_LOCATION) {
                SendContent("LOCATION", new JSONObject(result.getStringExtra("DATA")));
            } else if (requestCode == REQUEST_PICK_CONTACT) {
                Intent edit = new Intent(this, EditContact.class);
                edit.putExtra("DATA", ContactUtil.getContactDetail(result.getData(), this).toString());
                startActivityForResult(edit, REQUEST_EDIT_CONTACT);
            } else if (requestCode == REQUEST_EDIT_CONTACT) {
                SendContent("CONTACT", new JSONObject(result.getStringExtra("DATA")));
            }
        } catch (Exception e) {
            Logs.e("attach", "e", e);
        }
    }

    private ArrayList<Chats> Selected() {
        ArrayList<Chats> selected = new ArrayList<>();
        SparseBooleanArray checked = rView.getCheckedItemPositions();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (checked.valueAt(i) && checked.keyAt(i) < chats.size()) {
                selected.add(chats.get(checked.keyAt(i)));
            }
        }
        return selected;
    }

    private static String Type(Chats row) {
        try {
            return new JSONObject(row.getMessage()).optString("type");
        } catch (JSONException e) {
            return "";
        }
    }

    private static boolean IsMedia(String type) {
        return type.equals("IMAGE") || type.equals("VIDEO") || type.equals("AUDIO") || type.equals("FILE");
    }

    /**
     * A media row can be forwarded, or its info shown, once the server has its file (img_url).
     */
    private static boolean OnServer(Chats row) {
        try {
            return !IsMedia(Type(row)) || !TextUtils.isEmpty(new JSONObject(row.getMessage()).optString("img_url"));
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Copy for text only; share for one media row; info for one own row on the server.
     */
    private void SetUpActionMenu(Menu menu) {
        ArrayList<Chats> selected = Selected();
        boolean single = selected.size() == 1;
        boolean allText = !selected.isEmpty();
        for (Chats row : selected) {
            allText &= Type(row).equals("TEXT");
        }
        menu.findItem(R.id.action_menu_copy).setVisible(allText);
        menu.findItem(R.id.action_menu_share).setVisible(single && IsMedia(Type(selected.get(0))));
        menu.findItem(R.id.action_menu_info).setVisible(single && selected.get(0).isFrom_me() && OnServer(selected.get(0)));
        menu.findItem(R.id.action_menu_forward).setVisible(!selected.isEmpty());
        menu.findItem(R.id.action_menu_delete).setVisible(!selected.isEmpty());
    }

    private void Copy(ArrayList<Chats> selected) {
        StringBuilder copied = new StringBuilder();
        for (Chats row : selected) {
            if (copied.length() > 0) {
                copied.append("\n");
            }
            try {
                copied.append(new JSONObject(row.getMessage()).getString("message"));
            } catch (JSONException e) {
                Logs.e("copy", "e", e);
            }
        }
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("message", copied));
        Toast.makeText(this, R.string.chat_copied, Toast.LENGTH_SHORT).show();
    }

    private void Share(Chats row) {
        try {
            String type = Type(row);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(type.equals("IMAGE") ? "image/jpeg" : type.equals("VIDEO") ? "video/mp4" : type.equals("AUDIO") ? "audio/*" : "*/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new JSONObject(row.getMessage()).getJSONObject("message").getString("LocalPath"))));
            startActivity(Intent.createChooser(share, getString(R.string.chat_share)));
        } catch (JSONException e) {
            Logs.e("share", "e", e);
        }
    }

    private boolean Forward(ArrayList<Chats> selected) {
        JSONArray messages = new JSONArray();
        for (Chats row : selected) {
            if (!OnServer(row)) {
                Toast.makeText(this, R.string.chat_forward_wait, Toast.LENGTH_LONG).show();
                return false;
            }
            try {
                // A forward is a new message: the delivery and read times of this one stay here.
                JSONObject message = new JSONObject(row.getMessage());
                message.remove(Constants.MESSAGEINFO);
                messages.put(message);
            } catch (JSONException e) {
                Logs.e("forward", "e", e);
            }
        }
        Intent intent = new Intent(this, ForwardMessage.class);
        intent.putExtra("ForwardMessage", messages.toString());
        intent.putExtra("className", getClass().getName());
        startActivity(intent);
        return true;
    }

    private void Delete(final ArrayList<Chats> selected) {
        new AlertDialog.Builder(this).setMessage(getString(R.string.chat_delete_confirm, selected.size()))
                .setPositiveButton(R.string.chat_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (Chats row : selected) {
                            if (Kind() == 0) {
                                db.deleteMessages(row.getMessageid());
                            } else if (Kind() == 1) {
                                db.deleteGroupMessages(row.getMessageid());
                            } else {
                                db.deleteBroadcastMessages(row.getMessageid());
                            }
                            chats.remove(row);
                        }
                        chatAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(R.string.chat_cancel, null).show();
    }

    /**
     * The chat background chosen in the chats settings: the default picture, a picked one
     * (stored as Base64) or none.
     */
    private void SetWallpaper() {
        NotificationsPreferences preferences = new NotificationsPreferences(this);
        View area = findViewById(R.id.chat_area);
        if (preferences.GetWallpaper().equalsIgnoreCase("Default")) {
            area.setBackgroundResource(R.drawable.default_wallpaper);
        } else if (preferences.GetWallpaper().equalsIgnoreCase("Gallery")) {
            byte[] bytes = Base64.decode(preferences.GetEncodeWallpaper(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                area.setBackground(new BitmapDrawable(getResources(), bitmap));
            }
        }
    }

    /**
     * The part of a JID before "@".
     */
    protected static String Bare(String jid) {
        return jid == null ? "" : jid.contains("@") ? jid.substring(0, jid.indexOf("@")) : jid;
    }

    /**
     * Chat font size from the chats settings (Small, Medium, Large), in pixels.
     */
    public static float ChatTextSize(Context context) {
        return FontDimension(context, R.dimen.chat_text_size_small, R.dimen.chat_text_size_medium, R.dimen.chat_text_size_large);
    }

    public static float ChatTimeSize(Context context) {
        return FontDimension(context, R.dimen.chat_time_size_small, R.dimen.chat_time_size_medium, R.dimen.chat_time_size_large);
    }

    public static int ChatEmojiTextSize(Context context) {
        return (int) FontDimension(context, R.dimen.chat_emoji_size_small, R.dimen.chat_emoji_size_medium, R.dimen.chat_emoji_size_large);
    }

    private static float FontDimension(Context context, int small, int medium, int large) {
        String size = new NotificationsPreferences(context).GetFontSize();
        int dimen = size.equalsIgnoreCase("Large") ? large : size.equalsIgnoreCase("Medium") ? medium : small;
        return context.getResources().getDimension(dimen);
    }

    /**
     * 3 for Wi-Fi, 2 for mobile data with data roaming on, 1 for mobile data, 0 for none: picks
     * the auto-download setting the row wrappers read.
     */
    public static int CheckConnectionValue(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi != null && wifi.isConnectedOrConnecting()) {
            return 3;
        } else if (mobile != null && mobile.isConnectedOrConnecting()) {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 0) == 1 ? 2 : 1;
        }
        return 0;
    }
}
