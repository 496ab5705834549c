/*
 * Runs one group conversation. It loads the group's saved messages from the local database into a
 * list adapter, joins the XMPP multi-user room on a background task, and sends text and media
 * messages as JSON bodies tagged with the sender's alias fields. Incoming messages, delivery and
 * transfer updates, typing state and membership changes arrive as "xmppAlias" broadcasts and are
 * applied to the shared Chats list by message id. A map behind the chat shows member locations and
 * is refreshed on a timer. The receiver is registered in onResume and removed in onPause, and room
 * sends need LineAsyncTask to have set mMultiUserChat first.
 */
package alias.code.activity;

import adapter.Alarm_adapter;

import alias.code.Adapter.AliasGroupChatWindowAdapter;
import alias.code.Adapter.AliasGroupLocationPermissionAdapter;
import alias.code.preferences.AliasNotificationsPreferences;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import filesmanager.AliasDownLoadFileAsyncTask;
import filesmanager.AliasUploadFileAsyncTask;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import interfaces.IChatsItems;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPOutputStream;

import model.Chats;
import model.GroupMembers;

import net.calbenor.APPListener;
import net.calbenor.AlarmGetSet;
import net.calbenor.AlarmReceiver;
import net.calbenor.EditContact;
import net.calbenor.LocationShare;
import net.calbenor.R;

import normalmode.code.backgroundtasks.AliasOfflineGroupMessages;
import normalmode.code.backgroundtasks.GroupRealTimeLocation;
import normalmode.code.custom_gallery.base_activity;
import normalmode.code.custom_gallery.fragments.image_frag;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.ChatStateListener;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.provider.AdHocCommandDataProvider;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.search.UserSearch;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import service.GPSTracker;

import sql.AliasDB;

import util.BitmapUtil;
import util.CommonMethods;
import util.Constants;
import util.ContactCompare;
import util.ContactUtil;
import util.CustomVolleyRequestQueue;
import util.DateFormats;
import util.Logs;
import util.PathUtils;
import util.ReadReceipt;
import util.Webservices;
import util.xmppservice;

/**
 * One object plays several roles: it receives Smack chat-state callbacks, date and time picker
 * results, map readiness and IChatsItems refreshes, and it handles the Track_Group dialog's cancel
 * click through onClick.
 */
public class AliasGroupChatWindow extends AppCompatActivity implements ChatStateListener, View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, IChatsItems, OnMapReadyCallback {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The gallery
     * and the document picker use the literals 1111 and 11 instead, so any new code must differ
     * from all of these.
     */
    private static final int REQUEST_AUDIO = 101;
    private static final int REQUEST_AUDIO_RECORD = 108;
    private static final int REQUEST_CAMERA = 105;
    private static final int REQUEST_EDIT_CONTACT = 106;
    private static final int REQUEST_IMAGE = 104;
    private static final int REQUEST_LOCATION = 103;
    private static final int REQUEST_PICK_CONTACT = 100;
    private static final int REQUEST_PICK_GALLERY = 107;
    private static final int REQUEST_VIDEO = 102;
    /**
     * Group id taken from the intent extra "username". The receiver, the member helpers and the
     * database calls all key on it. Because it is static, it holds the id of whichever window set
     * it last, and onDestroy empties it.
     */
    public static String username;
    public static Integer mChatFontSize;
    /**
     * True while the map is shown full-screen. SetDefaultGroupPosition and GroupLocation then
     * redraw the markers but leave the camera where the user put it.
     */
    public static boolean should_focus;
    public ImageView imgBackGround;
    /**
     * Backing list for chatAdapter, rebuilt from the database on every onResume. Appends and
     * status changes go through this list and are followed by notifyDataSetChanged. findIndex maps
     * a message id to its position here, which is also its adapter position.
     */
    public ArrayList<Chats> Chats;
    public ImageView emoji;
    private RecyclerView recyclerView;
    public AliasGroupChatWindowAdapter chatAdapter;
    private Uri mPhotoPath;
    private Uri mVideoPath;
    /**
     * data holds the launch extras. Its "verify" value is rewritten in place once the chat is
     * verified, so later checks see the new state. user_info is refreshed from the intent in
     * SetupInitialChats.
     */
    private Bundle user_info, data;
    private Intent intent;
    AliasDB db;
    ImageButton send_contact, send_camera, send_gallery, send_audio, send_location, send_file;
    UserInfoPreferences userInfoPreferences;
    ImageView send;
    EmojiconEditText text;
    ArrayList<GroupMembers> groupcontactsUser;
    CircleImageView profile_image;
    TextView name;
    AliasNotificationsPreferences notificationsPreferences;
    /**
     * subject comes from the "status" extra and is copied into every outgoing message. group is
     * the raw group id, used as "to". me is the signed-in username, used as "from". groupname is
     * the room address built in onCreate.
     */
    String subject, group, me, groupname;
    /**
     * Scratch array that GetGroupMemberWithoutUser and GetGroupMemberWithUser both overwrite. Read
     * it right after one of those calls, because the next call replaces it.
     */
    private JSONArray js;
    ListView rView;
    RelativeLayout bottom_layout, hidebottom_layout;
    View rootView;
    /**
     * Status written for media messages when they are first saved, before any upload result
     * changes it. SendUploadIntentService writes it again on a retry.
     */
    String msg_status = "2";
    EmojIconActions emojIcon;
    LinearLayoutManager linearLayoutManager;
    View footerView;
    TextView lastseen;
    /**
     * Null until LineAsyncTask creates it. sendMessage uses the room only when this is set and the
     * connection is up; otherwise it stores the message as unsent.
     */
    private MultiUserChat mMultiUserChat;
    /**
     * View of the map fragment, assigned only in onMapLoaded. Its alpha is 0.5 behind the chat and
     * 1 in map mode, which is what makes the map look dimmed or active.
     */
    private View v;
    DateFormats dateFormats = new DateFormats();
    Date CurrentDate;
    Marker marker;
    private Bitmap bitmap;
    /**
     * Set by onTimeSet from the picked date and time and shown in the Track_Group field.
     * SetCurrentLocationMember and SetCurrentLocation also pass it as the label of red markers.
     */
    private String datetime;
    Double lat, lng;
    private Dialog dialog;
    private Alarm_adapter adapter;
    /**
     * Alarm rows edited in the Track_Group dialog and saved as JSON in the tracking table.
     */
    private ArrayList<AlarmGetSet> datalist;
    private EditText days;
    private String date, time;
    /**
     * Id of the stored tracking row loaded in Track_Group. A value above zero makes the Track
     * button update that row instead of inserting a new one.
     */
    private int track_alert;
    Toolbar toolbar;
    /**
     * Repeating map refresh, started in setUpMapIfNeeded and cancelled in onDestroy. Its task runs
     * on the timer's own thread.
     */
    private Timer timer2;
    /**
     * Other members as loaded when OpenGroupMembers opens. The permission adapter works on this
     * list, and Save appends it after the user's own entry.
     */
    private ArrayList<GroupMembers> groupcontacts;
    private LinearLayout mRevealView;
    private LinearLayout llBackGround;
    /**
     * True while the attachment reveal menu is invisible. The animators flip it, and both menu
     * selections and activity results close the menu when it is false.
     */
    private boolean hidden = true;
    private GoogleMap map;
    private RequestQueue mQueue;
    /**
     * Whether the switch_map option has put the screen into map mode.
     */
    private boolean switch_map;
    private MessageEventManager mMessageEventManager;
    private String image_url;
    /**
     * Allowed-user string from the database, filled by SetMapAutoFocues. It is sent as the
     * snapshot query and concatenated directly with the user's own name and a comma in
     * SetSnapShotAlaram, so it is null until the first map refresh.
     */
    private String userMembers;
    private GestureDetectorCompat gestureDetector;
    /**
     * Handles every "xmppAlias" broadcast while the window is resumed. Keys are tested in a fixed
     * order and only the first match acts, so a bundle carrying both "action" and "from" is
     * treated as a status update, not as a new message. The work is posted with runOnUiThread
     * because it touches views and the adapter.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final Bundle b = intent.getExtras();
            // Broadcasts without extras are ignored.
            if (b != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (b.containsKey("typing")) {
                                TypingEffect(b);
                            } else if (b.containsKey("location")) {
                                // Location broadcasts are not handled in this window
                            } else if (b.containsKey("ChangeLocation")) {
                                // Refreshes the member markers on demand instead of waiting for
                                // the next timer tick.
                                SetMapAutoFocues();
                            } else if (b.containsKey("action")) {
                                ActionEffect(b);
                            } else if (b.containsKey("downloadAction")) {
                                downloadAction(b);
                            } else if (b.containsKey("uploadAction")) {
                                uploadAction(b);
                            } else if (b.containsKey("msg_type_value")) {
                                // Member-change notices for this group. The notice itself is shown
                                // as a normal incoming message, and then the code in
                                // msg_type_value decides what else to refresh.
                                String user = b.getString("user");
                                if (user.equalsIgnoreCase(username)) {
                                    String msgid = b.getString("id");
                                    // Added as not from me with status "4". Because the window is
                                    // open, the unread count is reset and a read receipt goes
                                    // straight back to the sender.
                                    Chats.add(new Chats(msgid, user, b.getString("message"), false, "4", "0", 0));
                                    chatAdapter.notifyDataSetChanged();
                                    db.updateUnread("groups", user, 0);
                                    UpdateMessageReceipt(msgid, b.getString("from"));

                                    // Values "2" and "6" recheck membership and rebuild the member
                                    // line. "3" replaces the title with the new subject, and "4"
                                    // reloads the group picture from the pictures URL. Any other
                                    // value only shows the message.
                                    if (b.getString("msg_type_value").equalsIgnoreCase("2")) {

                                        CheckYourMember();
                                        LastSeenStatusValue();

                                    } else if (b.getString("msg_type_value").equalsIgnoreCase("3")) {
                                        name.setText(b.getString("subject"));
                                    } else if (b.getString("msg_type_value").equalsIgnoreCase("4")) {
                                        CommonMethods.SetAliasGroupProfileImage(Webservices.grouppic_url + b.getString("image_url"), AliasGroupChatWindow.this, profile_image);
                                    } else if (b.getString("msg_type_value").equalsIgnoreCase("6")) {

                                        CheckYourMember();
                                        LastSeenStatusValue();
                                    }
                                }
                            } else if (b.containsKey("from")) {
                                // The room echoes the user's own messages. sendMessage has already
                                // added those, so they are skipped here to avoid a duplicate row.
                                if (!b.getString("from").equals(userInfoPreferences.GetUserName())) {
                                    String user = b.getString("user");
                                    if (user.equalsIgnoreCase(username)) {
                                        String msgid = b.getString("id");
                                        Chats.add(new Chats(msgid, user, b.getString("message"), false, "4", "0", 0));
                                        chatAdapter.notifyDataSetChanged();
                                        db.updateUnread("groups", user, 0);
                                        UpdateMessageReceipt(msgid, b.getString("from"));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logs.e("ui", "e", e);
                        }
                    }
                });
            }
        }
    };
    private boolean isTyping;

    /**
     * Applies a status change to the message with the broadcast's "msg_id", and also replaces its
     * body when a "message" key is present. Ids not in the list, such as messages of another
     * group, are ignored.
     */
    private void ActionEffect(Bundle b) {
        int index = findIndex(b.getString("msg_id"));

        if (index != -1) {

            if (b.containsKey("message")) {
                Chats.get(index).setMessage(b.getString("message"));
            }

            Chats.get(index).setMsg_status(b.getString("msg_status"));
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Status "2" means the download is still pending: the item's download flag goes back to 0 and
     * its status is kept. Any other status is applied and the flag is set to -1. The body is
     * replaced in both cases, so the broadcast must carry the full message.
     */
    private void downloadAction(Bundle b) {


        int index = findIndex(b.getString("msg_id"));
        Logs.e("yu", index + "");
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

    /**
     * Finishes an upload on screen by copying the new status and setting the upload flag to -1,
     * the same value stopUploadVolley uses for an idle item.
     */
    private void uploadAction(Bundle b) {

        int index = findIndex(b.getString("msg_id"));
        Logs.d("uploadAction", index + "::" + b.getString("msg_status"));
        if (index != -1) {

            Chats.get(index).setMsg_status(b.getString("msg_status"));
            Chats.get(index).setUpload(-1);
            chatAdapter.notifyDataSetChanged();
        }
    }

    private void TypingEffect(Bundle b) {
        String str_user = b.getString("user");
        String user = str_user.substring(0, str_user.indexOf("@"));
        String str_typinguser = b.getString("typinguser");
        String typinguser = str_typinguser.substring(0, str_typinguser.indexOf("@"));
        // This local flag shadows the field that tracks the user's own typing.
        boolean isTyping = b.getBoolean("typing");
        Logs.e("Typing", "::" + typinguser + "::" + user + "::" + isTyping);
        if (user.equalsIgnoreCase(username)) {
            // The user's own typing events are ignored.
            if (!typinguser.equalsIgnoreCase(userInfoPreferences.GetUserName())) {
                if (isTyping) {
                    lastseen.setText(CommonMethods.contactExistsAlias(typinguser, this) + " is " + getResources().getString(R.string.typing));
                } else {
                    LastSeenStatusValue();
                }
            }
        }
    }

    /**
     * Reads the stored group row: column 2 is the name, 3 the picture file and 4 the members JSON.
     * If the user is no longer listed, the input bar is swapped for the hidden-input notice and
     * the report footer is dropped. An unreadable members JSON leaves the views as they were.
     */
    private void CheckYourMember() {
        Cursor cc = AliasDB.getInstance(AliasGroupChatWindow.this).getGroupData(username);
        try {
            if (cc != null && cc.moveToFirst()) {
                name.setText(cc.getString(2));
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(cc.getString(4));
                    CommonMethods.SetAliasGroupProfileImage(Webservices.grouppic_url + cc.getString(3), AliasGroupChatWindow.this, profile_image);

                    Type listType = new TypeToken<List<GroupMembers>>() {
                    }.getType();
                    ArrayList<GroupMembers> group_contact_list = (ArrayList<GroupMembers>) new Gson().fromJson(jsonArray.toString(), listType);
                    Collections.sort(group_contact_list, new ContactCompare(this));

                    boolean found = false;
                    for (GroupMembers contact : group_contact_list) {
                        // Case-insensitive match on username, the same rule the member helpers
                        // use.
                        if (contact.getUsername().equalsIgnoreCase(userInfoPreferences.GetUserName())) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        hidebottom_layout.setVisibility(View.VISIBLE);
                        bottom_layout.setVisibility(View.GONE);
                        if (rView.getFooterViewsCount() > 0) {
                            rView.removeFooterView(footerView);
                        }
                    } else {
                        hidebottom_layout.setVisibility(View.GONE);
                        bottom_layout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {

                }

            }
        } finally {
            if (cc != null)
                cc.close();
        }
    }

    /**
     * Builds the toolbar subtitle from member alias names, with others first and "You" last.
     * Members [self, Ann, Bob] give "Ann, Bob, You", and a group with only the user shows "You".
     * Both helper calls overwrite js.
     */
    private void LastSeenStatusValue() {
        js = GetGroupMemberWithoutUser();
        Type listType = new TypeToken<List<GroupMembers>>() {
        }.getType();
        ArrayList<GroupMembers> group_contact_list = (ArrayList<GroupMembers>) new Gson().fromJson(js.toString(), listType);
        // Local name that shadows the static group id; this string only collects display names.
        String username = "";
        for (GroupMembers contact : group_contact_list) {

            if (!TextUtils.isEmpty(username)) {
                username = username + ", " + contact.getAliasName();
            } else {
                username = username + contact.getAliasName();
            }
        }

        js = GetGroupMemberWithUser();

        listType = new TypeToken<List<GroupMembers>>() {
        }.getType();
        group_contact_list = (ArrayList<GroupMembers>) new Gson().fromJson(js.toString(), listType);
        // The user-only array has at most one entry, so "You" is added once while the user is
        // still a member.
        if (group_contact_list.size() > 0) {
            if (!TextUtils.isEmpty(username)) {
                username = username + ", You";
            } else {
                username = username + "You";
            }
        }

        lastseen.setVisibility(View.VISIBLE);
        lastseen.setText(username);

    }

    /**
     * Builds the screen and wires every button. The chat list itself is loaded later in onResume,
     * so nothing here may use Chats or chatAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias_chat_window);
        notificationsPreferences = new AliasNotificationsPreferences(this);

        // Set status bar color
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Colours the status bar on API 21 and above; older versions keep the theme default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.left);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mChatFontSize = 10;
        subject = getIntent().getStringExtra("status");
        userInfoPreferences = new UserInfoPreferences(this);
        data = getIntent().getExtras();
        // Smack providers are registered before SmackAndroid.init and before LineAsyncTask joins
        // the room, so room packets can be parsed.
        configure(ProviderManager.getInstance());
        SmackAndroid.init(getApplicationContext());

        lastseen = (TextView) findViewById(R.id.lastseen);
        // The view must be selected for the marquee ellipsize set below to scroll the member list.
        lastseen.setSelected(true);
        lastseen.setSelected(true);
        lastseen.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        lastseen.setSingleLine(true);

        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        hidebottom_layout = (RelativeLayout) findViewById(R.id.hidebottom_layout);

        send_contact = (ImageButton) findViewById(R.id.contact_img_btn);
        send_camera = (ImageButton) findViewById(R.id.camera_img_btn);
        send_gallery = (ImageButton) findViewById(R.id.gallery_img_btn);
        // Opens the custom gallery with request 1111. Selected images come back through the static
        // image_frag.selectedImages list, not through the result intent.
        send_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getApplicationContext(), base_activity.class);
                intent.putExtra(Constants.CLASS_NAME, AliasGroupChatWindow.class.getName());
                startActivityForResult(intent, 1111);
            }
        });

        imgBackGround = (ImageView) findViewById(R.id.imgBackGround);

        send_file = (ImageButton) findViewById(R.id.file_img_btn);
        send_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Document picker with request code 11. onActivityResult reads the chosen path
                // from the "result_file_path" extra.
                new MaterialFilePicker().withActivity(AliasGroupChatWindow.this).
                        withFilter(Constants.DocumentFilePattern).withRequestCode(11)
                        .withFilterDirectories(false)
                        .withHiddenFiles(false)
                        .start();
            }
        });

        send_location = (ImageButton) findViewById(R.id.location_img_btn);
        send_audio = (ImageButton) findViewById(R.id.audio_img_btn);
        send_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // System audio picker; SendAudioFile turns the result into a file path.
                intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("audio/*");
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_AUDIO);
            }
        });

        send_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location picker returns its JSON under "DATA", which the REQUEST_LOCATION
                // case reads.
                intent = new Intent(AliasGroupChatWindow.this, LocationShare.class);
                intent.putExtra("className", AliasGroupChatWindow.class.getName());
                startActivityForResult(intent, REQUEST_LOCATION);
            }
        });

        // Installs a VM policy that detects nothing, so a stricter policy does not flag the file
        // Uri handed to the camera app below.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        send_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera only launches when some app can take the picture; otherwise the tap
                // does nothing.
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    // Save the file to target location
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PathUtils.getImageDir(), "CalbeNorAlias.jpeg")));
                    // The camera writes to a fixed file name in PathUtils.getImageDir(). The
                    // REQUEST_CAMERA branch rebuilds the same path, so both places must stay
                    // identical, and each photo overwrites the previous one.
                    startActivityForResult(cameraIntent, REQUEST_CAMERA);
                }
            }
        });

        send_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contact picker; the chosen contact goes through EditContact before it is sent.
                intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK_CONTACT);
            }
        });

        db = AliasDB.getInstance(getApplicationContext());
        // The static group id is set here, again later in onCreate and again in SetupInitialChats,
        // always from the same extra.
        username = data.getString("username");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Footer inflated once and reused. HeaderFooterChatWindow and CheckYourMember add and
        // remove this same instance.
        footerView = inflater.inflate(R.layout.group_chat_footer_view, null, false);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later with the map. Until then the map stays null and map refreshes
        // do nothing.
        mapFragment.getMapAsync(this);

        rView = (ListView) findViewById(R.id.recycler_view);
        // A long press starts multi-select, and the listener below drives the contextual menu.
        rView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        rView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.chat_option_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false leaves the menu as it is. Visibility is set in setUpActionMenu
                // each time a row is checked or unchecked.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.action_menu_share:
                        ShareMenuMethod(mode);
                        break;
                    case R.id.action_menu_copy:
                        MenuCopyMethod(mode);
                        break;
                    case R.id.action_menu_info:
                        MenuInformationMethod(mode);
                        break;
                    case R.id.action_menu_delete:
                        DeleteChatHistory(mode);
                        break;
                    case R.id.action_menu_forward:
                        ForwardMessageMethod(mode);
                        break;

                }

                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the adapter's selection state once the action mode ends, whether it ends
                // through a menu action or through back.
                AliasGroupChatWindowAdapter.refresh();
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, final int position, long id, boolean checked) {
                // Checks that fall outside the message rows, such as the footer at a position
                // equal to the count, end the selection instead of toggling a row.
                if (position < chatAdapter.getCount() && position >= 0) {
                    // The title shows how many rows are checked.
                    mode.setTitle("" + rView.getCheckedItemCount());
                    chatAdapter.toggleSelection(position);
                    setUpActionMenu(mode);
                } else {
                    mode.finish();
                }
            }
        });

        send = (ImageView) findViewById(R.id.send);
        text = (EmojiconEditText) findViewById(R.id.text);

        text.setEmojiconSize((int) getResources().getDimension(R.dimen.chat_emoji_size_small));

        text.setCursorVisible(true);


        // When the enter-key preference is on, the field becomes single-line and the keyboard's
        // send action sends the message.
        if (notificationsPreferences.GetEnterKeyState()) {
            text.setSingleLine(true);
            text.setImeOptions(EditorInfo.IME_ACTION_SEND);
            text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                           @Override
                                           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                               if (actionId == EditorInfo.IME_ACTION_SEND) {
                                                   sendMessageIfNotNull();
                                               }
                                               // Returning false lets the keyboard carry on with
                                               // its default handling after the send.
                                               return false;
                                           }
                                       }
            );
        }
        text.addTextChangedListener(new TextWatcher() {
            // Per-watcher timer. It is replaced rather than reused, because a cancelled Timer
            // cannot take new tasks.
            public Timer time = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The first edit after an idle period calls sendCancelledNotification for every
                // member whose presence is available. It then sets isTyping, so later keystrokes
                // skip this block until the timer resets it. Send failures are ignored.
                if (!isTyping) {
                    if (xmppservice.IsConnected()) {
                        try {
                            if (mMessageEventManager != null) {

                                // groupcontactsUser is filled in SetupInitialChats during
                                // onResume, and mMessageEventManager is set by LineAsyncTask.
                                // Before that, the null check above skips the loop.
                                for (int i = 0; i < groupcontactsUser.size(); i++) {
                                    String idUser = groupcontactsUser.get(i).getUsername();

                                    // Each member's address is the username plus the local domain
                                    // suffix, and only members with available presence are
                                    // notified.
                                    if (xmppservice.connection.getRoster().getPresence(idUser + "@localhost").getType() == Presence.Type.available) {
                                        mMessageEventManager.sendCancelledNotification(idUser + "@localhost", groupname);
                                    }
                                }
                            }
                        } catch (Exception exception) {

                        }
                    }
                    isTyping = true;
                }

                // Every keystroke pushes the deadline back, so the task runs 5 seconds after the
                // last edit. Keys at 0 s and 2 s fire it at 7 s.
                time.cancel();
                time = new Timer();
                time.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer thread, not the UI thread. It clears isTyping and
                        // sends sendComposingNotification to available members.
                        isTyping = false;

                        if (xmppservice.IsConnected()) {
                            try {
                                if (mMessageEventManager != null) {

                                    for (int i = 0; i < groupcontactsUser.size(); i++) {
                                        String idUser = groupcontactsUser.get(i).getUsername();

                                        if (xmppservice.connection.getRoster().getPresence(idUser + "@localhost").getType() == Presence.Type.available) {
                                            mMessageEventManager.sendComposingNotification(idUser + "@localhost", groupname);
                                        }
                                    }
                                }
                            } catch (Exception exception) {

                            }
                        }
                    }
                }, 5 * 1000);
            }
        });

        rootView = findViewById(R.id.root_view);
        emoji = (ImageView) findViewById(R.id.smiley);
        emoji = (ImageView) findViewById(R.id.smiley);
        emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojIcon.ShowEmojIcon();
            }
        });
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        profile_image = (CircleImageView) findViewById(R.id.profile);
        name = (TextView) findViewById(R.id.name);
        me = userInfoPreferences.GetUserName();
        group = getIntent().getStringExtra("username");
        // Room address made of the group id plus the conference domain. It is used for the
        // MultiUserChat and as the recipient of every outgoing group message.
        groupname = getIntent().getStringExtra("username") + "@conference.localhost";
        // Joins the room on the thread pool so the network work stays off the UI thread. Sends
        // made before the join finishes take the offline branch of sendMessage.
        new LineAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        name.setText(data.getString("status"));
        mRevealView = (LinearLayout) findViewById(R.id.reveal_items);

        llBackGround = (LinearLayout) findViewById(R.id.llBackGround);
        username = data.getString("username");

        mRevealView.setVisibility(View.INVISIBLE);
        // Binds the emoji panel to the root view, the input field and the smiley button. The
        // keyboard listener closes the panel whenever the keyboard opens or closes.
        emojIcon = new EmojIconActions(this, rootView, text, emoji);

        emojIcon.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {
                Logs.e("Keyboard", "open");
                emojIcon.closeEmojIcon();
            }

            @Override
            public void onKeyboardClose() {
                emojIcon.closeEmojIcon();
                Logs.e("Keyboard", "close");
            }
        });
        // Uses the library's own emoji images instead of the system font.
        emojIcon.setUseSystemEmoji(false);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessageIfNotNull();
            }
        });
    }

    /**
     * Called from the map timer thread and from the "ChangeLocation" broadcast. When some members
     * allow location sharing, their positions are fetched from the snapshot service. Otherwise the
     * stored positions are drawn, posted to the UI thread because the map must be touched there.
     */
    private void SetMapAutoFocues() {
        userMembers = AliasDB.getInstance(this).getAllowedUsers(username);
        if (userMembers.length() > 0) {
            GroupLocation(userMembers);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SetDefaultGroupPosition();
                }
            });
        }
    }

    @Override
    public void onRefreshItem(Chats chats) {
        Chats.add(chats);
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void processMessage(Chat chat, Message message) {

    }

    /**
     * Order matters here. The receiver and listener are registered first, then SetupInitialChats
     * creates Chats and chatAdapter, which the receiver's posted work and the helpers below use.
     * Finally, read receipts go out for messages still pending read.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("xmppAlias");
        CommonMethods.RegisterReceiver(this, receiver, intentFilter);
        APPListener.getInstance().SetIChatsItemsListener(this);
        SetupInitialChats();
        LastSeenStatusValue();
        CheckYourMember();
        UpdateMessageHistory(data.getString("username"));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        setUpMapIfNeeded(googleMap);
    }

    /**
     * Marks the group as read, reloads all its messages from the database into a new adapter, and
     * caches the other members for typing notifications. It runs on every onResume, so the list
     * always reflects the database.
     */
    private void SetupInitialChats() {
        db = AliasDB.getInstance(getApplicationContext());
        user_info = getIntent().getExtras();

        username = data.getString("username");
        db.updateUnread("groups", data.getString("username"), 0);
        db.UpdateChatUnread("groupchats", data.getString("username"), "3", "10");
        Chats = db.getAllGroupMessages(data.getString("username"));
        chatAdapter = new AliasGroupChatWindowAdapter(this, Chats);
        rView.setAdapter(chatAdapter);
        Type listType = new TypeToken<List<GroupMembers>>() {
        }.getType();
        groupcontactsUser = (ArrayList<GroupMembers>) new Gson().fromJson(GetGroupMemberWithoutUser().toString(), listType);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver and listener are removed while paused. Broadcasts that arrive in that time
        // are not shown until onResume reloads from the database.
        APPListener.getInstance().RemoveIChatsItemsListener(this);
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any option except attachment first closes an open attachment menu.
        if (item.getItemId() != R.id.attachment && hidden == false) {
            onAttachment();
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes and then falls through to the default handling below.
                finish();
                break;

            case R.id.attachment:
                onAttachment();
                return true;
            case R.id.contact:

                Intent i = new Intent(this, AliasGroupProfile.class);
                i.putExtra("username", data.getString("username"));
                startActivity(i);
                break;

            case R.id.snapshot:

                Track_Group();

                break;

            case R.id.switch_map:

                // Map mode hides the list, input bar and background and makes the map opaque. v is
                // set only after the map has loaded, so this option expects that to have happened.
                if (!switch_map) {
                    rView.setVisibility(View.GONE);
                    bottom_layout.setVisibility(View.GONE);
                    llBackGround.setVisibility(View.GONE);
                    item.setTitle("Switch To Chat");
                    v.setAlpha(1f);
                    switch_map = true;
                    should_focus = true;
                } else {
                    rView.setVisibility(View.VISIBLE);
                    bottom_layout.setVisibility(View.VISIBLE);
                    llBackGround.setVisibility(View.VISIBLE);
                    item.setTitle("Switch To Map");
                    v.setAlpha(0.5f);
                    switch_map = false;
                    should_focus = false;
                }

                break;

            case R.id.clear_chat:
                // Returns without the default handling; the dialog does the rest.
                confirmationDialog();
                return true;

            case R.id.privacy:
                // Location-sharing settings, reached through the battery-optimization check in
                // doPower.
                doPower();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    /* Calculating the cx, cy, initial and final radius
	 * Two animator objects, one for showing the menu & another to hide it
	 * Animator animator object will turn the visibility of menu to VISIBLE, then start the animation
	 * On Reverse animator, after the animation completes turn the visibility of menu to INVISIBLE to hide it, attach animation listener
	 */

    private void onAttachment() {
        // Circular reveal is native from API 21; older versions use the support animator library.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            showMenuBelowLollipop();
        } else {
            showMenu();
        }

    }

    void showMenuBelowLollipop() {
        // get the center for the clipping circle
        int cx = (mRevealView.getLeft() + mRevealView.getRight());
        int cy = mRevealView.getTop();
        // get the final radius for the clipping circle
        int finalRadius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());

        // create the animator for this view (the start radius is zero)
        try {
            SupportAnimator animator =
                    ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, finalRadius);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(300);
            // make the view visible and start the animation
            if (hidden == true) {
                // Opening shows the view and then grows the circle from radius 0.
                mRevealView.setVisibility(View.VISIBLE);
                animator.start();
                hidden = false;
            } else {
                // Closing plays the same reveal backwards and hides the view only when it ends, so
                // the shrink animation stays visible.
                SupportAnimator animator_reverse = animator.reverse();
                animator_reverse.start();
                animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        hidden = true;
                        mRevealView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }
                });

            }
        } catch (Exception e) {
            // If the animator cannot be built or run, the menu is simply hidden.
            hidden = true;
            mRevealView.setVisibility(View.INVISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void showMenu() {
        // get the center for the clipping circle
        int cx = (mRevealView.getLeft() + mRevealView.getRight());
        int cy = mRevealView.getTop();
        // get the final radius for the clipping circle
        int finalRadius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());

        // create the animator for this view (the start radius is zero)
        Animator animator;
        // Opening uses a circle that grows to the larger side of the view. Closing builds a new
        // shrinking animator and hides the view at its end.
        if (hidden == true) {
            animator =
                    android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, finalRadius);
            // make the view visible and start the animation
            mRevealView.setVisibility(View.VISIBLE);
            animator.start();
            hidden = false;
        } else {
            animator =
                    android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, finalRadius, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mRevealView.setVisibility(View.INVISIBLE);
                    hidden = true;
                }
            });
            animator.start();
        }
    }

    /**
     * Clear removes the group's saved messages and empties the list, while Cancel closes the chat
     * window itself. Back and outside taps are disabled, so one of the two buttons must be chosen.
     */
    private void confirmationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Are you sure, you want to delete this chat?");
        alertDialogBuilder.setPositiveButton("Clear",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        AliasDB.getInstance(AliasGroupChatWindow.this).deleteGroupChat(data.getString("username"));
                        Chats.clear();
                        chatAdapter.notifyDataSetChanged();
                    }
                });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
    /* Sending the chat message to all contact of the selected group
     */

    private void sendMessageIfNotNull() {
        // The text is trimmed first, so input of only spaces or newlines is not sent, and "  hi "
        // goes out as "hi".
        String msg = text.getText().toString().trim();
        if (msg.length() < 1) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message", msg);
            jsonObject.put("type", "TEXT");
            jsonObject.put("subject", subject);
            jsonObject.put("from", me);
            jsonObject.put("to", group);
            jsonObject.put("date", CommonMethods.GetTimeStamp());
            jsonObject.put("module", "Alias");
            jsonObject.put("aliasId", userInfoPreferences.GetAliasID());
            jsonObject.put("aliasName", userInfoPreferences.GetAliasUsername());
            jsonObject.put("profile", userInfoPreferences.GetAliasProfilePic());
            // The field is cleared only once the JSON has been built. If building fails, the
            // partial object below is still sent.
            text.setText("");
        } catch (Exception e) {
        }


        // sendMessage adds the packet id and then either sends or stores the message.
        sendMessage(jsonObject.toString());

    }

    /**
     * Keeps only the first map handed in. Without a location permission, nothing is drawn and no
     * refresh timer starts.
     */
    private void setUpMapIfNeeded(GoogleMap map) {

        if (this.map == null) {

            this.map = map;

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.map.setMyLocationEnabled(false);

                this.map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        // The fragment's view exists once the map has loaded, and it is dimmed to
                        // half opacity behind the chat.
                        v = getSupportFragmentManager().findFragmentById(R.id.map).getView();
                        v.setAlpha(0.5f);
                    }
                });

                CurrentDate = new Date();
                SetDefaultGroupPosition();

                // The first refresh comes after 1 second, then every GetFrequency() seconds, so a
                // value of 30 gives a 30000 ms period. Timer needs a period above zero.
                timer2 = new Timer();
                timer2.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        SetMapAutoFocues();
                    }
                }, 1000, notificationsPreferences.GetFrequency() * 1000);

            }
        }
    }

    /**
     * Draws the user's marker at the saved coordinates and one marker per allowed member from that
     * member's stored "lat,lng" (database column 11). It then fits the camera around them unless
     * map mode has fixed it. Members with an empty stored location get no marker.
     */
    private void SetDefaultGroupPosition() {

        if (map != null) {
            String location;
            String[] latlng;
            Cursor userCursor1;

            userInfoPreferences = new UserInfoPreferences(AliasGroupChatWindow.this);
            lat = CommonMethods.ConvertStringDouble(userInfoPreferences.getLatitude());
            lng = CommonMethods.ConvertStringDouble(userInfoPreferences.getLongitude());
            map.clear();
            ArrayList<String> allowedUsersList = db.getAllowedUsersList(username);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Local marker, separate from the field of the same name.
            Marker marker = SetCurrentLocation(lat, lng, "You");
            Marker[] markers = new Marker[allowedUsersList.size()];
            for (int i = 0; i < allowedUsersList.size(); i++) {
                String name = CommonMethods.contactExistsAlias(allowedUsersList.get(i), AliasGroupChatWindow.this);
                Logs.e("memberList", allowedUsersList.get(i));
                userCursor1 = db.getData(allowedUsersList.get(i));
                try {
                    if (userCursor1 != null && userCursor1.moveToFirst()) {
                        location = userCursor1.getString(11);
                        if (!location.equals("")) {

                            // The stored form is "lat,lng", so "12.5,77.6" splits into a latitude
                            // part and a longitude part.
                            latlng = location.split(",");
                            markers[i] = SetCurrentLocationMember(CommonMethods.ConvertStringDouble(latlng[0]), CommonMethods.ConvertStringDouble(latlng[1]), name);
                            builder.include(markers[i].getPosition());
                        }
                    }
                } finally {
                    if (userCursor1 != null) {
                        userCursor1.close();
                    }
                }
            }

            if (marker != null) {
                builder.include(marker.getPosition());
                LatLngBounds bounds = builder.build();

                // The camera moves only while the chat is in front; map mode leaves it alone.
                if (!should_focus) {
                    // Bounds whose diagonal is under 100 m zoom to level 15 on the centre; the
                    // user alone, with both corners on one point, is such a case. Larger bounds
                    // are fitted to the screen with padding of 10% of the width, which is 108 px
                    // on a 1080 px screen.
                    if (areBoundsTooSmall(bounds, 100)) {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 15));
                    } else {
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = getResources().getDisplayMetrics().heightPixels;
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (width * 0.10));
                        map.animateCamera(cu);
                    }
                }
            }
        }
    }

    /**
     * Red marker labelled with the member name and the picked datetime. It is anchored at its
     * bottom centre so the tip sits on the point.
     */
    private Marker SetCurrentLocationMember(Double lat, Double lng, String name) {
        bitmap = CommonMethods.createRedMarker(getApplicationContext(), name, datetime);
        return map.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(0.5f, 1));
    }

    /**
     * Blue when GPSTracker has a non-zero fix, red otherwise. Either way the marker is placed at
     * the coordinates passed in.
     */
    private Marker SetCurrentLocation(Double lat, Double lng, String name) {

        if (GPSTracker.latitude != 0.0 && GPSTracker.longitude != 0.0) {
            bitmap = CommonMethods.createBlueMarker(getApplicationContext(), name);
        } else {
            bitmap = CommonMethods.createRedMarker(getApplicationContext(), name, datetime);
        }

        return map.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(0.5f, 1));
    }

    /**
     * Stamps the packet id into the JSON as "msg_id", so the database row, the list item and the
     * room copy share one id that findIndex and the status broadcasts later match on. When
     * connected, the message is saved with status "1", sent to the room and handed to
     * AliasOfflineGroupMessages. When not connected, it is saved with status "0" and a new join is
     * started.
     */
    private void sendMessage(String msg) {

        try {
            Message message = new Message(groupname, Message.Type.groupchat);
            JSONObject object = new JSONObject(msg);

            object.put("msg_id", message.getPacketID());
            object.put("module", "Alias");
            object.put("aliasId", userInfoPreferences.GetAliasID());
            object.put("aliasName", userInfoPreferences.GetAliasUsername());
            object.put("profile", userInfoPreferences.GetAliasProfilePic());


            msg = object.toString();
            message.setBody(msg);

            if (xmppservice.IsConnected() && mMultiUserChat != null) {
                // Saved first: the room's echo of it must find it as one's own.
                db.SaveMessage(util.Constants.GROUPCHATS, message.getPacketID(), username, msg, true, "1", "0");
                mMultiUserChat.sendMessage(message);
                new AliasOfflineGroupMessages(this, mMultiUserChat, username, msg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                Chats.add(new Chats(message.getPacketID(), username, msg, true, "1", "0", 0));
                chatAdapter.notifyDataSetChanged();
            } else {
                db.SaveMessage(util.Constants.GROUPCHATS, message.getPacketID(), username, msg, true, "0", "0");
                Chats.add(new Chats(message.getPacketID(), username, msg, true, "0", "0", 0));
                chatAdapter.notifyDataSetChanged();
                // Tries to join the room again so that later sends can go out directly.
                new LineAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // The first message sent from a non-verified chat marks it verified in the database.
            // Updating data as well stops this from running again.
            if (data.getInt("verify") == Constants.NON_VERIFY_CONTACTS) {
                if (db.UpdateVerifyContacts(util.Constants.GROUPCHATS, data.getString("username")) != 0) {
                    data.putInt("verify", Constants.VERIFY_CONTACTS);
                }

            }
        } catch (XMPPException e) {
            Logs.e("E", e.getMessage());
        } catch (JSONException e) {

        }
    }

    /**
     * Stores a media message locally without sending any packet. It is saved and listed with
     * msg_status, and SendUploadIntentService sets its database upload flag to 0, leaving the
     * transfer to whatever reads that flag.
     */
    private void sendMediaMessage(String msg, String path) {

        try {
            Message message = new Message(groupname, Message.Type.groupchat);
            JSONObject object = new JSONObject(msg);
            object.put("msg_id", message.getPacketID());


            msg = object.toString();
            message.setBody(msg);

            db.SaveMessage(util.Constants.GROUPCHATS, message.getPacketID(), username, msg, true, msg_status, "0");
            path.substring(path.indexOf(".") + 1);
            Chats.add(new Chats(message.getPacketID(), username, msg, true, msg_status, "0", 0));
            SendUploadIntentService(message.getPacketID(), -1);
            chatAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logs.e("E", e.getMessage());
        }
    }

    /**
     * pos -1 is used for a message that was just added. A real position, meaning a retry, also
     * resets the item's upload flag and rewrites its status to msg_status. In both cases the
     * database upload flag becomes 0.
     */
    public void SendUploadIntentService(String id, int pos) {
        Logs.d("UploadService", ":StartService:");

        if (pos != -1) {
            Chats.get(pos).setUpload(0);
            db.UpdateStatusDelivery(util.Constants.GROUPCHATS, msg_status, "" + id, "", Chats.get(pos).getUsername());
        }

        db.UpdateChatUploadStatus("groupchats", 0, id);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Marks a download as requested: the list item (when pos is given) and the database row both
     * get download flag 0.
     */
    public void SendDownLoadIntentService(String id, int pos) {
        Logs.d("UploadService", ":StartService:");
        if (pos != -1) {
            Chats.get(pos).setDownload(0);
        }

        db.UpdateChatDownloadStatus("groupchats", 0, id);

        chatAdapter.notifyDataSetChanged();

    }

    /**
     * Cancels an upload. It removes the notification whose id was stored as the upload value, then
     * sets status "5" and upload flag -1 in both the database and the list. pos must be a valid
     * position, because it indexes both the adapter and Chats.
     */
    public void stopUploadVolley(String id, int pos) {
        Chats chats = db.getSingleGroupMessages(id);
        if (chats != null) {
            AliasUploadFileAsyncTask.deleteNotification(this, chats.getUpload());
        }
        Chats current = (Chats) chatAdapter.getItem(pos);
        db.UpdateStatusDelivery(util.Constants.GROUPCHATS, "5", id, "", current.getUsername());
        db.UpdateChatUploadStatus(util.Constants.GROUPCHATS, -1, id);
        Chats.get(pos).setMsg_status("5");
        Chats.get(pos).setUpload(-1);
        chatAdapter.notifyDataSetChanged();

    }

    /**
     * Same steps as stopUploadVolley, applied to downloads.
     */
    public void stopDownLoadVolley(String id, int pos) {
        Chats chats = db.getSingleGroupMessages(id);
        if (chats != null) {
            AliasDownLoadFileAsyncTask.deleteNotification(this, chats.getDownload());
        }
        Chats current = (Chats) chatAdapter.getItem(pos);
        db.UpdateStatusDelivery(util.Constants.GROUPCHATS, "5", id, "", current.getUsername());
        db.UpdateChatDownloadStatus(util.Constants.GROUPCHATS, -1, id);
        Chats.get(pos).setMsg_status("5");
        Chats.get(pos).setDownload(-1);
        chatAdapter.notifyDataSetChanged();

    }

    /**
     * Works like sendMediaMessage but also stamps the alias fields. The Message has no recipient
     * because only its packet id is used.
     */
    private void sendMediaMessageWithAttachment(String msg, String path) {

        try {
            Message message = new Message();
            JSONObject object = new JSONObject(msg);

            object.put("msg_id", message.getPacketID());

            object.put("module", "Alias");
            object.put("aliasId", userInfoPreferences.GetAliasID());
            object.put("aliasName", userInfoPreferences.GetAliasUsername());
            object.put("profile", userInfoPreferences.GetAliasProfilePic());

            msg = object.toString();
            message.setBody(msg);

            db.SaveMessage(util.Constants.GROUPCHATS, message.getPacketID(), username, msg, true, msg_status, "0");
            path.substring(path.indexOf(".") + 1);
            Chats.add(new Chats(message.getPacketID(), username, msg, true, msg_status, "0", 0));
            SendUploadIntentService(message.getPacketID(), -1);
            chatAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logs.e("E", e.getMessage());
        }
    }

    /**
     * Routes every picker result by its request code, after first closing an open attachment menu.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (hidden == false) {
            onAttachment();
        }
        switch (requestCode) {
            case 1111:
                if (resultCode == RESULT_OK) {
                    // Custom gallery result. A "DATA" value of "image" means several pictures in
                    // image_frag.selectedImages; anything else means a single video under
                    // "video_path".
                    Bundle data_arr = data.getExtras();
                    if (data.getStringExtra("DATA").equals("image")) {
                        // Each picture becomes its own message with its own packet id. The static
                        // list is cleared afterwards so the next pick starts empty.
                        for (int i = 0; i < image_frag.selectedImages.size(); i++) {
                            String filePath = image_frag.selectedImages.get(i).path.toString();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("FileName", "");
                                jsonObject.put("LocalPath", filePath);
                                JSONObject object = new JSONObject();
                                object.put("message", jsonObject);
                                object.put("type", "IMAGE");
                                object.put("subject", subject);
                                object.put("from", me);
                                object.put("to", group);
                                object.put("status", "0");
                                object.put("date", CommonMethods.GetTimeStamp());
                                // mobileNo joins the country code and the username with no
                                // separator.
                                object.put("mobileNo", userInfoPreferences.getCountryCode() + "" + userInfoPreferences.GetUserName());
                                object.put("module", "Alias");
                                object.put("aliasId", userInfoPreferences.GetAliasID());
                                object.put("aliasName", userInfoPreferences.GetAliasUsername());
                                object.put("profile", userInfoPreferences.GetAliasProfilePic());
                                sendMediaMessage(object.toString(), filePath);
                                Logs.e("fpath", filePath);
                            } catch (Exception e) {
                            }
                        }
                        image_frag.selectedImages.clear();
                    } else {
                        JSONObject jsonObject1 = new JSONObject();
                        try {
                            jsonObject1.put("FileName", "");
                            jsonObject1.put("LocalPath", data_arr.getString("video_path"));

                            JSONObject object1 = new JSONObject();
                            object1.put("message", jsonObject1);
                            object1.put("type", "VIDEO");
                            object1.put("subject", subject);
                            object1.put("from", me);
                            object1.put("to", group);
                            object1.put("status", "0");
                            object1.put("date", CommonMethods.GetTimeStamp());
                            object1.put("mobileNo", userInfoPreferences.getCountryCode() + "" + userInfoPreferences.GetUserName());
                            object1.put("module", "Alias");
                            object1.put("aliasId", userInfoPreferences.GetAliasID());
                            object1.put("aliasName", userInfoPreferences.GetAliasUsername());
                            object1.put("profile", userInfoPreferences.GetAliasProfilePic());

                            sendMediaMessageWithAttachment(object1.toString(), data_arr.getString("video_path"));
                            Logs.e("fpath", data_arr.getString("video_path"));
                        } catch (Exception e) {
                        }
                    }
                }
                break;

            case REQUEST_LOCATION:

                if (resultCode == RESULT_OK) {


                    Bundle data_arr = data.getExtras();
                    // The picker result must be a JSON object string. If it is not, the partly
                    // built loc is still sent.
                    String str_location = data_arr.getString("DATA");
                    JSONObject loc = new JSONObject();
                    try {
                        loc.put("message", new JSONObject(str_location));
                        loc.put("type", "LOCATION");
                        loc.put("subject", subject);
                        loc.put("from", me);
                        loc.put("to", group);
                        loc.put("date", CommonMethods.GetTimeStamp());
                        loc.put("module", "Alias");
                        loc.put("aliasId", userInfoPreferences.GetAliasID());
                        loc.put("aliasName", userInfoPreferences.GetAliasUsername());
                        loc.put("profile", userInfoPreferences.GetAliasProfilePic());
                    } catch (Exception e) {
                    }
                    sendMessage(loc.toString());
                }
                break;
            case REQUEST_VIDEO:

                if (resultCode == RESULT_OK) {
                    // Uses mVideoPath with false, so the video's thumbnail and duration come from
                    // the media store query.
                    startUploadingVideo(mVideoPath, false);
                }
                break;

            case REQUEST_PICK_CONTACT:
                if (resultCode == RESULT_OK) {
                    JSONObject result = new JSONObject();
                    Uri uri = data.getData();
                    try {
                        // Reads the contact's details, lets the user edit them in EditContact, and
                        // sends them when REQUEST_EDIT_CONTACT returns.
                        result = ContactUtil.getContactDetail(uri, getApplicationContext());
                        Intent intent = new Intent(this, EditContact.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("DATA", result.toString());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_EDIT_CONTACT);
                    } catch (Exception e) {
                        Logs.e("x", "x", e);
                        e.getMessage();
                    }
                }
                break;
            case REQUEST_EDIT_CONTACT:
                if (resultCode == RESULT_OK) {
                    SendContactFile(data);
                }
                break;
            case REQUEST_AUDIO:
                if (resultCode == RESULT_OK) {
                    SendAudioFile(data);
                }
                break;


            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Rebuilds the same fixed file the camera was told to write; true asks
                    // BitmapUtil to resize it.
                    mPhotoPath = Uri.fromFile(new File(PathUtils.getImageDir(), "CalbeNorAlias.jpeg"));
                    startUploadingImageFromUri(mPhotoPath, true);
                }
                break;
            case REQUEST_PICK_GALLERY:
                if (resultCode == RESULT_OK) {
                    // Asks for confirmation before sending the picked image to the group named by
                    // user_info.
                    AlertDialog dialog = new AlertDialog.Builder(AliasGroupChatWindow.this).setMessage("send to " + user_info.getString("username")).setCancelable(true).create();
                    dialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setButton("Send", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri result = data.getData();
                            Logs.e("app", result.toString());
                            if (result != null) {
                                startUploadingImageFromUri(result, true);
                            } else {
                                Logs.e("null", "null");
                            }
                        }
                    });
                    dialog.show();

                }
                break;
            case REQUEST_AUDIO_RECORD:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    // The recorder result carries the file path and a duration string.
                    startUploadingAudio(extras.getString("AUDIO_OUTPUT"), extras.getString("AUDIO_DURATION"));
                }
                break;
            case 11:
                String filepath;
                // Document picker result. Unlike the other branches, the result code is not
                // checked; a null intent, as on cancel, skips the branch.
                if (data != null) {
                    filepath = data.getStringExtra("result_file_path");
                    Logs.e("filepath", filepath);
                    data.getData();
                    String filename = filepath.substring(filepath.lastIndexOf("/") + 1, filepath.lastIndexOf(".") - 1);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("FileName", filename);
                        jsonObject.put("LocalPath", filepath);

                        JSONObject object = new JSONObject();
                        object.put("message", jsonObject);
                        object.put("type", "FILE");
                        object.put("status", "0");
                        object.put("subject", subject);
                        object.put("from", me);
                        object.put("to", group);
                        object.put("date", CommonMethods.GetTimeStamp());
                        object.put("mobileNo", userInfoPreferences.getCountryCode() + userInfoPreferences.GetUserName());
                        object.put("module", "Alias");
                        object.put("aliasId", userInfoPreferences.GetAliasID());
                        object.put("aliasName", userInfoPreferences.GetAliasUsername());
                        object.put("profile", userInfoPreferences.GetAliasProfilePic());
                        // Sent as a media message, so it is stored and flagged for upload rather
                        // than sent directly.
                        sendMediaMessage(object.toString(), filename);
                        Logs.e("fpath", filepath);
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Wraps EditContact's JSON under "message" as a CONTACT message and sends it straight away.
     */
    private void SendContactFile(Intent data) {
        Bundle data_arr = data.getExtras();
        String str_contact = data_arr.getString("DATA");
        JSONObject contect = new JSONObject();
        try {
            contect.put("message", new JSONObject(str_contact));
            contect.put("type", "CONTACT");
            contect.put("subject", subject);
            contect.put("from", me);
            contect.put("to", group);
            contect.put("status", "0");
            contect.put("date", CommonMethods.GetTimeStamp());
            contect.put("mobileNo", userInfoPreferences.getCountryCode() + userInfoPreferences.GetUserName());
            contect.put("module", "Alias");
            contect.put("aliasId", userInfoPreferences.GetAliasID());
            contect.put("aliasName", userInfoPreferences.GetAliasUsername());
            contect.put("profile", userInfoPreferences.GetAliasProfilePic());
        } catch (Exception e) {
        }
        sendMessage(contect.toString());
    }

    /**
     * Resolves the picked Uri to a file path and leaves the duration empty.
     */
    private void SendAudioFile(Intent data) {
        Uri selectedAudio = data.getData();
        String filepath = ContactUtil.getPath(getApplicationContext(), Uri.parse(selectedAudio.toString()));
        startUploadingAudio(filepath, "");
    }

    /**
     * Every audio message uses the FileName "RECORDING", whether it was picked or recorded.
     */
    private void startUploadingAudio(String filepath, String duration) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("FileName", "RECORDING");
            jsonObject.put("Duration", duration);
            jsonObject.put("LocalPath", filepath);

            JSONObject object = new JSONObject();
            object.put("message", jsonObject);
            object.put("type", "AUDIO");
            object.put("subject", subject);
            object.put("from", me);
            object.put("to", group);
            object.put("status", "0");
            object.put("date", CommonMethods.GetTimeStamp());
            object.put("mobileNo", userInfoPreferences.getCountryCode() + userInfoPreferences.GetUserName());
            object.put("module", "Alias");
            object.put("aliasId", userInfoPreferences.GetAliasID());
            object.put("aliasName", userInfoPreferences.GetAliasUsername());
            object.put("profile", userInfoPreferences.GetAliasProfilePic());
            sendMediaMessage(object.toString(), filepath);
        } catch (Exception e) {
        }
    }

    /**
     * When the video comes from the photo picker, the Uri's last segment is the media id used for
     * the thumbnail. Otherwise the thumbnail and duration come from the last row of an unsorted
     * query of external videos.
     */
    private void startUploadingVideo(Uri uri, boolean isDataFromPhotoPicker) {
        String base64EncodeThumbnail = "";
        String duration = "";
        if (isDataFromPhotoPicker) {
            base64EncodeThumbnail = BitmapUtil.getVideoThumbnailEncodeString(Integer.parseInt(uri.getLastPathSegment()), getContentResolver());
            duration = BitmapUtil.getVideoDuration(uri, getContentResolver());
        } else {
            Uri videoUri = Uri.parse("content://media/external/video/media");
            Cursor videocursor = getContentResolver().query(videoUri, null, null, null, null);
            try {
                if (videocursor != null) {
                    if (videocursor.moveToFirst()) {
                        if (videocursor.moveToLast()) {
                            int id = videocursor.getInt(videocursor
                                    .getColumnIndex(MediaStore.Video.Media._ID));
                            duration = videocursor
                                    .getString(videocursor
                                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                            base64EncodeThumbnail = BitmapUtil.getVideoThumbnailEncodeString(id, getContentResolver());
                        }
                    }
                }
            } finally {
                if (videocursor != null) {
                    videocursor.close();
                }
            }
        }

        // The file path is resolved from the original Uri in both cases.
        doUploadVideoFile(base64EncodeThumbnail, duration, ContactUtil.getPath(getApplicationContext(), uri));
    }

    /**
     * Copies the video through BitmapUtil.saveUploadVideo and sends a VIDEO message with its name,
     * size, thumbnail and duration. If the copy fails, nothing is sent. This message goes through
     * sendMessage, so it is sent directly rather than queued for upload.
     */
    private void doUploadVideoFile(String base64EncodeThumbnail, String duration,
                                   String inputFileName) {

        String outputFile = "";
        try {
            outputFile = BitmapUtil.saveUploadVideo(getApplicationContext(), inputFileName);
        } catch (Exception ex) {
            return;
        }
        File file = new File(outputFile);
        long fileSize = file.length();
        // Takes the name after the last '/', so "/x/clip.mp4" gives "clip.mp4".
        String fileName = outputFile.substring(outputFile.lastIndexOf("/") + 1);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FileName", fileName);
            jsonObject.put("PhotoData", base64EncodeThumbnail);
            jsonObject.put("FileSize", fileSize);
            jsonObject.put("Duration", duration);
            jsonObject.put("subject", subject);
            jsonObject.put("from", me);
            jsonObject.put("to", group);
            jsonObject.put("LocalPath", outputFile);

            JSONObject object = new JSONObject();
            object.put("message", jsonObject);
            object.put("type", "VIDEO");
            object.put("date", CommonMethods.GetTimeStamp());
            object.put("mobileNo", userInfoPreferences.getCountryCode() + userInfoPreferences.GetUserName());
            object.put("module", "Alias");
            object.put("aliasId", userInfoPreferences.GetAliasID());
            object.put("aliasName", userInfoPreferences.GetAliasUsername());
            object.put("profile", userInfoPreferences.GetAliasProfilePic());
            sendMessage(object.toString());
        } catch (Exception e) {
        }
    }

    private void startUploadingImageFromUri(Uri uri, boolean resize) {
        doUploadImage(ContactUtil.getPath(getApplicationContext(), uri), resize);
    }

    /**
     * saveUploadImage writes the prepared copy, and the message points at that copy rather than
     * the original.
     */
    private void doUploadImage(String inputFileName, boolean resize) {
        String outputFile = "";
        outputFile = BitmapUtil.saveUploadImage(getApplicationContext(), inputFileName, resize);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FileName", "");
            jsonObject.put("LocalPath", outputFile);
            JSONObject object = new JSONObject();
            object.put("message", jsonObject);
            object.put("type", "IMAGE");
            object.put("subject", subject);
            object.put("from", me);
            object.put("to", group);
            object.put("status", "0");
            object.put("date", CommonMethods.GetTimeStamp());
            object.put("mobileNo", userInfoPreferences.getCountryCode() + userInfoPreferences.GetUserName());
            object.put("module", "Alias");
            object.put("aliasId", userInfoPreferences.GetAliasID());
            object.put("aliasName", userInfoPreferences.GetAliasUsername());
            object.put("profile", userInfoPreferences.GetAliasProfilePic());
            sendMediaMessage(object.toString(), outputFile);
            Logs.e("fpath", outputFile);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the whole file into memory in 11 KB chunks (11264 bytes) and returns it as one Base64
     * line without wrapping; a 3-byte file becomes 4 characters.
     */
    public static String convertFileToByteArray(File f) {
        byte[] byteArray = null;
        try {
            InputStream inputStream = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024 * 11];
            int bytesRead = 0;

            while ((bytesRead = inputStream.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }

            byteArray = bos.toByteArray();
            Logs.e("Byte array", ">" + byteArray);

        } catch (IOException e) {

        }

        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * GZIP-compresses the string's bytes in the platform default charset, with the buffer starting
     * at the string's length. Any failure is logged and an empty array is returned.
     */
    public static byte[] compress(String str) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length());
        byte[] compressedData = new byte[0];
        try {
            GZIPOutputStream gzipOut = new GZIPOutputStream(baos);
            gzipOut.write(str.getBytes());
            gzipOut.close();
            compressedData = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            Logs.e("e", "e", e);

        }

        return compressedData;
    }

    /**
     * Only the cancel button of the Track_Group dialog is wired to this handler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Logs the chat state changes of the participant
     */
    @Override
    public void stateChanged(Chat chat, org.jivesoftware.smackx.ChatState state) {
        // Logging only. Composing and gone get their own wording, and other states are logged by
        // name.
        if (ChatState.composing.equals(state)) {
            Logs.e("Chat State", chat.getParticipant()
                    + " is typing..");
        } else if (ChatState.gone.equals(state)) {
            Logs.e("Chat State", chat.getParticipant()
                    + " has left the conversation.");
        } else {
            Logs.e("Chat State", chat.getParticipant() + ": "
                    + state.name());
        }
    }

    /**
     * Registers the Smack IQ and extension providers used by the chat
     */
    public static void configure(ProviderManager pm) {

        //  Private Data Storage
        pm.addIQProvider("query", "jabber:iq:private", new PrivateDataManager.PrivateDataIQProvider());

        //  Time
        try {
            // Time and Version are loaded by class name. If a class is missing, that provider is
            // skipped and registration continues.
            pm.addIQProvider("query", "jabber:iq:time", Class.forName("org.jivesoftware.smackx.packet.Time"));
        } catch (ClassNotFoundException e) {
            Logs.w("TestClient", "Can't load class for org.jivesoftware.smackx.packet.Time");
        }

        //  Roster Exchange
        pm.addExtensionProvider("x", "jabber:x:roster", new RosterExchangeProvider());

        //  Message Events
        pm.addExtensionProvider("x", "jabber:x:event", new MessageEventProvider());

        //  Chat State
        pm.addExtensionProvider("active", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        // Each chat-state element needs its own entry, because providers are keyed by element name
        // and namespace.
        pm.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        pm.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        pm.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        pm.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());

        //  XHTML
        pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im", new XHTMLExtensionProvider());

        //  Group Chat Invitations
        pm.addExtensionProvider("x", "jabber:x:conference", new GroupChatInvitation.Provider());

        //  Service Discovery # Items
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());

        //  Service Discovery # Info
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());

        //  Data Forms
        pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());

        //  MUC User
        pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());

        //  MUC Admin
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());

        //  MUC Owner
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());

        //  Delayed Delivery
        pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());

        //  Version
        try {
            pm.addIQProvider("query", "jabber:iq:version", Class.forName("org.jivesoftware.smackx.packet.Version"));
        } catch (ClassNotFoundException e) {
        }

        //  VCard
        pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());

        //  Offline Message Requests
        pm.addIQProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());

        //  Offline Message Indicator
        pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());

        //  Last Activity
        pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());

        //  User Search
        pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());

        //  SharedGroupsInfo
        pm.addIQProvider("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup", new SharedGroupsInfo.Provider());

        //  JEP-33: Extended Stanza Addressing
        pm.addExtensionProvider("addresses", "http://jabber.org/protocol/address", new MultipleAddressesProvider());

        //   FileTransfer
        pm.addIQProvider("si", "http://jabber.org/protocol/si", new StreamInitiationProvider());
        // Stream initiation and bytestreams together cover file transfer packets.
        pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams", new BytestreamsProvider());

        //  Privacy
        pm.addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());

        // Ad-hoc commands need one IQ provider plus one extension provider per error element.
        pm.addIQProvider("command", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider());
        pm.addExtensionProvider("malformed-action", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.MalformedActionError());
        pm.addExtensionProvider("bad-locale", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.BadLocaleError());
        pm.addExtensionProvider("bad-payload", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.BadPayloadError());
        pm.addExtensionProvider("bad-sessionid", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.BadSessionIDError());
        pm.addExtensionProvider("session-expired", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.SessionExpiredError());
    }

    /* Date & Time Selections
     */
    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so 0 is written as 1, with no zero padding. The time picker
        // then opens in 24-hour mode at the current time and continues in onTimeSet.
        Calendar now = Calendar.getInstance();
        date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        TimePickerDialog dpd = TimePickerDialog.newInstance(
                AliasGroupChatWindow.this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                true
        );
        dpd.show(getFragmentManager(), "Timepickerdialog");
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Hours and minutes are padded to two digits, and AM or PM comes from hourOfDay, so 9:05
        // gives "09:05 AM".
        String hour = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
        String min = minute < 10 ? "0" + minute : "" + minute;
        String sec = second < 10 ? "0" + second : "" + second;
        time = hour + ":" + min + " " + ((hourOfDay < 12) ? "AM" : "PM");

        // datetime also labels the red markers drawn later.
        datetime = date + " " + time;
        days.setText(datetime);
    }

    /**
     * Opens a share chooser for each selected AUDIO, IMAGE or VIDEO message, using its LocalPath.
     * Other types and unreadable messages are skipped. Selected rows are visited from last to
     * first, and the action mode ends afterwards.
     */
    private void ShareMenuMethod(ActionMode mode) {
        String type = "";

        JSONObject obj = null;
        SparseBooleanArray selected_item = chatAdapter.getSelectedIds();
        for (int i = (selected_item.size() - 1); i >= 0; i--) {

            if (selected_item.valueAt(i)) {

                model.Chats selectedItem = (model.Chats) chatAdapter.getItem(selected_item.keyAt(i));

                try {
                    obj = new JSONObject(selectedItem.getMessage());
                    type = obj.getString("type");
                } catch (Exception e) {
                    type = "";
                }

                if (type.equals("AUDIO") || type.equals("IMAGE") || type.equals("VIDEO")) {
                    if (type.equals("VIDEO")) {
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        Uri uri = null;
                        try {
                            uri = Uri.fromFile(new File(obj.getJSONObject("message").getString("LocalPath")));
                        } catch (JSONException e) {
                        }
                        InputStream stream = null;
                        try {
                            // Opening and closing the stream only probes the file. Failures are
                            // ignored, and the chooser still opens.
                            stream = getContentResolver().openInputStream(uri);
                            stream.close();
                        } catch (IOException e) {
                        }
                        shareIntent.setType("video/mp4");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(shareIntent, "Share image using"));
                    }

                    if (type.equals("AUDIO")) {
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        Uri uri = null;
                        try {
                            uri = Uri.fromFile(new File(obj.getJSONObject("message").getString("LocalPath")));
                        } catch (JSONException e) {
                        }
                        InputStream stream = null;
                        try {
                            stream = getContentResolver().openInputStream(uri);
                            stream.close();
                        } catch (IOException e) {
                        }
                        shareIntent.setType("audio/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(shareIntent, "Share image using"));
                    }

                    if (type.equals("IMAGE")) {
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        Uri uri = null;
                        try {
                            uri = Uri.fromFile(new File(obj.getJSONObject("message").getString("LocalPath")));
                        } catch (JSONException e) {
                        }
                        InputStream stream = null;
                        try {
                            stream = getContentResolver().openInputStream(uri);
                            stream.close();
                        } catch (IOException e) {
                        }
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(shareIntent, "Share image using"));
                    }
                }

            }
        }

        mode.finish();
    }

    /**
     * Copies the "message" field of each selected message to the clipboard, joined by newlines.
     * Messages that do not parse are left out.
     */
    private void MenuCopyMethod(ActionMode mode) {
        ClipboardManager cmb =
                (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        StringBuffer sb = new StringBuffer();
        SparseBooleanArray selected_item = chatAdapter.getSelectedIds();
        for (int i = 0; i < selected_item.size(); i++) {
            if (selected_item.valueAt(i)) {

                model.Chats selectedItem = (model.Chats) chatAdapter.getItem(selected_item.keyAt(i));
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                try {
                    JSONObject obj = new JSONObject(selectedItem.getMessage());
                    sb.append(obj.getString("message"));
                } catch (JSONException e) {

                }

            }
        }
        cmb.setPrimaryClip(ClipData.newPlainText("NamoNamo", sb));
        Toast.makeText(getApplicationContext(), "Message Copied.",
                Toast.LENGTH_SHORT).show();
        mode.finish();
    }

    /**
     * Opens the info screen for the first selected row only, and only if its selection flag is
     * true.
     */
    private void MenuInformationMethod(ActionMode mode) {
        model.Chats selectedItem = null;
        try {
            SparseBooleanArray selected_item = chatAdapter.getSelectedIds();
            if (selected_item.valueAt(0)) {
                selectedItem = (model.Chats) chatAdapter.getItem(selected_item.keyAt(0));
            }


        } catch (Exception e) {

        }
        if (selectedItem != null) {
            Intent intent = new Intent(this, AliasGroupMessageInfoActivity.class);
            intent.putExtra("chatItem", selectedItem);
            startActivity(intent);
        }

        mode.finish();
    }

    /**
     * Asks for confirmation, then deletes the checked messages from both the database and the
     * adapter.
     */
    private void DeleteChatHistory(final ActionMode mode) {

        final SparseBooleanArray checkedItems = chatAdapter.getSelectedIds();

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        if (checkedItems.size() == 1) {
            alertDialog.setMessage(getResources().getString(R.string.deletemessage));
        } else {
            // More than one row uses the plural text with the count filled in.
            alertDialog.setMessage(String.format(getResources().getString(R.string.delete_messageValue), checkedItems.size() + ""));
        }

        alertDialog.setButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                AliasDB db = AliasDB.getInstance(AliasGroupChatWindow.this);

                // Walks the checked positions from highest to lowest so that each removal does not
                // shift rows still waiting to be removed. Checked {2, 5} removes 5 first, then 2.
                for (int i = (checkedItems.size() - 1); i >= 0; i--) {

                    if (checkedItems.valueAt(i)) {

                        model.Chats selectedItem = (model.Chats) chatAdapter.getItem(checkedItems.keyAt(i));
                        db.deleteGroupMessages(selectedItem.getMessageid());
                        chatAdapter.remove(selectedItem);
                    }
                }

                AliasGroupChatWindowAdapter.refresh();
                chatAdapter.notifyDataSetChanged();

                mode.finish();
            }
        });

        alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();

    }

    /**
     * Collects the selected messages for AliasForwardMessage. Text, contact and location messages
     * always go, while a media item goes only if it has a non-empty "img_url". The first media
     * item without one empties the list and stops, so a selection of a text and a not-yet-uploaded
     * image forwards nothing and shows the toast.
     */
    private void ForwardMessageMethod(ActionMode mode) {
        JSONArray forwardMsg = new JSONArray();
        boolean notUploaded = false;
        try {
            SparseBooleanArray selected_item = chatAdapter.getSelectedIds();
            if (selected_item != null) {
                for (int i = 0; i < selected_item.size(); i++) {

                    if (selected_item.valueAt(i)) {

                        model.Chats selectedItem = (model.Chats) chatAdapter.getItem(selected_item.keyAt(i));
                        JSONObject jsonObject = new JSONObject(selectedItem.getMessage());
                        String type = jsonObject.getString("type");
                        if (type.equalsIgnoreCase("TEXT") || type.equalsIgnoreCase("CONTACT") || type.equalsIgnoreCase("LOCATION")) {
                            forwardMsg.put(new JSONObject(selectedItem.getMessage()));
                        } else {
                            if (jsonObject.has("img_url") && !TextUtils.isEmpty(CommonMethods.ConvertParseString(jsonObject, "img_url"))) {
                                forwardMsg.put(new JSONObject(selectedItem.getMessage()));
                            } else {
                                // A media message without a server url cannot be forwarded yet
                                forwardMsg = new JSONArray();
                                notUploaded = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        if (notUploaded) {
            try {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.cant_forward_this_message_until_the_server_has_received_it), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } catch (Exception e) {
            }
        }
        if (forwardMsg.length() > 0) {
            Intent forward = new Intent(this, AliasForwardMessage.class);
            forward.putExtra("ForwardMessage", forwardMsg.toString());
            forward.putExtra("className", AliasGroupChatWindow.class.getName());
            startActivity(forward);
            AliasGroupChatWindowAdapter.refresh();
            mode.finish();
        }
    }

    /**
     * Sets which contextual items show for the current selection, by menu position: 0 info, 1
     * delete, 2 copy, 3 share, 4 forward.
     */
    private void setUpActionMenu(ActionMode mode) {
        boolean information_visible = false;
        boolean delete_visible = false;
        boolean copy_visible = false;
        boolean share_visible = false;
        boolean forward_visible = false;
        mode.getMenu().getItem(0).setVisible(false);
        mode.getMenu().getItem(1).setVisible(false);
        mode.getMenu().getItem(2).setVisible(false);
        mode.getMenu().getItem(3).setVisible(false);
        SparseBooleanArray selected_item = chatAdapter.getSelectedIds();
        // With one selected row, TEXT allows copy, plus info when the user sent it. CONTACT and
        // LOCATION allow info when the user sent them. Other types allow share, plus info when the
        // user sent them and they are uploaded. Delete and forward show unless the message fails
        // to parse.
        if (selected_item.size() == 1 && selected_item.valueAt(0)) {
            model.Chats selectedItem = (model.Chats) chatAdapter.getItem(selected_item.keyAt(0));
            try {
                JSONObject obj = new JSONObject(selectedItem.getMessage());
                String type = obj.getString("type");
                if (type.equalsIgnoreCase("TEXT")) {
                    copy_visible = true;
                    if (selectedItem.isFrom_me()) {
                        information_visible = true;
                    }
                } else if (type.equalsIgnoreCase("CONTACT") || type.equalsIgnoreCase("LOCATION")) {
                    if (selectedItem.isFrom_me()) {
                        information_visible = true;
                    }
                } else {
                    if (obj.has("img_url") && !TextUtils.isEmpty(CommonMethods.ConvertParseString(obj, "img_url")) && selectedItem.isFrom_me()) {
                        information_visible = true;
                    }
                    share_visible = true;
                }
                delete_visible = true;
                forward_visible = true;
            } catch (JSONException e) {
            }
        } else {
            // With several rows, copy shows only when all of them parse as TEXT. The loop stops at
            // the first different type, so TEXT plus IMAGE shows only delete and forward.
            String type = "";
            String msg = "";
            boolean mixed = false;
            for (int i = 0; i < selected_item.size(); i++) {

                if (selected_item.valueAt(i)) {

                    model.Chats selectedItem = (model.Chats) chatAdapter.getItem(selected_item.keyAt(i));
                    try {
                        JSONObject obj = new JSONObject(selectedItem.getMessage());
                        msg = obj.getString("type");
                        if (TextUtils.isEmpty(type)) {
                            type = msg;
                        } else if (!type.equalsIgnoreCase(msg)) {
                            mixed = true;
                            break;
                        }
                    } catch (JSONException e) {

                    }
                }
            }
            // Copy is offered only when every selected message is text
            if (!mixed && !TextUtils.isEmpty(type) && type.equalsIgnoreCase("TEXT")) {
                copy_visible = true;
            }
            delete_visible = true;
            forward_visible = true;
        }
        if (information_visible) {
            mode.getMenu().getItem(0).setVisible(true);
        }
        if (delete_visible) {
            mode.getMenu().getItem(1).setVisible(true);
        }
        if (copy_visible) {
            mode.getMenu().getItem(2).setVisible(true);
        }
        if (share_visible) {
            mode.getMenu().getItem(3).setVisible(true);
        }
        if (forward_visible) {
            mode.getMenu().getItem(4).setVisible(true);
        }
    }

    /**
     * Sends a read receipt (status "4") to the sender of each message in this group that is still
     * pending read. Each message is marked "4" in the database only after its receipt is sent, so
     * while offline nothing is marked and the next onResume tries again.
     */
    public void UpdateMessageHistory(String groupId) {
        AliasDB aliasDB = AliasDB.getInstance(this);
        ArrayList<model.Chats> all = aliasDB.getGroupStatusPendingRead(groupId);
        for (int i = 0; i < all.size(); i++) {
            Message messageobj = new Message();


            JSONObject object = new JSONObject();

            try {
                object.put("msg_id", all.get(i).getMessageid());
                object.put("msg_status", "4");
                object.put("type", "group");
                object.put("module", "Alias");
                object.put("aliasId", userInfoPreferences.GetAliasID());
                object.put("aliasName", userInfoPreferences.GetAliasUsername());
                object.put("profile", userInfoPreferences.GetAliasProfilePic());

                JSONObject jsonObject = new JSONObject(all.get(i).getMessage());
                String from = jsonObject.getString("from");
                messageobj.setBody(object.toString());
                messageobj.addExtension(new ReadReceipt(all.get(i).getMessageid()));

                messageobj.setBody(object.toString());
                // Receipts go to the original sender's own address, not to the room.
                messageobj.setTo(from + "@localhost");

                if (xmppservice.IsConnected()) {
                    xmppservice.connection.sendPacket(messageobj);
                    aliasDB.UpdateStatusDelivery(util.Constants.GROUPCHATS, "4", all.get(i).getMessageid(), all.get(i).getMessage(), userInfoPreferences.GetUserName());
                }


            } catch (JSONException e) {
            }
        }
    }

    /**
     * Clears the group id and stops the map timer, so no refresh runs after the window is gone.
     */
    @Override
    protected void onDestroy() {
        username = "";
        if (timer2 != null) {
            timer2.cancel();
        }
        super.onDestroy();
    }

    /**
     * Linear search over Chats. It returns the last position whose id matches, or -1 if none does;
     * ids [a, b, c] and "b" give 1.
     */
    public int findIndex(String id) {
        int index = -1;
        for (int i = 0; i < Chats.size(); i++) {
            if (Chats.get(i).getMessageid().equals(id)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * From API 23 the app must first be exempt from battery optimisation. If it is not, the system
     * request screen opens instead of the member dialog, and the user picks the option again after
     * allowing it. Older versions and exempt apps go straight to OpenGroupMembers.
     */
    public void doPower() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                } catch (Exception e) {

                }
            } else {
                OpenGroupMembers();
            }
        } else {
            OpenGroupMembers();
        }
    }

    /**
     * Shows a dialog that lists the other members for location-sharing permission. With no other
     * members, it shows a toast and returns.
     */
    public void OpenGroupMembers() {
        userInfoPreferences = new UserInfoPreferences(AliasGroupChatWindow.this);
        js = GetGroupMemberWithoutUser();

        if (js.length() == 0) {
            Toast.makeText(AliasGroupChatWindow.this, "No Group Member", Toast.LENGTH_LONG).show();
            return;
        }
        final Dialog MemberDialog = new Dialog(this);
        MemberDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MemberDialog.setContentView(R.layout.group_location_list);
        RecyclerView list = (RecyclerView) MemberDialog.findViewById(R.id.list);
        final TextView save = (TextView) MemberDialog.findViewById(R.id.text_Save);

        TextView Cancel = (TextView) MemberDialog.findViewById(R.id.cancel);

        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberDialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Save acts only when its tag is true. The tag starts false, and the permission
                // adapter, which receives the save view, is what can change it.
                if ((boolean) save.getTag()) {

                    Type listType = new TypeToken<List<GroupMembers>>() {
                    }.getType();
                    ArrayList<GroupMembers> group_contact_list = (ArrayList<GroupMembers>) new Gson().fromJson(GetGroupMemberWithUser().toString(), listType);
                    // Members are stored as the user's own entry followed by groupcontacts as
                    // edited in the dialog.
                    group_contact_list.addAll(groupcontacts);
                    String contact_list = new Gson().toJson(group_contact_list);
                    db.updateMembers(data.getString("username"), contact_list);
                    ArrayList<String> members = new ArrayList<>();
                    // Every member, the user included, receives the update.
                    for (int x = 0; x < group_contact_list.size(); x++) {
                        members.add(group_contact_list.get(x).getUsername() + "@localhost");
                    }

                    JSONObject object = new JSONObject();
                    try {
                        String data = new Gson().toJson(group_contact_list);
                        Logs.e("l", data);
                        // The update is sent through GroupRealTimeLocation to all member
                        // addresses, with the full member list as "data".
                        object.put("case", 9);
                        object.put("groupname", AliasGroupChatWindow.this.data.getString("username"));
                        object.put("username", userInfoPreferences.GetUserName());
                        object.put("data", data);
                        object.put("module", "Alias");
                        object.put("aliasId", userInfoPreferences.GetAliasID());
                        object.put("aliasName", userInfoPreferences.GetAliasUsername());
                        object.put("profile", userInfoPreferences.GetAliasProfilePic());
                        new GroupRealTimeLocation(getApplicationContext(), members).execute(object.toString());
                    } catch (JSONException ex) {

                    }
                    MemberDialog.dismiss();
                }

            }
        });

        // Save starts greyed out and disabled.
        save.setTextColor(getResources().getColor(R.color.disableColorAccent));
        save.setTag(false);
        Type listType = new TypeToken<List<GroupMembers>>() {
        }.getType();
        groupcontacts = (ArrayList<GroupMembers>) new Gson().fromJson(js.toString(), listType);
        // Local list, separate from the field of the same name.
        ArrayList<GroupMembers> groupcontactsUser = (ArrayList<GroupMembers>) new Gson().fromJson(GetGroupMemberWithoutUser().toString(), listType);
        AliasGroupLocationPermissionAdapter adpt = new AliasGroupLocationPermissionAdapter(getApplicationContext(), groupcontacts, groupcontactsUser, save);
        list.setAdapter(adpt);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(linearLayoutManager);
        MemberDialog.show();
    }

    /**
     * Returns the stored members of this group except the user, matched case-insensitively, and
     * also stores the result in js. [self, a, b] gives [a, b]. No group row or an unreadable
     * members JSON gives an empty array.
     */
    private JSONArray GetGroupMemberWithoutUser() {
        js = new JSONArray();
        Cursor groupCursor = db.getGroupData(username);
        try {
            if (groupCursor != null && groupCursor.moveToFirst()) {
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(groupCursor.getString(4));
                    String number;
                    for (int y = 0; y < jsonArray.length(); y++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(y);
                        number = jsonObject.getString("username");
                        if (!number.equalsIgnoreCase(userInfoPreferences.GetUserName())) {
                            js.put(jsonObject);
                        }
                    }
                    Logs.e("Js", "::" + js);
                } catch (JSONException e1) {

                }
            }
        } finally {
            if (groupCursor != null) {
                groupCursor.close();
            }
        }

        return js;
    }

    /**
     * Returns an array holding only the user's own member entry, or an empty one if the user is
     * not listed, and also stores it in js.
     */
    private JSONArray GetGroupMemberWithUser() {
        js = new JSONArray();
        Cursor groupCursor = db.getGroupData(username);
        try {
            if (groupCursor != null && groupCursor.moveToFirst()) {
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(groupCursor.getString(4));
                    for (int y = 0; y < jsonArray.length(); y++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(y);
                        if (jsonObject.getString("username").equalsIgnoreCase(userInfoPreferences.GetUserName())) {
                            js.put(jsonObject);
                            break;
                        }

                    }
                    Logs.e("Js", "::" + js);
                } catch (JSONException e1) {

                }
            }
        } finally {
            if (groupCursor != null) {
                groupCursor.close();
            }
        }
        return js;
    }

    /**
     * Fetches the latest snapshot positions of the given users and redraws the map. The response
     * is decrypted and parsed as an array, and each entry's "distance" is read as a time in
     * milliseconds.
     */
    public void GroupLocation(String groupUsername) {
        userInfoPreferences = new UserInfoPreferences(AliasGroupChatWindow.this);
        RequestQueue mRequestQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        String geoCodeUrl = Webservices.Snapshots + "?username=" + groupUsername;
        Logs.e("geoCodeUrl", geoCodeUrl);
        StringRequest getRequest = new StringRequest(Request.Method.GET, geoCodeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                String response = null;
                try {
                    response = CommonMethods.Decrypt(string);
                    Logs.e("GPresponse", response);
                    JSONArray jsonArray = new JSONArray(response);
                    String location, id;
                    String[] latlng;
                    Cursor userCursor1;
                    // Volley calls this listener on the main thread, so the map can be cleared and
                    // redrawn here.
                    map.clear();
                    Marker[] markers = new Marker[jsonArray.length()];
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    Marker marker = SetCurrentLocation(lat, lng, "You");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        LatLng loc = new LatLng(CommonMethods.ConvertParsDouble(jsonObject, "latitude"), CommonMethods.ConvertParsDouble(jsonObject, "longitude"));
                        Date date = new Date(Long.parseLong(jsonObject.getString("distance")));
                        String dt = dateFormats.DisplayDateTime(date);
                        id = CommonMethods.ConvertParseString(jsonObject, "user_id");
                        // The user's own entry and entries without an id are not drawn from the
                        // response.
                        if (!TextUtils.isEmpty(id) && !id.equalsIgnoreCase(userInfoPreferences.GetUserName())) {
                            String name = CommonMethods.contactExistsAlias(id, AliasGroupChatWindow.this);
                            if (loc.latitude != 0.0 && loc.longitude != 0.0) {
                                if (AliasGroupChatWindow.this.marker != null) {
                                    AliasGroupChatWindow.this.marker.remove();
                                }
                                Calendar a = Calendar.getInstance();
                                Calendar b = Calendar.getInstance();
                                a.setTime(date);
                                // The marker is red with a time label or blue, depending on what
                                // CommonMethods.TwoLocationTimeDifference returns for the reported
                                // time against now.
                                boolean old_new = CommonMethods.TwoLocationTimeDifference(a.getTimeInMillis(), b.getTimeInMillis());
                                if (old_new) {
                                    markers[i] = map.addMarker(new MarkerOptions()
                                            .position(loc)
                                            .icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createRedMarker(getApplicationContext(), name, dt))));
                                } else {
                                    markers[i] = map.addMarker(new MarkerOptions()
                                            .position(loc)
                                            .icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createBlueMarker(getApplicationContext(), name))));
                                }
                                // A reported non-zero position is saved as "lat,lng" so that
                                // SetDefaultGroupPosition can draw it later.
                                db.updateLocation(id, loc.latitude + "," + loc.longitude);
                            } else {
                                // A zero position falls back to the member's last stored location,
                                // drawn in red.
                                String memberName = CommonMethods.contactExistsAlias(id, AliasGroupChatWindow.this);
                                userCursor1 = db.getData(id);
                                try {
                                    if (userCursor1 != null && userCursor1.moveToFirst()) {
                                        location = userCursor1.getString(11);
                                        Logs.e("location", location);
                                        if (!location.equals("")) {
                                            latlng = location.split(",");
                                            LatLng currentLoc = new LatLng(CommonMethods.ConvertStringDouble(latlng[0]), CommonMethods.ConvertStringDouble(latlng[1]));
                                            markers[i] = map.addMarker(new MarkerOptions().position(currentLoc).icon(BitmapDescriptorFactory.fromBitmap(CommonMethods.createRedMarker(getApplicationContext(), memberName, dt))));
                                        }
                                    }
                                } finally {
                                    if (userCursor1 != null) {
                                        userCursor1.close();
                                    }
                                }
                            }
                        }
                        builder.include(markers[i].getPosition());
                    }
                    if (marker == null) {
                        return;
                    }
                    builder.include(marker.getPosition());
                    LatLngBounds bounds = builder.build();
                    // In map mode the markers are redrawn but the camera is not moved.
                    if (should_focus) {
                        return;
                    }

                    // Same framing rule as SetDefaultGroupPosition: under 100 m zooms to level 15,
                    // otherwise the bounds are fitted with 10% width padding.
                    if (areBoundsTooSmall(bounds, 100)) {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 15));
                    } else {
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = getResources().getDisplayMetrics().heightPixels;
                        try {
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (width * 0.10));
                            map.animateCamera(cu);
                        } catch (Exception ex) {
                            Logs.e("ex", "e", ex);
                        }
                    }
                } catch (Exception e) {
                    Logs.e("ex", "e", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, and the map keeps its previous markers.
                Logs.e("app", "onErrorResponse: ");
            }
        });
        mRequestQueue.add(getRequest);
    }

    /**
     * Measures the diagonal from the south-west to the north-east corner with
     * Location.distanceBetween and compares it in metres. Identical corners give 0, which is under
     * any positive limit.
     */
    private boolean areBoundsTooSmall(LatLngBounds bounds, int minDistanceInMeter) {
        float[] result = new float[1];
        Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude, result);
        return result[0] < minDistanceInMeter;
    }

    /**
     * Dialog for weekly snapshot alarms. It loads this group's tracking row if one exists: column
     * 0 is its id, 5 the define-time flag, 6 the snapshot flag and 7 the alarm rows as JSON.
     * Without a row, it starts with one default row.
     */
    private void Track_Group() {
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.track_contact_dialog);
        dialog.show();
        final TextView Track = (TextView) dialog.findViewById(R.id.track);
        TextView Cancel = (TextView) dialog.findViewById(R.id.cancel);
        final TextView tv_add = (TextView) dialog.findViewById(R.id.add);
        days = (EditText) dialog.findViewById(R.id.days);
        final CheckBox snapshot = (CheckBox) dialog.findViewById(R.id.cb_snapshot);
        recyclerView = (RecyclerView) dialog.findViewById(R.id.rView);
        datalist = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        days.setEnabled(false);
        // Although the field is disabled, touches still open the date picker. Its result flows
        // through onDateSet and onTimeSet into this field.
        days.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Calendar now = Calendar.getInstance();
                        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                                AliasGroupChatWindow.this,
                                now.get(Calendar.YEAR),
                                now.get(Calendar.MONTH),
                                now.get(Calendar.DAY_OF_MONTH)
                        );
                        dpd.show(getFragmentManager(), "SelectDate");
                        break;
                }
                return true;
            }
        });
        TextView tv = (TextView) dialog.findViewById(R.id.TextTitle);
        tv.setVisibility(View.GONE);
        final CheckBox define_time = (CheckBox) dialog.findViewById(R.id.define_time);
        define_time.setVisibility(View.GONE);
        final android.widget.LinearLayout days_layout = (LinearLayout) dialog.findViewById(R.id.days_layout);
        days_layout.setVisibility(View.GONE);
        final android.widget.LinearLayout start_time_layout = (LinearLayout) dialog.findViewById(R.id.start_time_layout);
        start_time_layout.setVisibility(View.GONE);


        define_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    days.setEnabled(true);
                } else {
                    days.setEnabled(false);
                }
            }
        });
        Cursor cu = db.getTrackingData(username);
        try {
            if (cu != null && cu.moveToFirst()) {
                if (cu.getCount() > 0) {
                    if (cu.getInt(6) > 0 && snapshot.isChecked()) {
                        Track.setTextColor(getResources().getColor(R.color.disableColorAccent));
                    } else {
                        Track.setTextColor(getResources().getColor(R.color.colorAccent));
                    }
                }
                if (cu.getCount() > 0) {
                    track_alert = cu.getInt(0);
                    // The checkboxes and alarm rows are restored from the stored row.
                    define_time.setChecked(cu.getInt(5) > 0 ? true : false);
                    snapshot.setChecked(cu.getInt(6) > 0 ? true : false);
                    Type listType = new TypeToken<List<AlarmGetSet>>() {
                    }.getType();
                    datalist = (ArrayList<AlarmGetSet>) new Gson().fromJson(cu.getString(7), listType);

                }

            } else {
                // Without a stored row, Track is greyed until snapshot is checked.
                if (!snapshot.isChecked()) {
                    Track.setTextColor(getResources().getColor(R.color.disableColorAccent));
                } else {
                    Track.setTextColor(getResources().getColor(R.color.colorAccent));
                }
                Random rn = new Random(System.nanoTime());

                // Each new row gets seven random ids from 0 to 999,999,999, one per weekday. They
                // are used later as PendingIntent request codes so that each weekday alarm has its
                // own intent.
                datalist.add(new AlarmGetSet("00:00 ", false, false, false, false, false, false, false, rn.nextInt(1000000000), rn.nextInt(1000000000), rn.nextInt(1000000000), rn.nextInt(1000000000), rn.nextInt(1000000000), rn.nextInt(1000000000), rn.nextInt(1000000000)));
            }
        } finally {
            if (cu != null) {
                cu.close();
            }
        }

        adapter = new Alarm_adapter(this, datalist, Track);
        adapter.setStatus(snapshot.isChecked());
        recyclerView.setAdapter(adapter);
        // Toggling snapshot enables or disables the add button, tells the adapter, and recolours
        // Track from the stored row.
        snapshot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_add.setClickable(true);
                } else {
                    tv_add.setClickable(false);
                }
                adapter.setStatus(snapshot.isChecked());
                adapter.notifyDataSetChanged();


                Cursor cu = db.getTrackingData(username);
                try {
                    if (cu != null && cu.moveToFirst()) {
                        if (cu.getCount() > 0) {
                            if (cu.getInt(6) > 0 && isChecked) {
                                Track.setTextColor(getResources().getColor(R.color.disableColorAccent));
                            } else {
                                Track.setTextColor(getResources().getColor(R.color.colorAccent));
                            }
                        }

                    } else {
                        if (isChecked) {
                            Track.setTextColor(getResources().getColor(R.color.disableColorAccent));
                        } else {
                            Track.setTextColor(getResources().getColor(R.color.colorAccent));
                        }
                    }
                } finally {
                    if (cu != null) {
                        cu.close();
                    }
                }
            }
        });


        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snapshot.isChecked()) {
                    Random rn = new Random(System.nanoTime());

                    // Adds another default row and rebuilds the adapter, but only while snapshot
                    // is checked.
                    datalist.add(new AlarmGetSet("00:00 ", false, false, false, false, false, false, false, rn.nextInt(1000000000), rn.nextInt(1000000000), rn.nextInt(1000000000), rn.nextInt(1000000000), rn.nextInt(1000000000), rn.nextInt(1000000000), rn.nextInt(1000000000)));
                    Logs.e("add", "tv_add");
                    adapter = new Alarm_adapter(AliasGroupChatWindow.this, datalist, Track);
                    adapter.setStatus(snapshot.isChecked());
                    recyclerView.setAdapter(adapter);
                }
            }
        });
        Track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One reference time for all rows, so every alarm is compared against the same
                // moment.
                long GivenMillis = System.currentTimeMillis();
                for (int i = 0; i < datalist.size(); i++) {
                    Date date = new Date();
                    if (snapshot.isChecked()) {
                        // Times are stored like "07:30 ". Spaces are removed and the parts are
                        // parsed, giving hour 7 and minute 30.
                        String[] time = datalist.get(i).getTime().replace(" ", "").split(":");
                        int hour = Integer.parseInt(time[0]);
                        int min = Integer.parseInt(time[1]);
                        if (datalist.get(i).mon) {
                            SetSnapShotAlaram(datalist.get(i).getId_mon(), Calendar.MONDAY, hour, min, date, GivenMillis);
                        }
                        if (datalist.get(i).tue) {
                            SetSnapShotAlaram(datalist.get(i).getId_tue(), Calendar.TUESDAY, hour, min, date, GivenMillis);
                        }
                        if (datalist.get(i).wed) {
                            SetSnapShotAlaram(datalist.get(i).getId_wed(), Calendar.WEDNESDAY, hour, min, date, GivenMillis);
                        }
                        if (datalist.get(i).thu) {
                            SetSnapShotAlaram(datalist.get(i).getId_thu(), Calendar.THURSDAY, hour, min, date, GivenMillis);
                        }
                        if (datalist.get(i).fri) {
                            SetSnapShotAlaram(datalist.get(i).getId_fri(), Calendar.FRIDAY, hour, min, date, GivenMillis);
                        }
                        if (datalist.get(i).sat) {
                            SetSnapShotAlaram(datalist.get(i).getId_sat(), Calendar.SATURDAY, hour, min, date, GivenMillis);
                        }
                        if (datalist.get(i).sun) {
                            SetSnapShotAlaram(datalist.get(i).getId_sun(), Calendar.SUNDAY, hour, min, date, GivenMillis);
                        }
                    }
                }
                // The rows are saved whether or not any alarm was set. An existing row is updated;
                // otherwise a new one is inserted.
                Gson gson = new GsonBuilder().create();
                JsonArray jsonArray = gson.toJsonTree(datalist).getAsJsonArray();
                Logs.e("jsonArray", "" + jsonArray);
                if (track_alert > 0) {
                    db.UpdateTracking(track_alert, username, "", System.currentTimeMillis() + "", "", define_time.isChecked(), snapshot.isChecked(), jsonArray.toString());
                } else {
                    db.SaveTracking(username, "", System.currentTimeMillis() + "", "", define_time.isChecked(), snapshot.isChecked(), jsonArray.toString());
                }
                dialog.dismiss();
            }
        });
        // Cancel is handled by the activity's onClick, which dismisses this dialog.
        Cancel.setOnClickListener(AliasGroupChatWindow.this);
    }

    /**
     * Schedules a weekly broadcast to AlarmReceiver for one weekday and time. The extras are the
     * members string (allowed users plus the user's name and a comma) and the group id.
     */
    private void SetSnapShotAlaram(int id, int day, int hour, int min, Date date, long GivenMillis) {
        UserInfoPreferences userInfoPreferences = new UserInfoPreferences(AliasGroupChatWindow.this);
        String memebers = userMembers + userInfoPreferences.GetUserName() + ",";
        Intent intentAlarm = new Intent(AliasGroupChatWindow.this, AlarmReceiver.class);
        intentAlarm.putExtra("username", memebers);
        intentAlarm.putExtra("groupname", username);
        intentAlarm.putExtra("module", "Alias");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AliasGroupChatWindow.this, id, intentAlarm, 0);
        Calendar cal = Calendar.getInstance();
        // Moves the calendar to the requested weekday, hour and minute in the current week. A
        // moment already before GivenMillis is pushed one week ahead.
        cal.set(Calendar.DAY_OF_WEEK, day);
        cal.set(Calendar.HOUR, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        boolean check = false;
        check = GivenMillis > cal.getTime().getTime();
        System.out.println("Check is set@ :== " + cal.getTime().getTime() + ":T:" + GivenMillis + "::+" + check);
        if (check) {
            cal.add(Calendar.WEEK_OF_MONTH, 1);
        }
        System.out.println("Old is set@ :== " + cal.getTime());
        long NextCheckTime = cal.getTimeInMillis() + (1000 * 60 * 60 * 24 * 7);
        System.out.println("Next Millis = " + NextCheckTime);
        AlarmManager alarmManager = (AlarmManager) AliasGroupChatWindow.this.getSystemService(Context.ALARM_SERVICE);
        // Repeats every 7 days, which is 1000*60*60*24*7 = 604,800,000 ms and still fits in an
        // int. RTC_WAKEUP wakes the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), (1000 * 60 * 60 * 24 * 7), pendingIntent);
    }

    /**
     * Sends a read receipt (status "4" plus a ReadReceipt extension) directly to the sender's
     * address. Nothing is sent while disconnected.
     */
    public void UpdateMessageReceipt(String messageid, String from) {
        Message messageobj = new Message();
        JSONObject object = new JSONObject();
        try {
            object.put("msg_id", messageid);
            object.put("msg_status", "4");
            object.put("type", "group");
            object.put("module", "Alias");
            object.put("aliasId", userInfoPreferences.GetAliasID());
            object.put("aliasName", userInfoPreferences.GetAliasUsername());
            object.put("profile", userInfoPreferences.GetAliasProfilePic());
        } catch (JSONException e) {
        }
        messageobj.setBody(object.toString());
        messageobj.addExtension(new ReadReceipt(messageid));

        messageobj.setBody(object.toString());
        messageobj.setTo(from + "@localhost");
        if (xmppservice.IsConnected()) {
            xmppservice.connection.sendPacket(messageobj);
        }


    }

    /**
     * Maps the font-size preference to a dimension. Any value other than Small, Medium or Large
     * falls back to small.
     */
    public static float ChatTextSize(Context context) {
        String FontSize = new AliasNotificationsPreferences(context).GetFontSize();
        if (FontSize.equalsIgnoreCase("Small")) {
            return context.getResources().getDimension(R.dimen.chat_text_size_small);
        } else if (FontSize.equalsIgnoreCase("Medium")) {
            return context.getResources().getDimension(R.dimen.chat_text_size_medium);
        } else if (FontSize.equalsIgnoreCase("Large")) {
            return context.getResources().getDimension(R.dimen.chat_text_size_large);
        } else {
            return context.getResources().getDimension(R.dimen.chat_text_size_small);
        }
    }

    /**
     * Same mapping, applied to the timestamp text size.
     */
    public static float ChatTimeSize(Context context) {
        String FontSize = new AliasNotificationsPreferences(context).GetFontSize();
        if (FontSize.equalsIgnoreCase("Small")) {
            return context.getResources().getDimension(R.dimen.chat_time_size_small);
        } else if (FontSize.equalsIgnoreCase("Medium")) {
            return context.getResources().getDimension(R.dimen.chat_time_size_medium);
        } else if (FontSize.equalsIgnoreCase("Large")) {
            return context.getResources().getDimension(R.dimen.chat_time_size_large);
        } else {
            return context.getResources().getDimension(R.dimen.chat_time_size_small);
        }
    }

    /**
     * Same mapping for emoji size, cast to whole pixels.
     */
    public static int ChatEmojiTextSize(Context context) {
        String FontSize = new AliasNotificationsPreferences(context).GetFontSize();
        return (FontSize.equalsIgnoreCase("Small")) ? (int) context.getResources().getDimension(R.dimen.chat_emoji_size_small) : (FontSize.equalsIgnoreCase("Medium")) ? (int) context.getResources().getDimension(R.dimen.chat_emoji_size_medium) : (FontSize.equalsIgnoreCase("Large")) ? (int) context.getResources().getDimension(R.dimen.chat_emoji_size_large) : (int) context.getResources().getDimension(R.dimen.chat_emoji_size_small);
    }

    /**
     * Returns 3 for Wi-Fi, 2 for mobile data with roaming enabled, 1 for mobile data otherwise and
     * 0 for no connection. Wi-Fi is checked first.
     */
    public static int CheckConnectionValue(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mWifi.isConnectedOrConnecting()) {
            return 3;
        } else if (mobile.isConnectedOrConnecting()) {
            return IsDataRoamingEnabled(context) ? 2
                    : 1;
        } else {
            return 0;
        }
    }

    public static boolean IsDataRoamingEnabled(Context context) {
        boolean isDataRoamingEnabled = false;
        try {
            // Below API 17 the setting is read from Settings.System. Both branches use the
            // DATA_ROAMING key, treat 1 as enabled, and treat any error as disabled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                int dataRoaming = Settings.System.getInt(context.getContentResolver(),
                        Settings.Global.DATA_ROAMING, 0);
                isDataRoamingEnabled = (dataRoaming == 1 ? true : false);
            } else {
                int dataRoaming = Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.DATA_ROAMING, 0);
                isDataRoamingEnabled = (dataRoaming == 1 ? true : false);
            }
        } catch (Exception e) {

            isDataRoamingEnabled = false;
        }
        return isDataRoamingEnabled;
    }

    /**
     * Removes the footer first so it is never added twice. Then, for a non-verified chat with at
     * least one message, it adds the report and not-spam footer.
     */
    public void HeaderFooterChatWindow() {


        if (rView.getFooterViewsCount() > 0) {
            rView.removeFooterView(footerView);
        }
        int TAB_CHAT = data.getInt("verify");
        if (TAB_CHAT == Constants.NON_VERIFY_CONTACTS) {
            if (this.Chats.size() > 0) {
                rView.addFooterView(footerView);
                Drawable img = AppCompatResources.getDrawable(this, R.drawable.ic_thumb_down_button);
                ((TextView) footerView.findViewById(R.id.TextActionRePortBlock)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                footerView.findViewById(R.id.TextActionRePortBlock).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportSpamDialog();
                    }
                });
                Drawable img1 = AppCompatResources.getDrawable(this, R.drawable.ic_action_check);
                ((TextView) footerView.findViewById(R.id.TextActionNotSpam)).setCompoundDrawablesWithIntrinsicBounds(img1, null, null, null);
                footerView.findViewById(R.id.TextActionNotSpam).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Once the database update succeeds, the chat is verified and data is
                        // updated, so this check passes only once.
                        int TAB_CHAT = data.getInt("verify");
                        if (TAB_CHAT == Constants.NON_VERIFY_CONTACTS) {
                            if (AliasGroupChatWindow.this.db.UpdateVerifyContacts(util.Constants.GROUPCHATS, AliasGroupChatWindow.this.data.getString("username")) != 0) {
                                AliasGroupChatWindow.this.data.putInt("verify", Constants.VERIFY_CONTACTS);
                                AliasGroupChatWindow.this.chatAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The report-and-leave button removes the user from the group through RemoveMemberAPI; the
     * other button only closes the dialog.
     */
    private void ReportSpamDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(AliasGroupChatWindow.this).create();
        alertDialog.setTitle("");
        alertDialog.setMessage(getResources().getString(R.string.report_spam_msg));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.report_and_leave), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GroupMembers member = new GroupMembers(userInfoPreferences.GetUserName(), "", userInfoPreferences.GetAliasProfilePic(), userInfoPreferences.GetAliasID(), userInfoPreferences.GetAliasUsername(), false, false, "");
                RemoveMemberAPI(AliasGroupChatWindow.this, username, member);
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.clear), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Posts the removal to the server with a fresh packet id as msg_id. A response with a non-zero
     * "status" removes the member locally and closes the window; anything else shows a toast. The
     * progress dialog is dismissed in both outcomes.
     */
    private void RemoveMemberAPI(final Context context, final String groupid, final GroupMembers current) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Removing...");
        progressDialog.setMessage("Please wait a moment");
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue mRequestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
        String create_group_url = Webservices.Remove_Alias_Group_Members_URL;
        Logs.e("create_group_url", create_group_url);
        final JSONObject MUCdata = new JSONObject();
        final Message message = new Message();
        final String messageid = message.getPacketID();
        StringRequest jsonObjRequest = new StringRequest(Request.Method.POST, create_group_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                String response = CommonMethods.Decrypt(string);
                Logs.d("RMresponse", "::" + response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status") && CommonMethods.ConvertParseInteger(json, "status") != 0) {
                        CommonMethods.RemoveGroupMemberAlias(context, groupid, messageid, current);
                        finish();
                    } else {
                        Toast.makeText(context, "Failed to remove group member.Please Try Again", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "Failed to remove group member.Please Try Again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("groupid", groupid);
                // Both username and owner are set to the user's alias id.
                params.put("username", userInfoPreferences.GetAliasID());
                params.put("owner", userInfoPreferences.GetAliasID());
                params.put("msg_id", messageid);
                return params;
            }
        };
        // A 60 second timeout and 0 retries, so the POST is tried once.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(jsonObjRequest);
    }

    /**
     * Joins the group room in the background with the nickname me plus the local domain suffix,
     * and creates the MessageEventManager used for typing notifications. When disconnected, it
     * does nothing and both fields keep their previous values.
     */
    public class LineAsyncTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            if (xmppservice.IsConnected()) {
                mMultiUserChat = new MultiUserChat(xmppservice.connection, groupname);
                try {
                    mMultiUserChat.join(me + "@localhost");
                    mMessageEventManager = new MessageEventManager(xmppservice.connection);
                } catch (XMPPException e) {
                    e.printStackTrace();
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }
}
