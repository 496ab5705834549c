/*
 * Runs the conversation screen for one broadcast list, whose id arrives as the "username" extra.
 * In onCreate it loads that list's stored messages from AliasDB into the Chats list and shows them
 * through AliasBroadCastChatWindowAdapter. The send button and the attachment buttons build JSON
 * message bodies. Text, contact, location and video bodies go through sendMessage, which stores
 * the message and hands it to AliasBroadCastMessages only when XMPP is connected; image, audio and
 * file bodies go through sendMediaMessage, which stores them with upload bookkeeping. A receiver,
 * registered in onResume and removed in onPause, finds entries by message id through findIndex and
 * updates their status, upload or download fields, while a modal multi-select action mode offers
 * copy, share, forward, delete and info over the selected rows. The static helpers at the end
 * (text sizes, connectivity level, Smack provider registration) do not touch instance state.
 */
package alias.code.aliasbroadCastFeature;

import alias.code.activity.AliasBroadCastMessageInfoActivity;
import alias.code.activity.AliasForwardMessage;
import alias.code.preferences.AliasNotificationsPreferences;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import filesmanager.AliasDownLoadFileAsyncTask;
import filesmanager.AliasUploadFileAsyncTask;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import model.Chats;

import net.calbenor.EditContact;
import net.calbenor.LocationShare;
import net.calbenor.R;

import normalmode.code.backgroundtasks.AliasBroadCastMessages;
import normalmode.code.custom_gallery.base_activity;
import normalmode.code.custom_gallery.fragments.image_frag;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.ChatStateListener;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.LastActivityManager;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.MessageEventNotificationListener;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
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

import sql.AliasDB;

import util.BitmapUtil;
import util.CommonMethods;
import util.Constants;
import util.ContactUtil;
import util.Logs;
import util.PathUtils;
import util.xmppservice;

/**
 * stateChanged only logs, and processMessage has an empty body, so the ChatStateListener role adds
 * nothing to the screen. View.OnClickListener is likewise satisfied by a method that only reads
 * the view id.
 */
public class AliasBroadcastChatWindow extends AppCompatActivity implements ChatStateListener, View.OnClickListener
{

    private Intent intent;
    /**
     * Request codes passed to startActivityForResult and matched again in the onActivityResult
     * switch. A contact pick does not send anything directly: it opens EditContact with
     * REQUEST_EDIT_CONTACT, and only that second result produces a message. The gallery and file
     * pickers use the bare codes 1111 and 11 rather than these constants, so those codes must stay
     * distinct from the values here.
     */
    private static final int REQUEST_PICK_CONTACT = 100;

    private static final int REQUEST_AUDIO = 101;
    private static final int REQUEST_VIDEO = 102;
    private static final int REQUEST_LOCATION = 103;
    private static final int REQUEST_IMAGE = 104;
    private static final int REQUEST_CAMERA = 105;
    private static final int REQUEST_EDIT_CONTACT = 106;
    private static final int REQUEST_PICK_GALLERY = 107;
    private static final int REQUEST_AUDIO_RECORD = 108;
    private ActionMode actionMode;
    /*ListView*/
    ListView rView;      //Actual ListView
    ImageView send;
    EmojiconEditText text;
    //--------------------Database object ---------->
    AliasDB db;
    /**
     * In-memory copy of this list's messages, loaded in onCreate, appended to by every send path
     * and cleared by "Clear". findIndex, the receiver handlers and the stop/upload helpers all
     * address rows by their index in this list.
     */
    public ArrayList<Chats> Chats;
    /**
     * Static, so it is shared by every instance of this activity. onCreate sets it from the
     * "username" extra and onDestroy resets it to an empty string, which means it only holds a
     * real id while a screen is alive.
     */
    public static String username;
    public AliasBroadCastChatWindowAdapter chatAdapter;
    static final int PICK_CONTACT = 1;
    Toolbar toolbar;
    private GestureDetectorCompat gestureDetector;
    UserInfoPreferences userInfoPreferences;
    TextView name, lastseen;
    CircleImageView profile_image;
    /*image button*/
    ImageButton send_contact, send_camera, send_gallery, send_file, send_location, send_audio;
    public ImageView emoji;
    private String cNumber;

    private Uri mVideoPath;
    EmojIconActions emojIcon;
    View rootView;
    private MessageEventManager mMessageEventManager;
    LinearLayoutManager linearLayoutManager;
    String groupname, subject;
    private RequestQueue mQueue;
    private boolean isComposingStarted;
    public static Integer mChatFontSize;
    Map<Integer, Boolean> selectionTable = new Hashtable<>();
    /**
     * Launch extras. The toolbar and the "contact" menu item read "username" from here when
     * clicked. Inside onActivityResult, a parameter with the same name hides this field.
     */
    private Bundle data;
    private LinearLayout mRevealView;
    /**
     * True while the attachment panel is closed. It starts true because onCreate sets mRevealView
     * to GONE. Opening sets it to false as soon as the animation starts; closing sets it back only
     * in the animation's end callback, or right away if the older animator throws. As a result, a
     * second tap during a close animation still sees the panel as open.
     */
    private boolean hidden = true;
    /**
     * Recipients of the broadcast list, rebuilt in onResume from the stored broadcast row. Its
     * length is the recipient count shown in the toolbar, and getTotalMember reads each entry's
     * "username".
     */
    private JSONArray js;
    /**
     * Status value written to the database and to the row for every new media message.
     * SendUploadIntentService writes the same value back when an upload is restarted for a known
     * row.
     */
    String msg_status = "2";
    private final long DELAY = 1000L;
    private String image_url;
    public static final String PHOTO_PATH = "PHOTO_PATH";
    private Uri mPhotoPath;
    public static final String VIDEO_PATH = "VIDEO_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias_chat_window);
        // Keeps the soft keyboard closed when the screen opens, even though the screen contains an
        // edit field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Setting a status bar colour needs API 21. Drawing the system bar background and clearing
        // translucency are both needed for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The click handler reads data only when it runs. That always happens after onCreate has
        // assigned data further down, so the order of these two statements does not matter.
        toolbar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AliasBroadcastChatWindow.this, AliasBroadCastProfile.class);
                intent.putExtra("username", data.getString("username"));
                startActivity(intent);
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.left);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mChatFontSize = 10;
        subject = getIntent().getStringExtra("status");
        userInfoPreferences = new UserInfoPreferences(getApplicationContext());
        // The screen requires extras that contain "username". Without extras, data is null and the
        // later data.getString call throws before the list is built.
        data = getIntent().getExtras();

        lastseen = (TextView) findViewById(R.id.lastseen);
        // Marquee scrolling in a TextView only runs while the view is selected and single-line, so
        // these calls let a long info text scroll instead of being cut off.
        lastseen.setSelected(true);
        lastseen.setSelected(true);
        lastseen.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        lastseen.setSingleLine(true);
        /*Contact button*/
        send_contact = (ImageButton) findViewById(R.id.contact_img_btn);
        send_camera = (ImageButton) findViewById(R.id.camera_img_btn);
        send_gallery = (ImageButton) findViewById(R.id.gallery_img_btn);

        send_gallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // base_activity is the in-app gallery. Its result comes back under 1111 with a
                // "DATA" extra: the string "image" means the picks are in
                // image_frag.selectedImages, and any other value means a single "video_path"
                // extra.
                intent = new Intent(getApplicationContext(), base_activity.class);
                startActivityForResult(intent, 1111);
            }
        });
        send_file = (ImageButton) findViewById(R.id.file_img_btn);
        send_file.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The file picker result returns under request code 11, with the chosen path in
                // the "result_file_path" extra. The onActivityResult branch for 11 turns that path
                // into a FILE message.
                new MaterialFilePicker()
                        .withActivity(AliasBroadcastChatWindow.this)
                        .withRequestCode(11)
                        .withFilterDirectories(true)
                        .withHiddenFiles(true)
                        .start();
            }
        });
        send_location = (ImageButton) findViewById(R.id.location_img_btn);
        send_audio = (ImageButton) findViewById(R.id.audio_img_btn);
        send_audio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Asks any app that handles audio content for a single item. SendAudioFile
                // resolves the returned content Uri to a file path.
                intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("audio/*");
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_AUDIO);
            }
        });
        send_location.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // LocationShare gets this class name so it knows who called. It returns the
                // location as JSON in the "DATA" extra, which SendLocationFile wraps.
                intent = new Intent(AliasBroadcastChatWindow.this, LocationShare.class);
                intent.putExtra("className", AliasBroadcastChatWindow.class.getName());
                startActivityForResult(intent, REQUEST_LOCATION);
            }
        });

        // Installs a VM policy built with no detections, replacing whatever VM policy was active.
        // This removes the platform's file-URI exposure check, so the Uri.fromFile values handed
        // to the camera and to the share intents do not throw on newer Android versions.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        send_camera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts only if some app can capture images. The photo is written to a fixed file
                // name in PathUtils.getImageDir(), and the REQUEST_CAMERA branch rebuilds exactly
                // the same path to read it back. Each capture therefore overwrites the previous
                // one, and both places must use the same name.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getPackageManager()) != null)
                {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PathUtils.getImageDir(), "CalbeNorAlias.jpeg")));
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
            }
        });
        send_contact.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK_CONTACT);
            }
        });
        /*Database*/
        db = AliasDB.getInstance(getApplicationContext());
        // Also stored in the static username field, which sendMessage and the media senders use as
        // the "to" value and as the database owner of every new row.
        username = data.getString("username");
        Logs.e("username", username);

        /*All Chat*/

        Chats = db.getAllBroadcastMessages(data.getString("username"));
        /*State*/
        chatStateRecognizer();
        /*chat Adapters*/
        chatAdapter = new AliasBroadCastChatWindowAdapter(AliasBroadcastChatWindow.this, Chats);
        /*ListView*/
        rView = (ListView) findViewById(R.id.recycler_view);
        rView.setAdapter(chatAdapter);
        // In multiple-modal mode, a long press starts an ActionMode that uses the listener below,
        // and every later tap toggles an item while the mode stays open.
        rView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        rView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener()
        {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                // setUpActionMenu reaches the items of this menu by position 0 to 4, so reordering
                // the menu resource changes which action each flag controls.
                mode.getMenuInflater().inflate(R.menu.chat_option_menu, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                // Copy, share and info end the mode themselves. Delete ends it only when the
                // dialog is confirmed, and forward only when at least one message was actually
                // forwarded, so in the other cases the selection stays open.
                switch (item.getItemId())
                {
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
            public void onDestroyActionMode(ActionMode mode)
            {
                // Runs however the mode ends, whether a handler called finish or the user backed
                // out. It calls the adapter's refresh so its selection state is updated at the
                // same time.
                chatAdapter.refresh();
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
            {
                // ListView positions count header views, but adapter positions do not. Subtracting
                // one assumes at most one header: with a header, list position 3 is adapter row 2.
                // A tap on the header itself gives -1, which falls into the else branch and closes
                // the mode.
                if (rView.getHeaderViewsCount()>0)
                    position-=1;
                if(position < chatAdapter.getCount() && position>=0)
                {
                    // The title is the ListView's own checked count, while the adapter keeps its
                    // own selection through toggleSelection. setUpActionMenu then reads the
                    // adapter's set, not the ListView's.
                    mode.setTitle(rView.getCheckedItemCount() + "");
                    chatAdapter.toggleSelection(position);
                    setUpActionMenu(mode);
                }else {
                    mode.finish();
                }
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                // Returning false tells the framework the menu was not changed here. Item
                // visibility is set in setUpActionMenu each time the selection changes.
                return false;
            }

        });

        send = (ImageView) findViewById(R.id.send);
        text = (EmojiconEditText) findViewById(R.id.text);
        rootView = findViewById(R.id.root_view);
        emoji = (ImageView) findViewById(R.id.smiley);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        /*Profile Image and name*/
        profile_image = (CircleImageView) findViewById(R.id.profile);
        name = (TextView) findViewById(R.id.name);
        // Broadcast lists have no profile picture of their own, so a fixed icon is shown.
        profile_image.setImageResource(R.drawable.broadcast_green);
        mRevealView = (LinearLayout) findViewById(R.id.reveal_items);
        // Starts collapsed, which matches hidden being true. The reveal routines switch it to
        // VISIBLE before opening it.
        mRevealView.setVisibility(View.GONE);
        lastseen.setText(getResources().getString(R.string.tab_here_for_broadcast_list_info));
        /*set Emoji*/
        emojIcon = new EmojIconActions(this, rootView, text, emoji);
        emoji = (ImageView) findViewById(R.id.smiley);
        emojIcon.ShowEmojIcon();
        emojIcon.setKeyboardListener(new EmojIconActions.KeyboardListener()
        {
            @Override
            public void onKeyboardOpen()
            {
                Logs.e("Keyboard", "open");
            }

            @Override
            public void onKeyboardClose()
            {
                Logs.e("Keyboard", "close");
            }
        });
        //Send button

        send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Date date = new Date();
                SimpleDateFormat dateformat = new SimpleDateFormat(" dd MMMM  hh:mm");
                String date2 = dateformat.format(date);
                // Everything needed for sending is read from the input field inside
                // sendMessageIfNotNull; the date formatted just above is not passed to it.
                sendMessageIfNotNull();
            }
        });

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered here and removed in onPause, so status, upload and download broadcasts only
        // update rows while this screen is in the foreground.
        CommonMethods.RegisterReceiver(this, receiver, new IntentFilter("xmppAlias"));
        // Column 2 of the broadcast row holds the recipients as a JSON array string. If there is
        // no row, or the text does not parse, js stays the empty array set just above and the
        // toolbar shows a count of 0. The finally block closes the cursor on every path.
        Cursor broadcastData = db.getBroadcastData(username);
        js = new JSONArray();
        try
        {
            if (broadcastData != null)
            {
                if (broadcastData.moveToFirst())
                {
                    try
                    {
                        js = new JSONArray(broadcastData.getString(2));
                    }
                    catch (JSONException e)
                    {
                    }
                }
            }
        }
        finally
        {
            if (broadcastData != null)
            {
                broadcastData.close();
            }
        }
        // For example, a stored array with three recipient objects gives "3" followed by the
        // recipients string.
        name.setText(js.length() + " " + getResources().getString(R.string.recipients));
    }


    @Override
    protected void onPause()
    {
        unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Walks the selection from the highest key down. For each selected VIDEO, AUDIO or IMAGE
     * message it opens its own chooser, so two selected media rows produce two choosers one after
     * another. Bodies that are not JSON, or that lack "type", get an empty type and are skipped.
     */
    private void ShareMenuMethod(ActionMode mode)
    {
        SparseBooleanArray checkeditems = chatAdapter.getSelectedIds();
        for (int i = checkeditems.size() - 1; i >= 0; i--)
        {
            if (checkeditems.valueAt(i))
            {
                Chats m = (Chats) chatAdapter.getItem(checkeditems.keyAt(i));
                JSONObject jsonObject = null;
                String filetype;
                try
                {
                    jsonObject = new JSONObject(m.getMessage());
                    filetype = jsonObject.getString("type");
                }
                catch (Exception e)
                {
                    filetype = "";
                }

                if (filetype.equals("AUDIO"))
                {

                }
                else if (filetype.equals("IMAGE"))
                {

                }
                else if (filetype.equals("VIDEO"))
                {

                }

                // The share Uri points at the local file named in message.LocalPath. Opening and
                // at once closing an input stream only checks that the file can be read; an
                // IOException is ignored and the chooser still starts.
                if (filetype.equals("VIDEO"))
                {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    Uri uri = null;
                    try
                    {
                        JSONObject message = jsonObject.getJSONObject("message");
                        uri = Uri.fromFile(new File(message.getString("LocalPath")));
                    }
                    catch (JSONException e)
                    {
                    }

                    try
                    {
                        getContentResolver().openInputStream(uri).close();
                    }
                    catch (IOException e)
                    {
                    }
                    share.setType("video/mp4");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, "Share image using"));

                }

                if (filetype.equals("AUDIO"))
                {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    Uri uri = null;
                    try
                    {
                        JSONObject message = jsonObject.getJSONObject("message");
                        uri = Uri.fromFile(new File(message.getString("LocalPath")));
                    }
                    catch (JSONException e)
                    {
                    }
                    try
                    {
                        getContentResolver().openInputStream(uri).close();
                    }
                    catch (IOException e)
                    {
                    }
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, "Share image using"));
                }

                if (filetype.equals("IMAGE"))
                {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    Uri uri = null;
                    try
                    {
                        JSONObject message = jsonObject.getJSONObject("message");
                        uri = Uri.fromFile(new File(message.getString("LocalPath")));
                    }
                    catch (JSONException e)
                    {
                    }
                    try
                    {
                        getContentResolver().openInputStream(uri).close();
                    }
                    catch (IOException e)
                    {
                    }
                    share.setType("image/jpeg");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, "Share image using"));
                }
            }
        }

        mode.finish();
    }

    /**
     * Joins the "message" string of each selected row with newlines, in ascending key order. For
     * example, rows 2 and 5 holding "hi" and "ok" give "hi\nok". The separator is added before
     * parsing, so a row whose body does not parse still adds a newline but no text.
     */
    private void MenuCopyMethod(ActionMode mode)
    {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        StringBuffer messageTextBuilder = new StringBuffer();
        SparseBooleanArray checkeditems = chatAdapter.getSelectedIds();
        for (int i = 0; i < checkeditems.size(); i++)
        {
            if (checkeditems.valueAt(i))
            {
                Chats m = (Chats) chatAdapter.getItem(checkeditems.keyAt(i));
                if (messageTextBuilder.length() > 0)
                    messageTextBuilder.append("\n");
                try
                {
                    JSONObject result3 = new JSONObject(m.getMessage());
                    String str = result3.getString("message");
                    messageTextBuilder.append(str);
                }
                catch (JSONException e)
                {
                }
            }
        }
        ClipData clip = ClipData.newPlainText("NamoNamo", messageTextBuilder);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getApplicationContext(), "Message Copied.", Toast.LENGTH_SHORT).show();
        mode.finish();
    }

    /**
     * Uses the first entry of the selection only. An empty selection makes valueAt(0) throw, which
     * is caught, so no screen opens but the mode still closes. Passing a Chats object as an extra
     * requires Chats to be Serializable or Parcelable.
     */
    private void MenuInformationMethod(ActionMode mode)
    {
        Chats chatItem = null;
        try
        {
            SparseBooleanArray checkeditems = chatAdapter.getSelectedIds();
            if (checkeditems.valueAt(0))
            {
                chatItem = (Chats) chatAdapter.getItem(checkeditems.keyAt(0));
            }
        }
        catch (Exception e)
        {
        }
        if (chatItem != null)
        {
            Intent intent = new Intent(AliasBroadcastChatWindow.this, AliasBroadCastMessageInfoActivity.class);
            intent.putExtra("chatItem", chatItem);
            startActivity(intent);
        }
        mode.finish();
    }

    /**
     * The dialog text uses the singular resource when exactly one key is present, and otherwise
     * fills the plural format with the key count. Cancel leaves both the rows and the action mode
     * as they are.
     */
    private void DeleteChatHistory(final ActionMode mode)
    {
        final SparseBooleanArray checkeditems = chatAdapter.getSelectedIds();
        android.app.AlertDialog alert = new android.app.AlertDialog.Builder(this).create();
        if (checkeditems.size() == 1)
            alert.setMessage(getResources().getString(R.string.deletemessage));
        else
            alert.setMessage(String.format(getResources().getString(R.string.delete_messageValue), checkeditems.size() + ""));
        alert.setButton("Delete", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                AliasDB db = AliasDB.getInstance(AliasBroadcastChatWindow.this);
                // Removing from the highest position down keeps the lower keys still to be visited
                // pointing at the same rows. Going upward would shift every later row by one after
                // each removal. Each row is deleted from the database by message id before it
                // leaves the adapter.
                for (int i = checkeditems.size() - 1; i >= 0; i--)
                {
                    if (checkeditems.valueAt(i))
                    {
                        Chats m = (Chats) chatAdapter.getItem(checkeditems.keyAt(i));
                        db.deleteBroadcastMessages(m.getMessageid());
                        chatAdapter.remove(m);
                    }
                }
                chatAdapter.refresh();
                chatAdapter.notifyDataSetChanged();
                mode.finish();
            }
        });
        alert.setButton2("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        alert.show();
    }

    /**
     * Collects the selected bodies in list order into one JSON array for AliasForwardMessage.
     * Text, contact and location rows always qualify. Any other type qualifies only with a
     * non-empty "img_url". The first row that does not qualify empties the array and stops the
     * loop, so nothing is forwarded and a toast is shown. A parse error instead ends the loop
     * silently, and the rows collected up to that point are still forwarded.
     */
    private void ForwardMessageMethod(ActionMode mode)
    {
        JSONArray jsonArray = new JSONArray();
        boolean notReceivedByServer = false;
        try
        {
            SparseBooleanArray checkeditems = chatAdapter.getSelectedIds();
            if (checkeditems != null)
            {
                for (int i = 0; i < checkeditems.size(); i++)
                {
                    if (checkeditems.valueAt(i))
                    {
                        Chats m = (Chats) chatAdapter.getItem(checkeditems.keyAt(i));
                        JSONObject jsonObject = new JSONObject(m.getMessage());
                        String filetype = jsonObject.getString("type");
                        if (filetype.equalsIgnoreCase("TEXT") || filetype.equalsIgnoreCase("CONTACT") || filetype.equalsIgnoreCase("LOCATION"))
                        {
                            jsonArray.put(new JSONObject(m.getMessage()));
                        }
                        else if (jsonObject.has("img_url") && !TextUtils.isEmpty(CommonMethods.ConvertParseString(jsonObject, "img_url")))
                        {
                            jsonArray.put(new JSONObject(m.getMessage()));
                        }
                        else
                        {
                            jsonArray = new JSONArray();
                            notReceivedByServer = true;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }

        if (notReceivedByServer)
        {
            try
            {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.cant_forward_this_message_until_the_server_has_received_it), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            catch (Exception e)
            {
            }
        }

        if (jsonArray.length() > 0)
        {
            Intent intent = new Intent(AliasBroadcastChatWindow.this, AliasForwardMessage.class);
            intent.putExtra("ForwardMessage", jsonArray.toString());
            intent.putExtra("className", AliasBroadcastChatWindow.class.getName());
            startActivity(intent);
            chatAdapter.refresh();
            mode.finish();
        }
    }

    /**
     * Hides the first four items, then sets up to five visibility flags for positions 0 info, 1
     * forward, 2 copy, 3 share and 4 delete. It only ever turns items on, never off after that
     * first reset.
     */
    private void setUpActionMenu(ActionMode mode)
    {
        /** default disable all enable as per condition */
        mode.getMenu().getItem(0).setVisible(false);
        mode.getMenu().getItem(1).setVisible(false);
        mode.getMenu().getItem(2).setVisible(false);
        mode.getMenu().getItem(3).setVisible(false);

        boolean infoVisible = false, forwardVisible = false, copyVisible = false, shareVisible = false, deletevisible = false;
        SparseBooleanArray mDate = chatAdapter.getSelectedIds();

        // With one selected row, the flags depend on its type. TEXT shows forward, copy and
        // delete, plus info if the row was sent from this device. CONTACT and LOCATION show
        // forward and delete, plus info for own rows. Any media type shows forward, share and
        // delete, and shows info only for own rows that already have a non-empty "img_url". A body
        // that does not parse leaves every flag false.
        if (mDate.size() == 1 && mDate.valueAt(0))
        {
            /*1 selected item*/
            Chats m = (Chats) chatAdapter.getItem(mDate.keyAt(0));
            try
            {
                JSONObject jsonObject = new JSONObject(m.getMessage());
                String filetype = jsonObject.getString("type");

                if (filetype.equalsIgnoreCase("TEXT"))
                {
                    infoVisible = m.isFrom_me();
                    forwardVisible = copyVisible = deletevisible = true;
                }
                else if (filetype.equalsIgnoreCase("CONTACT") || filetype.equalsIgnoreCase("LOCATION"))
                {
                    infoVisible = m.isFrom_me();
                    forwardVisible = deletevisible = true;
                }
                else
                {
                    infoVisible = jsonObject.has("img_url") && !TextUtils.isEmpty(CommonMethods.ConvertParseString(jsonObject, "img_url")) && m.isFrom_me();
                    forwardVisible = shareVisible = deletevisible = true;
                }
            }
            catch (JSONException e)
            {
            }
        }
        else
        {
            /** copy is offered only when all selected messages are text */
            String filetypetemp = "";
            boolean mixedTypes = false;
            for (int i = 0; i < mDate.size(); i++)
            {
                if (mDate.valueAt(i))
                {
                    Chats chats = (Chats) chatAdapter.getItem(mDate.keyAt(i));
                    JSONObject jsonObject;
                    try
                    {
                        jsonObject = new JSONObject(chats.getMessage());
                        String filetype = jsonObject.getString("type");
                        if (TextUtils.isEmpty(filetypetemp))
                        {
                            filetypetemp = filetype;
                        }
                        else
                        {
                            if (!filetypetemp.equalsIgnoreCase(filetype))
                            {
                                mixedTypes = true;
                                break;
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                    }
                }
            }
            if (!mixedTypes && filetypetemp.equalsIgnoreCase("TEXT"))
            {
                copyVisible = true;
            }
            forwardVisible = deletevisible = true;
        }

        /** based on condition visible/invisible of option*/
        if (infoVisible)
        {
            mode.getMenu().getItem(0).setVisible(true);
        }
        if (forwardVisible)
        {
            mode.getMenu().getItem(1).setVisible(true);
        }
        if (copyVisible)
        {
            mode.getMenu().getItem(2).setVisible(true);
        }
        if (shareVisible)
        {
            mode.getMenu().getItem(3).setVisible(true);
        }
        if (deletevisible)
        {
            mode.getMenu().getItem(4).setVisible(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The inflated menu supplies the attachment, clear_chat and contact ids that
        // onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_broad_cast, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Chooses the reveal implementation by API level. onActivityResult calls it to collapse an
     * open panel once a picker returns.
     */
    private void onAttachment()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            showMenuBelowLollipop();
        }
        else
        {
            showMenu();
        }
    }

    /**
     * Circular reveal for platforms below API 21, using the io.codetail SupportAnimator. The
     * centre x is left plus right, so for a panel with left 0 and right 1080 the circle grows from
     * x 1080 at the panel's top edge. The radius is the larger of width and height. Closing runs
     * the reversed animator and hides the panel in its end callback. If the animator throws, the
     * catch hides the panel and resets hidden, so the flag cannot stay false.
     */
    void showMenuBelowLollipop()
    {
        int cx = (mRevealView.getLeft() + mRevealView.getRight());
        int cy = mRevealView.getTop();
        int radius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());

        try
        {
            /*Below Lollipop version*/
            SupportAnimator animator = ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(300);
            if (hidden)
            {
                mRevealView.setVisibility(View.VISIBLE);
                animator.start();
                hidden = false;
            }
            else
            {
                SupportAnimator reveseAnimator = animator.reverse();
                reveseAnimator.start();
                reveseAnimator.addListener(new SupportAnimator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart()
                    {

                    }

                    @Override
                    public void onAnimationEnd()
                    {
                        hidden = true;
                        mRevealView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel()
                    {

                    }

                    @Override
                    public void onAnimationRepeat()
                    {

                    }
                });
            }
        }
        catch (Exception e)
        {
            hidden = true;
            mRevealView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same reveal with the framework animator, which exists only from API 21, hence the TargetApi
     * marker and the version check in onAttachment. Closing animates the radius from full down to
     * 0 and hides the panel at the end.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void showMenu()
    {
        int cx = (mRevealView.getLeft() + mRevealView.getRight());
        int cy = mRevealView.getTop();
        int radius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());
        /*Android Lollipop*/
        if (hidden)
        {
            Animator animator = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
            mRevealView.setVisibility(View.VISIBLE);
            animator.start();
            hidden = false;
        }
        else
        {
            Animator animator = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, radius, 0);
            animator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    mRevealView.setVisibility(View.INVISIBLE);
                    hidden = true;
                }
            });
            animator.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            // Repeats the reveal logic from showMenu and showMenuBelowLollipop, but the older
            // animator runs for 700 ms here instead of 300. The pre-Lollipop branch returns true
            // at once. The Lollipop branch breaks out of the switch and falls through to the
            // superclass call.
            case R.id.attachment:

                int cx = (mRevealView.getLeft() + mRevealView.getRight());
                int cy = mRevealView.getTop();
                int radius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                {
                    /*Below Lollipop version*/
                    SupportAnimator animator = ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(700);
                    SupportAnimator animator_reverse = animator.reverse();
                    if (hidden)
                    {
                        mRevealView.setVisibility(View.VISIBLE);
                        animator.start();
                        hidden = false;
                    }
                    else
                    {
                        animator_reverse.addListener(new SupportAnimator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart()
                            {

                            }

                            @Override
                            public void onAnimationEnd()
                            {
                                mRevealView.setVisibility(View.INVISIBLE);
                                hidden = true;
                            }

                            @Override
                            public void onAnimationCancel()
                            {

                            }

                            @Override
                            public void onAnimationRepeat()
                            {

                            }
                        });
                        animator_reverse.start();
                    }
                    return true;
                }
                else
                {
                    /*Android Lollipop*/
                    if (hidden)
                    {
                        Animator animator = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
                        mRevealView.setVisibility(View.VISIBLE);
                        animator.start();
                        hidden = false;

                    }
                    else
                    {
                        Animator animator = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, radius, 0);
                        animator.addListener(new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                super.onAnimationEnd(animation);
                                mRevealView.setVisibility(View.INVISIBLE);
                                hidden = true;
                            }
                        });
                        animator.start();
                    }
                    break;
                }
            case R.id.clear_chat:
                // The dialog decides whether anything is deleted, so this case only reports the
                // item as handled.
                confirmationDialog();
                return true;
            case R.id.contact:
                Intent intent = new Intent(AliasBroadcastChatWindow.this, AliasBroadCastProfile.class);
                intent.putExtra("username", data.getString("username"));
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * "Clear" deletes every stored message of this broadcast list, then empties the in-memory list
     * and refreshes the adapter. "Cancel" calls finish(), so it closes the whole screen rather
     * than just the dialog. Back and outside taps are disabled, so one of these two buttons must
     * be chosen.
     */
    private void confirmationDialog()
    {
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(AliasBroadcastChatWindow.this);
        alertdialogbuilder.setMessage("Are you sure, you want to delete this chat?");
        alertdialogbuilder.setPositiveButton("Clear", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                AliasDB.getInstance(AliasBroadcastChatWindow.this).deleteBroadcastChat(data.getString("username"));
                Chats.clear();
                chatAdapter.notifyDataSetChanged();
            }
        });
        alertdialogbuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });
        AlertDialog alertDialog = alertdialogbuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Returns the recipient usernames in the same order as js. An entry without a string
     * "username" is logged and skipped, so the result can be shorter than js.
     */
    private ArrayList<String> getTotalMember()
    {
        ArrayList<String> members = new ArrayList<>();
        for (int i = 0; i < js.length(); i++)
        {
            try
            {
                members.add(js.getJSONObject(i).getString("username"));
            }
            catch (Exception e)
            {
                Logs.e(":", "r", e);
            }
        }
        return members;
    }

    /**
     * The input is trimmed, so an empty or all-whitespace field sends nothing and keeps its
     * contents. Otherwise it builds a TEXT body with the sender, the broadcast id as "to", the
     * time in milliseconds and the alias identity fields. It clears the field inside the try,
     * before handing the body to sendMessage.
     */
    private void sendMessageIfNotNull()
    {
        String resultText = text.getText().toString().trim();
        if (resultText.length() < 1)
        {
            return;
        }
        else
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("message", resultText);
                jsonObject.put("type", "TEXT");
                jsonObject.put("from", userInfoPreferences.GetUserName());
                jsonObject.put("to", username);
                jsonObject.put("date", new Date().getTime());
                jsonObject.put("module", "Alias");
                jsonObject.put("aliasId", userInfoPreferences.GetAliasID());
                jsonObject.put("hashTag", userInfoPreferences.GetAliasHashTag());
                jsonObject.put("aliasName", userInfoPreferences.GetAliasUsername());
                jsonObject.put("profile", userInfoPreferences.GetAliasProfilePic());
                text.setText("");
            }
            catch (Exception e)
            {
            }
            sendMessage(jsonObject.toString());
        }
    }

    /**
     * The Smack packet id is written into the body as both "msg_id" and "msgType" and is also used
     * as the database key. The same id is read each time getPacketID is called. Because the
     * receiver matches status updates by "msgType" through findIndex, these three values must stay
     * equal. The message is stored and shown either way, with status "0", but it is only handed to
     * AliasBroadCastMessages when connected; offline it just stays in the database.
     */
    private void sendMessage(String message)
    {


        try
        {
            Message m = new Message(groupname, Message.Type.headline);
            JSONObject result3 = new JSONObject(message);
            result3.put("msg_id", m.getPacketID());
            result3.put("msgType", m.getPacketID());
            message = result3.toString();
            if (xmppservice.IsConnected())
            {
                m.setBody(message);
                m.setPacketID(m.getPacketID());
                db.SaveMessage(Constants.BROADCASTCHATS, m.getPacketID(), username, message, true, "0", "0");
                Chats.add(new Chats(m.getPacketID(), username, message, true, "0", "0"));
                chatAdapter.notifyDataSetChanged();
                SendBroadCast(m);
            }
            else
            {
                db.SaveMessage(Constants.BROADCASTCHATS, m.getPacketID(), username, message, true, "0", "0");
                Chats.add(new Chats(m.getPacketID(), username, message, true, "0", "0"));
                chatAdapter.notifyDataSetChanged();
            }
        }
        catch (JSONException e)
        {
        }
    }

    /**
     * Using the thread-pool executor lets this task run alongside other AsyncTasks instead of
     * waiting behind them on the default serial executor.
     */
    private void SendBroadCast(Message m)
    {
        new AliasBroadCastMessages(AliasBroadcastChatWindow.this, m, username).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adds the sender, recipient, packet-id fields and alias identity to the body, stores it with
     * msg_status, and appends a row whose extra constructor argument is 0. SendUploadIntentService
     * with position -1 then only writes the database upload status, because the new row was
     * already built with its upload value. Any exception is logged and the message is neither
     * stored nor shown.
     */
    private void sendMediaMessage(String message, String type)
    {

        /*UploadService*/
        try
        {
            Message m = new Message();
            JSONObject result3 = new JSONObject(message);
            result3.put("from", userInfoPreferences.GetUserName());
            result3.put("to", username);
            result3.put("msg_id", m.getPacketID());
            result3.put("msgType", m.getPacketID());
            result3.put("module", "Alias");
            result3.put("aliasId", userInfoPreferences.GetAliasID());
            result3.put("hashTag", userInfoPreferences.GetAliasHashTag());
            result3.put("aliasName", userInfoPreferences.GetAliasUsername());
            result3.put("profile", userInfoPreferences.GetAliasProfilePic());
            message = result3.toString();

            m.setBody(message);
            db.SaveMessage(Constants.BROADCASTCHATS, m.getPacketID(), username, message, true, msg_status, "0");

            type = type.substring(type.indexOf(".") + 1);
            Chats.add(new Chats(m.getPacketID(), username, message, true, msg_status, "0", 0));
            SendUploadIntentService(m.getPacketID(), -1);
            chatAdapter.notifyDataSetChanged();

        }
        catch (Exception e)
        {
            Logs.e("E", e.getMessage());
        }
    }

    /**
     * A position of -1 means there is no existing row to reset. A real position resets that row's
     * upload value to 0 and writes msg_status back as its delivery status. In both cases the
     * database upload status for packetId becomes 0.
     */
    public void SendUploadIntentService(String packetId, int position)
    {
        Logs.d("UploadService", ":StartService:");
        if (position != -1)
        {
            Chats.get(position).setUpload(0);
            db.UpdateStatusDelivery(Constants.BROADCASTCHATS, msg_status, packetId + "", "", Chats.get(position).getUsername());
        }
        db.UpdateChatUploadStatus("broadcastchats", 0, packetId);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * The download counterpart of SendUploadIntentService. Only the row at a real position and the
     * database download status are reset; the delivery status is left as it is.
     */
    public void SendDownLoadIntentService(String packetId, int position)
    {
        Logs.d("UploadService", ":StartService:");
        if (position != -1)
        {
            Chats.get(position).setDownload(0);
        }
        db.UpdateChatDownloadStatus("broadcastchats", 0, packetId);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Does the same work as sendMediaMessage. It is the video branch of the gallery result, and
     * the url argument does not take part in building the body.
     */
    private void sendMediaMessageWithAttachment(String message, String url)
    {
        /*UploadService*/
        try
        {
            Message m = new Message();

            JSONObject result3 = new JSONObject(message);
            result3.put("from", userInfoPreferences.GetUserName());
            result3.put("to", username);
            result3.put("msg_id", m.getPacketID());
            result3.put("msgType", m.getPacketID());
            result3.put("module", "Alias");
            result3.put("aliasId", userInfoPreferences.GetAliasID());
            result3.put("hashTag", userInfoPreferences.GetAliasHashTag());
            result3.put("aliasName", userInfoPreferences.GetAliasUsername());
            result3.put("profile", userInfoPreferences.GetAliasProfilePic());
            message = result3.toString();

            m.setBody(message);

            db.SaveMessage(Constants.BROADCASTCHATS, m.getPacketID(), username, message, true, msg_status, "0");
            Chats.add(new Chats(m.getPacketID(), username, message, true, msg_status, "0", 0));
            SendUploadIntentService(m.getPacketID(), -1);
            chatAdapter.notifyDataSetChanged();


        }
        catch (Exception e)
        {
            Logs.e("E", e.getMessage());
        }
    }

    /**
     * Runs on its own thread and checks the connection only once. If it is offline at that moment,
     * no listener is added for the life of this screen. The listener callbacks only write log
     * lines. onDestroy destroys the manager if this thread created one.
     */
    private void chatStateRecognizer()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (xmppservice.IsConnected())
                {
                    mMessageEventManager = new MessageEventManager(xmppservice.connection);
                    mMessageEventManager.addMessageEventNotificationListener(new MessageEventNotificationListener()
                    {
                        @Override
                        public void offlineNotification(String from, String packetID)
                        {
                            Logs.e("a", "b");
                        }

                        @Override
                        public void displayedNotification(String from, String packetID)
                        {
                            Logs.e("c", "d");
                        }

                        @Override
                        public void deliveredNotification(String from, String packetID)
                        {
                            Logs.e("e", "f");
                        }

                        @Override
                        public void composingNotification(String from, String packetID)
                        {
                            Logs.e("Receiver:Compose state", from + " is started typing......" + "" + packetID);
                        }

                        @Override
                        public void cancelledNotification(String from, String packetID)
                        {
                            Logs.e("Receiver:Stop state", from + " is stopped typing......" + "" + packetID);
                        }
                    });
                }
            }
        }).start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Collapses an open attachment panel first, so it is closed whatever the picker returned.
        if (!hidden)
        {
            onAttachment();
        }
        switch (requestCode)
        {
            // For "image", each path in the static image_frag.selectedImages becomes its own IMAGE
            // message, in list order. The static list is then cleared so the next gallery visit
            // starts empty. Any other "DATA" value is treated as a single video taken from the
            // "video_path" extra.
            case 1111:
                if (resultCode == RESULT_OK)
                {
                    Bundle data2 = data.getExtras();
                    String result = data.getStringExtra("DATA");
                    Logs.e("data", result);
                    if (result.equals("image"))
                    {
                        for (int i = 0; i < image_frag.selectedImages.size(); i++)
                        {
                            String fpath = image_frag.selectedImages.get(i).path.toString();
                            JSONObject msg = new JSONObject();
                            try
                            {
                                JSONObject message = new JSONObject();
                                message.put("FileName", "");
                                message.put("LocalPath", fpath);
                                msg.put("message", message);
                                msg.put("type", "IMAGE");
                                msg.put("status", "0");
                                msg.put("date", new Date().getTime());
                                msg.put("mobileNo", userInfoPreferences.getCountryCode() + userInfoPreferences.GetUserName());
                                msg.put("module", "Alias");
                                msg.put("aliasId", userInfoPreferences.GetAliasID());
                                msg.put("hashTag", userInfoPreferences.GetAliasHashTag());
                                msg.put("aliasName", userInfoPreferences.GetAliasUsername());
                                msg.put("profile", userInfoPreferences.GetAliasProfilePic());
                                sendMediaMessage(msg.toString(), fpath);
                                Logs.e("fpath", fpath);
                            }
                            catch (Exception e)
                            {
                            }
                        }
                        image_frag.selectedImages.clear();
                    }
                    else
                    {
                        JSONObject msg = new JSONObject();
                        try
                        {
                            JSONObject message = new JSONObject();
                            message.put("FileName", "");
                            message.put("LocalPath", data2.getString("video_path"));
                            msg.put("message", message);
                            msg.put("type", "VIDEO");
                            msg.put("status", "0");
                            msg.put("date", new Date().getTime());
                            msg.put("mobileNo", userInfoPreferences.getCountryCode() + userInfoPreferences.GetUserName());
                            msg.put("module", "Alias");
                            msg.put("aliasId", userInfoPreferences.GetAliasID());
                            msg.put("hashTag", userInfoPreferences.GetAliasHashTag());
                            msg.put("aliasName", userInfoPreferences.GetAliasUsername());
                            msg.put("profile", userInfoPreferences.GetAliasProfilePic());
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data2.getString("video_path"), MediaStore.Images.Thumbnails.MINI_KIND);
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            String image = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
                            String image_str = convertFileToByteArray(new File(data2.getString("video_path")));
                            // The video reaches the database and the list through the attachment
                            // sender with the JSON body built above, holding its local path. The
                            // thumbnail and file encodings computed just before are not added to
                            // that body.
                            sendMediaMessageWithAttachment(msg.toString(), data2.getString("video_path"));
                            Logs.e("fpath", data2.getString("video_path"));
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
                break;

            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK)
                {
                    // Rebuilds the same fixed file path the camera intent wrote to. true is passed
                    // as isMediaColumn to the image saver.
                    mPhotoPath = Uri.fromFile(new File(PathUtils.getImageDir(), "CalbeNorAlias.jpeg"));
                    startUploadingImageFromUri(mPhotoPath, true);
                }
                break;
            case REQUEST_PICK_CONTACT:
                if (resultCode == RESULT_OK)
                {
                    // The picked contact is not sent yet. Its details go to EditContact as a
                    // "DATA" JSON string, and only the REQUEST_EDIT_CONTACT result sends the
                    // edited version through SendContactFile.
                    Uri contactUri = data.getData();
                    try
                    {
                        JSONObject contact = ContactUtil.getContactDetail(contactUri, getApplicationContext());
                        Intent intent = new Intent(AliasBroadcastChatWindow.this, EditContact.class);
                        Bundle b = new Bundle();
                        b.putString("DATA", contact.toString());
                        intent.putExtras(b);
                        startActivityForResult(intent, REQUEST_EDIT_CONTACT);
                    }
                    catch (Exception e)
                    {
                        Logs.e("x", "x", e);
                        e.getMessage();
                    }
                }
                break;
            case REQUEST_EDIT_CONTACT:
                if (resultCode == RESULT_OK)
                {
                    SendContactFile(data);
                }
                break;
            case REQUEST_AUDIO:
                // AUDIO
                if (resultCode == RESULT_OK)
                {
                    SendAudioFile(data);
                }
                break;
            case REQUEST_VIDEO:
                // VIDEO
                if (resultCode == RESULT_OK)
                {
                    startUploadingVideo(mVideoPath, false);
                }
                break;

            case REQUEST_LOCATION:
                // LOCATION
                if (resultCode == RESULT_OK)
                {
                    SendLocationFile(data);
                }
                break;
            case REQUEST_PICK_GALLERY:
                if (resultCode == RESULT_OK)
                {
                    // A gallery result asks for confirmation first. Only "Send" resolves the
                    // returned Uri and uploads it; "Cancel" just dismisses the dialog.
                    AlertDialog alert = (new android.app.AlertDialog.Builder(AliasBroadcastChatWindow.this)).setMessage("send to " + username).setCancelable(true).create();
                    alert.setButton2("Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    alert.setButton("Send", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Uri sourceUri = data.getData();
                            Logs.e("app", sourceUri.toString());
                            if (sourceUri != null)
                            {
                                startUploadingImageFromUri(sourceUri, true);
                            }
                            else
                            {
                                Logs.e("null", "null");
                            }
                        }
                    });
                    alert.show();
                }
                break;
            case REQUEST_AUDIO_RECORD:
                if (resultCode == RESULT_OK)
                {
                    SendAudioRecordFile(data);
                }
                break;
            case 11:
                // This branch checks only that data is present, not the result code, and reads the
                // path from "result_file_path".
                if (data != null)
                {
                    String filePath = data.getStringExtra("result_file_path");
                    Logs.e("filepath", filePath);
                    Uri uri = data.getData();
                    // file name without its folder and extension
                    int nameStart = filePath.lastIndexOf("/") + 1;
                    int extensionStart = filePath.lastIndexOf(".");
                    String result = extensionStart >= nameStart ? filePath.substring(nameStart, extensionStart) : filePath.substring(nameStart);
                    JSONObject msg = new JSONObject();
                    try
                    {
                        JSONObject message = new JSONObject();
                        message.put("FileName", result);
                        message.put("LocalPath", filePath);
                        msg.put("message", message);
                        msg.put("type", "FILE");
                        msg.put("status", "0");
                        msg.put("date", new Date().getTime());
                        msg.put("mobileNo", userInfoPreferences.getCountryCode() + userInfoPreferences.GetUserName());
                        msg.put("module", "Alias");
                        msg.put("aliasId", userInfoPreferences.GetAliasID());
                        msg.put("hashTag", userInfoPreferences.GetAliasHashTag());
                        msg.put("aliasName", userInfoPreferences.GetAliasUsername());
                        msg.put("profile", userInfoPreferences.GetAliasProfilePic());
                        sendMediaMessage(msg.toString(), result);
                        Logs.e("fpath", filePath);
                    }
                    catch (Exception e)
                    {
                    }
                }
                break;
        }
    }

    /**
     * Wraps LocationShare's "DATA" JSON as the message and sends it through the text path, so no
     * upload takes place. If "DATA" does not parse, msg stays empty and sendMessage still stores
     * an object holding only the ids it adds.
     */
    private void SendLocationFile(Intent data)
    {
        Bundle b = data.getExtras();
        String result = b.getString("DATA");
        JSONObject msg = new JSONObject();
        try
        {
            JSONObject message = new JSONObject(result);
            msg.put("message", message);
            msg.put("type", "LOCATION");
            msg.put("date", new Date().getTime());
            msg.put("module", "Alias");
            msg.put("aliasId", userInfoPreferences.GetAliasID());
            msg.put("hashTag", userInfoPreferences.GetAliasHashTag());
            msg.put("aliasName", userInfoPreferences.GetAliasUsername());
            msg.put("profile", userInfoPreferences.GetAliasProfilePic());
        }
        catch (Exception e)
        {
        }
        sendMessage(msg.toString());
    }

    /**
     * Reads the recorder's "AUDIO_OUTPUT" path and "AUDIO_DURATION" string from the result extras
     * and passes them on unchanged.
     */
    private void SendAudioRecordFile(Intent data)
    {
        Bundle b = data.getExtras();
        String path = b.getString("AUDIO_OUTPUT");
        String audio_duration = b.getString("AUDIO_DURATION");
        startUploadingAudio(path, audio_duration);
    }

    /**
     * Converts the content Uri returned by the audio picker into a file path. The duration is left
     * empty because the picker does not supply one.
     */
    private void SendAudioFile(Intent data)
    {
        String songPath = data.getData().toString();
        startUploadingAudio(ContactUtil.getPath(getApplicationContext(), Uri.parse(songPath)), "");
    }

    /**
     * Like SendLocationFile, but the body also carries "user_id" and "mobileNo" (country code
     * followed by the user name) next to the edited contact JSON.
     */
    private void SendContactFile(Intent data)
    {
        Bundle b = data.getExtras();
        String result = b.getString("DATA");
        JSONObject msg = new JSONObject();
        try
        {
            JSONObject message = new JSONObject(result);
            msg.put("message", message);
            msg.put("type", "CONTACT");
            msg.put("date", new Date().getTime());
            msg.put("user_id", userInfoPreferences.GetUserName());
            msg.put("mobileNo", userInfoPreferences.getCountryCode() + userInfoPreferences.GetUserName());
            msg.put("module", "Alias");
            msg.put("aliasId", userInfoPreferences.GetAliasID());
            msg.put("hashTag", userInfoPreferences.GetAliasHashTag());
            msg.put("aliasName", userInfoPreferences.GetAliasUsername());
            msg.put("profile", userInfoPreferences.GetAliasProfilePic());

        }
        catch (Exception e)
        {
        }
        sendMessage(msg.toString());
    }

    /**
     * Every audio message uses the file name "RECORDING", whether it was picked or recorded. The
     * local path and duration sit inside "message", and the body goes through the media path, so
     * it is stored with upload bookkeeping.
     */
    public void startUploadingAudio(String path, String audio_duration)
    {
        try
        {
            JSONObject message = new JSONObject();
            message.put("FileName", "RECORDING");
            message.put("Duration", audio_duration);
            message.put("LocalPath", path);
            JSONObject msg = new JSONObject();
            msg.put("message", message);
            msg.put("type", "AUDIO");
            msg.put("date", new Date().getTime());
            msg.put("module", "Alias");
            msg.put("aliasId", userInfoPreferences.GetAliasID());
            msg.put("hashTag", userInfoPreferences.GetAliasHashTag());
            msg.put("aliasName", userInfoPreferences.GetAliasUsername());
            msg.put("profile", userInfoPreferences.GetAliasProfilePic());
            sendMediaMessage(msg.toString(), path);
        }
        catch (Exception e)
        {
            Logs.e("e", "e", e);
        }

    }

    /**
     * Identical to startUploadingAudio except for the top-level "PTT" field, which holds the
     * string "true" rather than a boolean.
     */
    public void startUploadingAudioPushToTalk(String path, String audio_duration)
    {
        try
        {
            JSONObject message = new JSONObject();
            message.put("FileName", "RECORDING");
            message.put("Duration", audio_duration);
            message.put("LocalPath", path);
            JSONObject msg = new JSONObject();
            msg.put("message", message);
            msg.put("type", "AUDIO");
            msg.put("PTT", "true");
            msg.put("date", new Date().getTime());
            msg.put("module", "Alias");
            msg.put("aliasId", userInfoPreferences.GetAliasID());
            msg.put("hashTag", userInfoPreferences.GetAliasHashTag());
            msg.put("aliasName", userInfoPreferences.GetAliasUsername());
            msg.put("profile", userInfoPreferences.GetAliasProfilePic());
            sendMediaMessage(msg.toString(), path);

        }
        catch (Exception e)
        {
            Logs.e("e", "e", e);
        }

    }

    /**
     * With isMediaColumn true, the last path segment of the Uri must be a numeric MediaStore id,
     * or Integer.parseInt throws. Otherwise it queries the external video table and uses the last
     * row of that unsorted query for the thumbnail id and duration. If there are no rows, both
     * stay empty strings, and the cursor is closed on every path.
     */
    private void startUploadingVideo(Uri sourceUri, boolean isMediaColumn)
    {
        String thumbnailEncoded = "";
        String duration = "";
        if (isMediaColumn)
        {
            int sourceId = Integer.parseInt(sourceUri
                    .getLastPathSegment());
            thumbnailEncoded = BitmapUtil
                    .getVideoThumbnailEncodeString(sourceId,
                            getContentResolver());
            duration = BitmapUtil.getVideoDuration(sourceUri,
                    getContentResolver());
        }
        else
        {
            Uri uri = Uri
                    .parse("content://media/external/video/media");

            Cursor cursor = getContentResolver().query(uri, null, null, null,
                    null);
            try
            {

                if (cursor != null && cursor.moveToFirst())
                {
                    if (cursor.moveToLast())
                    {
                        final int columnIndex = cursor
                                .getColumnIndex(MediaStore.Video.Thumbnails._ID);
                        int sourceId_temp = cursor.getInt(columnIndex);
                        final int columnDurationIndex = cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                        duration = cursor.getString(columnDurationIndex);
                        thumbnailEncoded = BitmapUtil
                                .getVideoThumbnailEncodeString(sourceId_temp,
                                        getContentResolver());
                    }
                }
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }

        }
        String filePath = ContactUtil.getPath(getApplicationContext(), sourceUri);
        doUploadVideoFile(thumbnailEncoded, duration, filePath);
    }

    /**
     * Copies the video through BitmapUtil.saveUploadVideo and gives up silently if that throws.
     * The file name is the text after the last "/": "/x/y/clip.mp4" gives "clip.mp4", and a path
     * without a slash is used whole. The body holds the thumbnail, size in bytes, duration and
     * local path, and is sent through sendMessage rather than the media path.
     */
    private void doUploadVideoFile(String thumbnailEncoded, String duration,
                                   String filePath)
    {
        String savedVideoName = "";
        try
        {
            savedVideoName = BitmapUtil
                    .saveUploadVideo(getApplicationContext(), filePath);
        }
        catch (Exception e)
        {
            return;
        }

        File f = new File(savedVideoName);
        long file_size = f.length();
        int index = savedVideoName.lastIndexOf("/");
        String fileName = savedVideoName.substring(index + 1);

        JSONObject msg = new JSONObject();
        try
        {
            JSONObject message = new JSONObject();
            message.put("FileName", fileName);
            message.put("PhotoData", thumbnailEncoded);
            message.put("FileSize", file_size);
            message.put("Duration", duration);
            message.put("LocalPath", savedVideoName);
            msg.put("message", message);
            msg.put("type", "VIDEO");
            msg.put("date", new Date().getTime());
            msg.put("mobileNo", userInfoPreferences.getCountryCode() + userInfoPreferences.GetUserName());
            msg.put("module", "Alias");
            msg.put("aliasId", userInfoPreferences.GetAliasID());
            msg.put("hashTag", userInfoPreferences.GetAliasHashTag());
            msg.put("aliasName", userInfoPreferences.GetAliasUsername());
            msg.put("profile", userInfoPreferences.GetAliasProfilePic());
            sendMessage(msg.toString());
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Resolves the Uri to a path, then hands the isMediaColumn flag on to the image saver
     * unchanged.
     */
    private void startUploadingImageFromUri(Uri sourceUri, boolean isMediaColumn)
    {
        String filePath = ContactUtil.getPath(getApplicationContext(), sourceUri);
        doUploadImage(filePath, isMediaColumn);
    }

    /**
     * BitmapUtil.saveUploadImage produces the file that is actually sent, and its path becomes
     * LocalPath. FileName is left empty for images.
     */
    private void doUploadImage(String filePath, boolean isMediaColumn)
    {
        String savedImageName = BitmapUtil.saveUploadImage(getApplicationContext(), filePath, isMediaColumn);
        JSONObject msg = new JSONObject();
        try
        {
            JSONObject message = new JSONObject();
            message.put("FileName", "");
            message.put("LocalPath", savedImageName);
            msg.put("message", message);
            msg.put("type", "IMAGE");
            msg.put("status", "0");
            msg.put("date", new Date().getTime());
            msg.put("mobileNo", userInfoPreferences.getCountryCode() + userInfoPreferences.GetUserName());
            msg.put("module", "Alias");
            msg.put("aliasId", userInfoPreferences.GetAliasID());
            msg.put("hashTag", userInfoPreferences.GetAliasHashTag());
            msg.put("aliasName", userInfoPreferences.GetAliasUsername());
            msg.put("profile", userInfoPreferences.GetAliasProfilePic());
            sendMediaMessage(msg.toString(), savedImageName);
            Logs.e("fpath", savedImageName);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reads the whole file into memory in 11264-byte chunks and returns it Base64-encoded on one
     * line (NO_WRAP). For example, a 25000-byte file is read as 11264, 11264 and 2472 bytes.
     * listFiles is only logged; for a regular file it returns null.
     */
    public static String convertFileToByteArray(File f)
    {
        byte[] byteArray = null;
        File[] list = f.listFiles();
        Logs.d("listFiles", "::" + list);

        InputStream inputStream = null;
        try
        {
            inputStream = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024 * 11];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(b)) != -1)
            {
                bos.write(b, 0, bytesRead);
            }
            byteArray = bos.toByteArray();
            Logs.e("Byte array", ">" + byteArray);
        }
        catch (IOException e)
        {
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        String encodedFile = Base64.encodeToString(byteArray, Base64.NO_WRAP);

        return encodedFile;

    }

    /**
     * GZIP-compresses the string's bytes in the platform default charset. The output buffer starts
     * at the string's length, and any failure is logged and returns an empty array.
     */
    public static byte[] compress(String str)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());
        byte[] result = new byte[0];
        try
        {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes());
            gzip.close();
            result = out.toByteArray();
            out.close();
        }
        catch (Exception e)
        {
            Logs.e("e", "e", e);
        }
        return result;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
    }

    @Override
    public void stateChanged(Chat chat, ChatState state)
    {
        if (ChatState.composing.equals(state))
        {
            Logs.e("Chat State", chat.getParticipant() + " is typing..");
        }
        else if (ChatState.gone.equals(state))
        {
            Logs.e("Chat State", chat.getParticipant() + " has left the conversation.");
        }
        else
        {
            Logs.e("Chat State", chat.getParticipant() + ": " + state.name());
        }
    }

    /**
     * Queries the XMPP last-activity value for the list id plus the server domain. That value is
     * treated as seconds and subtracted from now. Example: a value of 7200 at 15:30 gives 13:30 on
     * the same day, which shows as "Today" and "01:30 PM".
     */
    class LastSeen extends AsyncTask<Void, Void, Void>
    {
        private long lastactivity = -1;
        private Object DateToStr;
        private SimpleDateFormat format;
        private SimpleDateFormat format1;
        private String DateToStr1;
        private String id;

        @Override
        protected Void doInBackground(Void... params)
        {

            try
            {
                if (xmppservice.connection != null && xmppservice.connection.isConnected())
                {
                    LastActivity lat = LastActivityManager.getLastActivity(xmppservice.connection, data.getString("username") + Constants.XMPPServerDomain);
                    Logs.e("last", lat.lastActivity + "");
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    Calendar cal1 = Calendar.getInstance();
                    lastactivity = lat.lastActivity;
                    Calendar calendar = Calendar.getInstance();
                    Logs.e("fff", calendar.getTime() + " " + calendar.get(Calendar.SECOND));
                    int value = (int) lastactivity;
                    calendar.add(Calendar.SECOND, -value);
                    Logs.e("aaa", calendar.getTime() + " ");
                    Date date = calendar.getTime();
                    format = new SimpleDateFormat("dd-M-yyyy ");
                    DateToStr = format.format(date);
                    format1 = new SimpleDateFormat("hh:mm a");
                    DateToStr = format.format(date);
                    DateToStr1 = format1.format(date);
                    // The Yesterday test compares against a calendar moved back one day, and the
                    // Today test against the current day. A date matches at most one of them; any
                    // other date keeps its "dd-M-yyyy " text.
                    if (calendar.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR))
                    {
                        DateToStr = "Yesterday";
                    }
                    if (calendar.get(Calendar.YEAR) == cal1.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == cal1.get(Calendar.DAY_OF_YEAR))
                    {
                        DateToStr = "Today";
                    }
                }
            }
            catch (XMPPException e)
            {
                Logs.e("e", "e", e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // 0 shows "Online". -1 is the starting value, left unchanged when there is no
            // connection, and it clears the text. Any other value shows the day text and the time
            // text.
            if (lastactivity == 0)
            {
                lastseen.setText("Online");
            }
            else if (lastactivity == -1)
            {
                lastseen.setText("");
            }
            else
            {
                lastseen.setText("Last Seen " + " " + DateToStr + " At " + DateToStr1);
            }
            super.onPostExecute(result);

        }
    }

    /**
     * Every update is moved to the UI thread because it changes Chats and the adapter. Bundles are
     * checked in a fixed order: "downloadAction" first, then "uploadAction", then a plain status
     * update that needs both "action" and "msgType". Any exception is logged, so one bad broadcast
     * does not stop the screen.
     */
    BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            final Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            if (bundle.containsKey("downloadAction"))
                            {
                                downloadAction(bundle);
                            }
                            else if (bundle.containsKey("uploadAction"))
                            {
                                uploadAction(bundle);
                            }
                            else
                            {
                                if (bundle.containsKey("action") && bundle.containsKey("msgType"))
                                {
                                    // "msgType" is matched as a message id, which works because
                                    // sendMessage writes the packet id into both "msg_id" and
                                    // "msgType". A status for a message not on this screen gives
                                    // -1 and is ignored.
                                    int i = findIndex(bundle.getString("msgType"));

                                    Logs.d("yu", i + "::" + bundle.getString("msgStatus"));
                                    if (i != -1)
                                    {
                                        if (bundle.containsKey("message"))
                                        {
                                            Chats.get(i).setMessage(bundle.getString("message"));
                                        }
                                        Chats.get(i).setMsg_status(bundle.getString("msgStatus"));
                                        chatAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            Logs.e("ui", "e", e);
                        }
                    }
                });
            }
        }
    };

    /**
     * A "msg_status" of "2" only resets the row's download value to 0 and leaves its status as it
     * is. Any other value stores that status and sets download to -1. In both cases the row's body
     * is replaced with the bundle's "message". A missing "msg_status" throws, and the receiver's
     * catch absorbs it.
     */
    private void downloadAction(Bundle bundle)
    {
        int i = findIndex(bundle.getString("msg_id"));
        Logs.e("yu", "" + i);
        if (i != -1)
        {
            if (bundle.getString("msg_status").equalsIgnoreCase("2"))
            {
                Chats.get(i).setDownload(0);
            }
            else
            {
                Chats.get(i).setMsg_status(bundle.getString("msg_status"));
                Chats.get(i).setDownload(-1);
            }
            Chats.get(i).setMessage(bundle.getString("message"));
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the reported status and sets the row's upload value to -1, for the row whose id
     * matches "msg_id". Unknown ids are ignored.
     */
    private void uploadAction(Bundle bundle)
    {
        int i = findIndex(bundle.getString("msg_id"));
        Logs.d("uploadAction", i + "::" + bundle.getString("msg_status"));
        if (i != -1)
        {
            Chats.get(i).setMsg_status(bundle.getString("msg_status"));
            Chats.get(i).setUpload(-1);
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void processMessage(Chat chat, Message message)
    {
    }

    @Override
    protected void onDestroy()
    {
        Logs.e("destroy", "destroy");
        if (mMessageEventManager != null)
        {
            mMessageEventManager.destroy();
        }
        // Resets the shared static id so it no longer names this list once this instance is gone.
        username = "";
        super.onDestroy();
    }

    /**
     * Linear scan that keeps going after a match, so with duplicate ids it returns the last one.
     * For example, ids [a, b, a] and "a" give 2. It returns -1 when nothing matches or the list is
     * empty, and each stored message id must be non-null for equals to be called on it.
     */
    public int findIndex(String msg_id)
    {
        int index = -1;
        for (int i = 0; i < Chats.size(); i++)
        {
            if (Chats.get(i).getMessageid().equals(msg_id))
            {
                index = i;
            }
        }
        return index;
    }

    /**
     * The database row supplies the notification id (its upload value) to cancel. Then status "5"
     * and upload -1 are written to both the database and the in-memory row. index must name the
     * same row in the adapter and in Chats.
     */
    public void stopUploadVolley(String packetID, int index)
    {

        Chats m = db.getSingleBroadcastMessages(packetID);
        if (m != null)
            AliasUploadFileAsyncTask.deleteNotification(AliasBroadcastChatWindow.this, m.getUpload());
        Chats chats = (Chats) chatAdapter.getItem(index);
        db.UpdateStatusDelivery(Constants.BROADCASTCHATS, "5", packetID + "", "", chats.getUsername());
        db.UpdateChatUploadStatus(Constants.BROADCASTCHATS, -1, packetID);
        Chats.get(index).setMsg_status("5");
        Chats.get(index).setUpload(-1);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * The download counterpart of stopUploadVolley. It cancels the notification keyed by the row's
     * download value and writes status "5" and download -1.
     */
    public void stopDownLoadVolley(String m_packt, int index)
    {
        Chats m = db.getSingleBroadcastMessages(m_packt);
        if (m != null)
            AliasDownLoadFileAsyncTask.deleteNotification(AliasBroadcastChatWindow.this, m.getDownload());
        Chats chats = (Chats) chatAdapter.getItem(index);
        db.UpdateStatusDelivery(Constants.BROADCASTCHATS, "5", m_packt + "", "", chats.getUsername());
        db.UpdateChatDownloadStatus(Constants.BROADCASTCHATS, -1, m_packt);
        Chats.get(index).setMsg_status("5");
        Chats.get(index).setDownload(-1);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Maps the stored font-size choice, matched without regard to case, to a dimension in pixels,
     * since getDimension scales for the screen density. Any unknown value falls back to the small
     * size, so the starting 10 is always overwritten.
     */
    public static float ChatTextSize(Context context)
    {
        float messageSize = 10;
        AliasNotificationsPreferences msgPref = new AliasNotificationsPreferences(context);
        String size = msgPref.GetFontSize();
        if (size.equalsIgnoreCase("Small"))
        {
            messageSize = context.getResources().getDimension(R.dimen.chat_text_size_small);
        }
        else if (size.equalsIgnoreCase("Medium"))
        {
            messageSize = context.getResources().getDimension(R.dimen.chat_text_size_medium);
        }
        else if (size.equalsIgnoreCase("Large"))
        {
            messageSize = context.getResources().getDimension(R.dimen.chat_text_size_large);
        }
        else
            messageSize = context.getResources().getDimension(R.dimen.chat_text_size_small);

        return messageSize;
    }

    /**
     * Same mapping as ChatTextSize for emoji sizes. The pixel value is cut to an int by the cast,
     * so 23.9 becomes 23.
     */
    public static int ChatEmojiTextSize(Context context)
    {
        int messageSize = 10;
        AliasNotificationsPreferences msgPref = new AliasNotificationsPreferences(context);
        String size = msgPref.GetFontSize();
        if (size.equalsIgnoreCase("Small"))
        {
            messageSize = (int) context.getResources().getDimension(R.dimen.chat_emoji_size_small);
        }
        else if (size.equalsIgnoreCase("Medium"))
        {
            messageSize = (int) context.getResources().getDimension(R.dimen.chat_emoji_size_medium);
        }
        else if (size.equalsIgnoreCase("Large"))
        {
            messageSize = (int) context.getResources().getDimension(R.dimen.chat_emoji_size_large);
        }
        else
            messageSize = (int) context.getResources().getDimension(R.dimen.chat_emoji_size_small);

        return messageSize;
    }

    /**
     * Same mapping as ChatTextSize, for the size of the message time text.
     */
    public static float ChatTimeSize(Context context)
    {
        float messageSize = 10;
        AliasNotificationsPreferences msgPref = new AliasNotificationsPreferences(context);
        String size = msgPref.GetFontSize();
        if (size.equalsIgnoreCase("Small"))
        {
            messageSize = context.getResources().getDimension(R.dimen.chat_time_size_small);
        }
        else if (size.equalsIgnoreCase("Medium"))
        {
            messageSize = context.getResources().getDimension(R.dimen.chat_time_size_medium);
        }
        else if (size.equalsIgnoreCase("Large"))
        {
            messageSize = context.getResources().getDimension(R.dimen.chat_time_size_large);
        }
        else
            messageSize = context.getResources().getDimension(R.dimen.chat_time_size_small);
        return messageSize;
    }

    /**
     * Returns 3 for Wi-Fi, 2 for mobile data with the roaming setting on, 1 for mobile data
     * without it, and 0 for neither. Wi-Fi is tested first, so a device on both reports 3.
     * "Connecting" already counts as connected here.
     */
    public static int CheckConnectionValue(Context c)
    {
        int status = 0;
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi != null && wifi.isConnectedOrConnecting())
        {
            status = 3;
        }
        else if (mobile != null && mobile.isConnectedOrConnecting())
        {
            if (IsDataRoamingEnabled(c))
            {
                status = 2;
            }
            else
                status = 1;
        }
        return status;
    }

    /**
     * Reads the user's data-roaming setting, not whether the device is roaming right now. The
     * setting lives in Settings.System before API 17 and in Settings.Global from then on. A
     * missing value counts as 0 and any exception as off.
     */
    public static boolean IsDataRoamingEnabled(Context c)
    {
        try
        {
            if (Build.VERSION.SDK_INT < 17)
                return Settings.System.getInt(c.getContentResolver(), Settings.System.DATA_ROAMING, 0) == 1;
            else
                return Settings.Global.getInt(c.getContentResolver(), Settings.Global.DATA_ROAMING, 0) == 1;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Registers parsers for IQ and extension elements, keyed by element name and namespace, so
     * Smack can turn matching incoming XML into typed packets. It must run before such packets are
     * parsed. The Time and Version classes are loaded by name, so if either is missing only that
     * registration is skipped: Time logs a warning and Version is ignored.
     */
    public static void configure(ProviderManager pm)
    {

        // Private Data Storage
        pm.addIQProvider("query", "jabber:iq:private", new PrivateDataManager.PrivateDataIQProvider());

        // Time
        try
        {
            pm.addIQProvider("query", "jabber:iq:time", Class.forName("org.jivesoftware.smackx.packet.Time"));
        }
        catch (ClassNotFoundException e)
        {
            Logs.w("TestClient", "Can't load class for org.jivesoftware.smackx.packet.Time");
        }

        // Roster Exchange
        pm.addExtensionProvider("x", "jabber:x:roster", new RosterExchangeProvider());

        // Message Events
        pm.addExtensionProvider("x", "jabber:x:event", new MessageEventProvider());

        // Chat State
        pm.addExtensionProvider("active", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());

        pm.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());

        pm.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());

        pm.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());

        pm.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());

        // XHTML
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

        // Version
        try
        {
            pm.addIQProvider("query", "jabber:iq:version", Class.forName("org.jivesoftware.smackx.packet.Version"));
        }
        catch (ClassNotFoundException e)
        {
        }

        // VCard
        pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());

        // Offline Message Requests
        pm.addIQProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());
        // Offline Message Indicator
        pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());

        // Last Activity
        pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());

        // User Search
        pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());

        // SharedGroupsInfo
        pm.addIQProvider("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup", new SharedGroupsInfo.Provider());

        // Extended Stanza Addressing
        pm.addExtensionProvider("addresses", "http://jabber.org/protocol/address", new MultipleAddressesProvider());

		/*
         *  FileTransfer
		 */
        pm.addIQProvider("si", "http://jabber.org/protocol/si", new StreamInitiationProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams", new BytestreamsProvider());

        //  Privacy
        pm.addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());
        // Ad-hoc commands register the command element as an IQ plus each error condition as its
        // own extension in the same namespace.
        pm.addIQProvider("command", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider());
        pm.addExtensionProvider("malformed-action", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.MalformedActionError());
        pm.addExtensionProvider("bad-locale", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.BadLocaleError());
        pm.addExtensionProvider("bad-payload", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.BadPayloadError());
        pm.addExtensionProvider("bad-sessionid", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.BadSessionIDError());
        pm.addExtensionProvider("session-expired", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.SessionExpiredError());
    }
}
