package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import alias.code.AliasHomeActivity;
import alias.code.Alias_Profile;
import alias.code.activity.AliasChatWindow;
import alias.code.model.around_users;
import alias.code.activity.AliasGroupChatWindow;
import alias.code.preferences.AliasNotificationsPreferences;
import backup.ExportDBTask;
import contactManager.ContactManager;
import contactManager.MyContact;
import flasher.code.ChatActivity;
import flasher.code.Flasher;
import interfaces.IGroupProfile;
import model.Calls;
import model.Chats;
import model.Contacts;
import model.GroupMembers;
import model.RecentChats;
import net.calbenor.ChatWindow;
import net.calbenor.GroupChatWindow;
import net.calbenor.HomeActivity;
import net.calbenor.HomeCallNotification;
import net.calbenor.R;
import normalmode.code.backgroundtasks.AliasOfflineGroupMessages;
import normalmode.code.backgroundtasks.OfflineGroupMessages;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;
import preferences.UserInfoPreferences;
import service.GPSTracker;
import service.PanicService;
import sql.AliasDB;
import sql.DB;
import sql.FlasherDB;

/**
 * Static helpers shared by every part of the app: reading replies, contact names, notifications,
 * dispatch of received messages, group actions, chat formatting and map markers.
 */
public class CommonMethods {

    /**
     * Below this distance (km) a contact counts as arrived at an alert's place.
     */
    public static double MinMumDistance = 0.5;

    public static final int CALL_NOTIFICATION_ID = 10;
    private static final int PERMISSION_NOTIFICATION_ID = 11;
    private static final int FLASHER_NOTIFICATION_ID = 12;

    // ---- Replies and values ----

    /**
     * Every backend body is Base64 of its UTF-8 text; this gives the text back ("" if it is not
     * Base64).
     */
    public static String Decrypt(String response) {
        try {
            return new String(Base64.decode(response, Base64.DEFAULT), "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            Logs.e("Decrypt", "not base64", e);
            return "";
        }
    }

    public static String ConvertParseString(JSONObject jsonObject, String key) {
        return jsonObject.isNull(key) ? "" : jsonObject.optString(key, "");
    }

    public static int ConvertParseInteger(JSONObject jsonObject, String key) {
        return jsonObject.optInt(key, 0);
    }

    public static int ConvertParseIntegerDefaultOne(JSONObject jsonObject, String key) {
        return jsonObject.optInt(key, 1);
    }

    public static long ConvertParsLong(JSONObject jsonObject, String key) {
        return jsonObject.optLong(key, 0);
    }

    public static double ConvertParsDouble(JSONObject jsonObject, String key) {
        return jsonObject.optDouble(key, 0);
    }

    public static double ConvertStringDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The "date" of a new message: epoch milliseconds.
     */
    public static long GetTimeStamp() {
        return System.currentTimeMillis();
    }

    public static String randomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    public static String ConvertIntoTwoDigit(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    // ---- Contacts and blocking ----

    /**
     * The phone book's name for a number, or null when the number is not in the phone book.
     */
    private static String PhoneBookName(Context context, String number, boolean id) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(id ? 0 : 1);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Logs.e("PhoneBook", "lookup", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The phone book's name for the user, else the user (number) itself.
     */
    public static String contactExists(String number, Context context) {
        String name = PhoneBookName(context, number, false);
        return TextUtils.isEmpty(name) ? (number == null ? "" : number) : name;
    }

    /**
     * The alias name stored for the user in the alias database, else the user itself.
     */
    public static String contactExistsAlias(String user, Context context) {
        Contacts contacts = AliasDB.getInstance(context).getSingleData(user);
        if (contacts != null && !TextUtils.isEmpty(contacts.getAliasName())) {
            return contacts.getAliasName();
        }
        return user == null ? "" : user;
    }

    public static boolean ContactsNumberExits(String number, Context context) {
        return PhoneBookName(context, number, false) != null;
    }

    public static boolean UserIsBlock(Context context, String user) {
        return DB.getInstance(context).IsBlockedUserName(user);
    }

    public static boolean AliasUserIsBlock(Context context, String user) {
        return AliasDB.getInstance(context).IsBlockedUserName(user);
    }

    /**
     * Every phone number of the phone book as its last 10 digits, comma separated (the contact
     * sync sends this as "type").
     */
    public static String GetContactListPhoneNo(Context context) {
        StringBuilder numbers = new StringBuilder();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(0) == null ? "" : cursor.getString(0).replaceAll("[^0-9]", "");
                    if (number.length() > 10) {
                        number = number.substring(number.length() - 10);
                    }
                    if (number.length() > 0) {
                        numbers.append(numbers.length() > 0 ? "," : "").append(number);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return numbers.toString();
    }

    /**
     * Adds the app's message and call rows to the phone-book contact of this user.
     */
    public static void PerformWriteContactsToPhoneBookInternal(Context context, String username, String countryCode) {
        String id = PhoneBookName(context, username, true);
        if (id != null) {
            ContactManager.addContact(context, new MyContact(id, contactExists(username, context), username, countryCode));
        }
    }

    /**
     * The user (number, DATA1) of the app's data row a contacts-app intent points at, or null.
     */
    public static String GetUserInformation(Intent intent, Context context) {
        if (intent.getData() == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(intent.getData(), new String[]{ContactsContract.Data.DATA1}, null, null, null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // ---- Device, versions, services ----

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 0 none, 1 mobile, 2 roaming, 3 Wi-Fi.
     */
    private static int ConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 3 : info.isRoaming() ? 2 : 1;
    }

    /**
     * The version of the app's databases.
     */
    public static int getVersion(Context context) {
        return 65;
    }

    public static String getVersionApp(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean checkColumnExist(SQLiteDatabase db, String table, String column) {
        Cursor cursor = db.rawQuery("select * from " + table + " limit 0", null);
        try {
            return cursor.getColumnIndex(column) != -1;
        } finally {
            cursor.close();
        }
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the chat connection when it is down and the location service when it is not running.
     */
    public static void StartServiceMethod(Context context) {
        if (!xmppservice.IsConnected()) {
            context.startService(new Intent(context, xmppservice.class));
        }
        if (!isMyServiceRunning(context, GPSTracker.class)) {
            ContextCompat.startForegroundService(context, new Intent(context, GPSTracker.class));
        }
    }

    /**
     * Sends the new push token with the user's profile; stores it once the backend took it.
     */
    public static void SendPushToTokenService(Context context, final UserInfoPreferences userInfoPreferences, final String token) {
        StringRequest request = new StringRequest(Request.Method.POST, Webservices.Profile_Update_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (ConvertParseIntegerDefaultOne(new JSONObject(Decrypt(response)), "status") != 0) {
                        userInfoPreferences.SetPushToken(token);
                    }
                } catch (JSONException e) {
                    Logs.e("PushToken", "reply", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.e("PushToken", "error", error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", userInfoPreferences.GetUserName());
                params.put("token", token);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        CustomVolleyRequestQueue.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Removes the account from this device: every table, every preference file, the chat
     * connection.
     */
    public static void DeleteAccount(Context context) {
        DB.getInstance(context).deleteAllAccount();
        AliasDB.getInstance(context).deleteAllAccount();
        FlasherDB.getInstance(context).deleteAllAccount();
        new UserInfoPreferences(context).Clear();
        new NotificationsPreferences(context).Clear();
        new AliasNotificationsPreferences(context).Clear();
        context.getSharedPreferences("share", Context.MODE_PRIVATE).edit().clear().commit();
        NotificationManagerCompat.from(context).cancelAll();
        if (xmppservice.IsConnected()) {
            xmppservice.connection.disconnect();
        }
        context.stopService(new Intent(context, xmppservice.class));
    }

    public static void ExportDB(Context context) {
        new ExportDBTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // ---- Screens and intents ----

    public static void showSnackBarMessage(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    private static void LoadImage(String url, Context context, ImageView imageView, int placeholder) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
            return;
        }
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void SetProfileImage(String url, Context context, ImageView imageView) {
        LoadImage(url, context, imageView, R.drawable.profile);
    }

    public static void SetGroupProfileImage1(String url, Context context, ImageView imageView) {
        LoadImage(url, context, imageView, R.drawable.img);
    }

    public static void SetProfileImageAlias(String url, Context context, ImageView imageView) {
        LoadImage(url, context, imageView, R.drawable.profile);
    }

    public static void SetProfileImageFlasher(String url, Context context, ImageView imageView) {
        LoadImage(url, context, imageView, R.drawable.profile);
    }

    public static void SetAliasGroupProfileImage(String url, Context context, ImageView imageView) {
        LoadImage(url, context, imageView, R.drawable.img);
    }

    public static void SetAliasGroupProfileImage1(String url, Context context, ImageView imageView) {
        LoadImage(url, context, imageView, R.drawable.img);
    }

    private static void Bubble(View view, Context context, int color) {
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(color);
        bubble.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()));
        view.setBackground(bubble);
    }

    public static void SenderChatTextBG(View view, Context context) {
        Bubble(view, context, Color.parseColor("#DCF8C6"));
    }

    public static void ReceiverChatTextBG(View view, Context context) {
        Bubble(view, context, Color.WHITE);
    }

    public static void SenderChatTextBGAlias(View view, Context context) {
        Bubble(view, context, Color.parseColor("#E1D5F5"));
    }

    public static void SenderChatTextBGFlasher(View view, Context context) {
        Bubble(view, context, Color.parseColor("#FFE0B2"));
    }

    /**
     * Registers a receiver for the app's own broadcasts ("xmpp", "xmppAlias" and the like) so that
     * other apps can't send to it: not exported from Android 13 on, and before that guarded by a
     * signature permission that only this app holds.
     */
    public static void RegisterReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }

    /**
     * An audio row's player, and its seek-bar polling, end when the row leaves the list or, at the
     * latest, when its screen is destroyed.
     */
    public static void ReleaseOnDetach(View row, final MediaPlayer player, final Handler handler, final Runnable poll) {
        final Lifecycle lifecycle = row.getContext() instanceof LifecycleOwner ? ((LifecycleOwner) row.getContext()).getLifecycle() : null;
        final GenericLifecycleObserver atDestroy = new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    handler.removeCallbacks(poll);
                    player.release();
                }
            }
        };
        if (lifecycle != null)
            lifecycle.addObserver(atDestroy);
        row.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(poll);
                player.release();
                if (lifecycle != null)
                    lifecycle.removeObserver(atDestroy);
            }
        });
    }

    public static void SetLinkText(TextView textView) {
        Linkify.addLinks(textView, Linkify.ALL);
    }

    /**
     * The picture of a file scaled down to at most about 1024 px a side, or null.
     */
    public static Bitmap DecodeFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int scale = 1;
        while (options.outWidth / scale > 1024 || options.outHeight / scale > 1024) {
            scale *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * The picture of a file sampled down by powers of two while it still covers the screen. The
     * sides are compared short to short and long to long, so a landscape photo is also scaled
     * down for a portrait screen.
     */
    public static Bitmap DecodeFileForScreen(File file, DisplayMetrics metrics) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        int reqShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        int reqLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        opts.inSampleSize = 1;
        while (Math.min(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= reqShort
                && Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= reqLong) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
    }

    /**
     * Opens a local file with whatever app shows its type.
     */
    public static void OpenFileWappter(Context context, String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app found to open this file", Toast.LENGTH_LONG).show();
        }
    }

    public static void ActionCall(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void WatchYoutubeVideo(Activity activity, String id) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + id)));
        }
    }

    public static void EmailChat(Context context, String body, String name) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "CalbeNor chat with " + name);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, "Email chat"));
    }

    /**
     * The extras the chat windows and the profile screens read.
     */
    public static void SetNormalChatBundle(Intent intent, String username, String status, String profile, String hashTag, int verify) {
        intent.putExtra("username", username);
        intent.putExtra("status", status);
        intent.putExtra("profile", profile);
        intent.putExtra("hashTag", hashTag);
        intent.putExtra("verify", verify);
    }

    /**
     * The extras the alias chat window and profile screens read.
     */
    public static void SetAliasChatBundle(Intent intent, String username, String status, String profile, String aliasName, String aliasId, String hashTag, int verify) {
        SetNormalChatBundle(intent, username, status, profile, hashTag, verify);
        intent.putExtra("aliasName", aliasName);
        intent.putExtra("aliasId", aliasId);
    }

    public static void SetAliasChatBundle(Intent intent, String username, String status, String profile, String aliasName, String aliasId, String hashTag, String age, String sex, int verify) {
        SetAliasChatBundle(intent, username, status, profile, aliasName, aliasId, hashTag, verify);
        intent.putExtra("age", age);
        intent.putExtra("sex", sex);
    }

    public static void SetAliasChatBundle(Intent intent, Contacts contacts) {
        SetAliasChatBundle(intent, contacts.getUsername(), contacts.getStatus(), contacts.getImage_url(), contacts.getAliasName(), contacts.getAliasId(), contacts.getHashTag(), contacts.getVerify());
    }

    public static void SetAliasChatBundle(Intent intent, RecentChats chats) {
        SetAliasChatBundle(intent, chats.getUsername(), chats.getStatus(), chats.getPic_url(), chats.getAliasName(), chats.getAliasId(), chats.getHashTag(), chats.getVerify());
    }

    /**
     * Extras of the snapshot and tracking map: a track (trackingdata) when there is no snapshot
     * data, else the snapshot list (data).
     */
    public static void TrackingSnapShotAdapter(Intent intent, long id, String username, String startDate, String endDate, String trackingData, String data, boolean type) {
        intent.putExtra("id", id);
        intent.putExtra("UserName", username);
        intent.putExtra("StartDate", startDate);
        intent.putExtra("EndDate", endDate);
        intent.putExtra("data", data);
        intent.putExtra("type", type);
        if (TextUtils.isEmpty(data)) {
            intent.putExtra("trackingdata", trackingData);
        }
    }

    // ---- Modes ----

    /**
     * Asks for the location settings the maps need; when they are on, the activity gets
     * RESULT_OK for requestCode at once, else the settings dialog answers it.
     */
    public static void DirectOpenGPSMethod(final Activity activity, GoogleApiClient googleApiClient, final int requestCode) {
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
                .setAlwaysShow(true).build();
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, request).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                Status status = result.getStatus();
                if (status.getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
                    if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).onActivityResult(requestCode, Activity.RESULT_OK, null);
                    } else if (activity instanceof Flasher) {
                        ((Flasher) activity).onActivityResult(requestCode, Activity.RESULT_OK, null);
                    } else if (activity instanceof AliasHomeActivity) {
                        ((AliasHomeActivity) activity).onActivityResult(requestCode, Activity.RESULT_OK, null);
                    }
                } else if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        status.startResolutionForResult(activity, requestCode);
                    } catch (IntentSender.SendIntentException e) {
                        Logs.e("GPS", "resolution", e);
                    }
                }
            }
        });
    }

    /**
     * Alias mode: its home once the alias profile is set up, else the alias profile form.
     */
    public static void AliasHomeMethods(Activity activity) {
        UserInfoPreferences userInfoPreferences = new UserInfoPreferences(activity);
        activity.startActivity(new Intent(activity, userInfoPreferences.GetAST() ? AliasHomeActivity.class : Alias_Profile.class));
    }

    public static void FlasherHomeMethods(Activity activity) {
        activity.startActivity(new Intent(activity, Flasher.class));
    }

    public static void get_alias(Activity activity) {
        AliasHomeMethods(activity);
    }

    public static void get_flash(Activity activity) {
        FlasherHomeMethods(activity);
    }

    public static void NormalHomeMethods(Activity activity) {
        activity.startActivity(new Intent(activity, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }

    public static void AliasEditProfileMethod(Activity activity) {
        activity.startActivity(new Intent(activity, alias.code.EditProfile.class));
    }

    // ---- Notifications ----

    public static NotificationCompat.Builder CreateNotificationBuilder(Context context) {
        return new NotificationCompat.Builder(context, Constants.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setAutoCancel(true);
    }

    public static NotificationCompat.Builder CreateNotificationBuilderAlias(Context context) {
        return CreateNotificationBuilder(context).setContentTitle(context.getString(R.string.app_name) + " Alias");
    }

    public static void NotificationChannelService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(Constants.CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public static Uri MessageDefaultValue(Context context) {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    public static Uri CallDefaultValue(Context context) {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * The alert sound: the chosen chat tone, else the default notification sound.
     */
    public static Uri DynamicAlertDefaultValue(Context context) {
        String tone = new NotificationsPreferences(context).GetNotificationToneChat();
        return TextUtils.isEmpty(tone) ? MessageDefaultValue(context) : Uri.parse(tone);
    }

    public static Uri DynamicAlertDefaultValueAlias(Context context) {
        String tone = new AliasNotificationsPreferences(context).GetNotificationToneChat();
        return TextUtils.isEmpty(tone) ? MessageDefaultValue(context) : Uri.parse(tone);
    }

    private static PendingIntent Pending(Context context, int code, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void Notify(Context context, int id, NotificationCompat.Builder builder) {
        NotificationChannelService(context);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    /**
     * What a chat row shows of a message body: the text, or the kind of media.
     */
    private static String MessageText(String body) {
        try {
            JSONObject json = new JSONObject(body);
            return json.optString("type").equals("TEXT") ? json.optString("message") : json.optString("type");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The unread messages of one chat (user or group) as a notification that opens the chat,
     * unless that chat is on screen, muted or hidden.
     */
    private static void ChatNotification(Context context, DB db, String user, boolean alias) {
        ArrayList<String> lines = new ArrayList<>();
        boolean group = false;
        int muted = db.SetNotificationValue(user);
        String custom = null;
        String title;
        Intent intent;
        Cursor cursor = db.getGroupData(user);
        try {
            if (cursor.moveToFirst()) {
                group = true;
                muted = cursor.getInt(7);
                custom = cursor.getString(8);
                title = cursor.getString(2);
                intent = new Intent(context, alias ? AliasGroupChatWindow.class : GroupChatWindow.class);
                SetNormalChatBundle(intent, user, cursor.getString(2), cursor.getString(3), "", cursor.getInt(9));
            } else {
                Contacts contacts = db.getSingleData(user);
                title = alias ? contactExistsAlias(user, context) : contactExists(user, context);
                intent = new Intent(context, alias ? AliasChatWindow.class : ChatWindow.class);
                if (contacts != null) {
                    SetAliasChatBundle(intent, contacts);
                } else {
                    SetNormalChatBundle(intent, user, "", "", "", Constants.NON_VERIFY_CONTACTS);
                }
                Cursor data = db.getData(user);
                if (data.moveToFirst()) {
                    custom = data.getString(13);
                }
                data.close();
            }
        } finally {
            cursor.close();
        }
        String open = group ? (alias ? AliasGroupChatWindow.username : GroupChatWindow.username) : (alias ? AliasChatWindow.username : ChatWindow.username);
        if (user.equals(open) || muted == 1) {
            return;
        }
        for (Chats chats : db.getNotificationUnReadMessages()) {
            if (chats.getUsername().equals(user)) {
                String from = "";
                if (group) {
                    try {
                        String sender = new JSONObject(chats.getMessage()).getString("from");
                        from = (alias ? contactExistsAlias(sender, context) : contactExists(sender, context)) + ": ";
                    } catch (JSONException e) {
                        Logs.e("Notification", "from", e);
                    }
                }
                lines.add(from + MessageText(chats.getMessage()));
            }
        }
        if (lines.isEmpty()) {
            return;
        }
        NotificationCompat.Builder builder = (alias ? CreateNotificationBuilderAlias(context) : CreateNotificationBuilder(context))
                .setContentTitle(title)
                .setContentText(lines.get(lines.size() - 1))
                .setNumber(lines.size())
                .setContentIntent(Pending(context, user.hashCode(), intent));
        if (lines.size() > 1) {
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle().setSummaryText(lines.size() + " new messages");
            for (String line : lines) {
                style.addLine(line);
            }
            builder.setStyle(style);
        }
        try {
            JSONObject settings = TextUtils.isEmpty(custom) ? new JSONObject() : new JSONObject(custom);
            if (settings.optBoolean(SettingsConstants.ENABLED)) {
                if (group) {
                    SettingsConstants.CustomChatGroupNotification(context, builder, settings);
                } else {
                    SettingsConstants.CustomChatNotification(context, builder, settings);
                }
            } else if (alias) {
                if (group) {
                    SettingsConstants.SettingGroupNotificationAlias(context, builder);
                } else {
                    SettingsConstants.SettingChatNotificationAlias(context, builder);
                }
            } else if (group) {
                SettingsConstants.SettingGroupNotification(context, builder);
            } else {
                SettingsConstants.SettingChatNotification(context, builder);
            }
        } catch (JSONException e) {
            Logs.e("Notification", "settings", e);
        }
        Notify(context, user.hashCode(), builder);
    }

    public static void displayNotification(Context context, String user) {
        ChatNotification(context, DB.getInstance(context), user, false);
    }

    public static void displayNotificationAlias(Context context, String user) {
        ChatNotification(context, AliasDB.getInstance(context), user, true);
    }

    public static void displayNotificationFlasher(Context context, String message) {
        NotificationCompat.Builder builder = CreateNotificationBuilder(context).setContentText(message)
                .setContentIntent(Pending(context, FLASHER_NOTIFICATION_ID, new Intent(context, Flasher.class)));
        SettingsConstants.SettingChatNotificationFlasher(context, builder);
        Notify(context, FLASHER_NOTIFICATION_ID, builder);
    }

    /**
     * A flasher chat message: opens that flash's chat.
     */
    public static void displayNotificationFlasher(Context context, String thread, String message) {
        NotificationCompat.Builder builder = CreateNotificationBuilder(context).setContentText(message)
                .setContentIntent(Pending(context, thread.hashCode(), new Intent(context, ChatActivity.class).putExtra("username", thread)));
        SettingsConstants.SettingChatNotificationFlasher(context, builder);
        Notify(context, thread.hashCode(), builder);
    }

    private static void AlertNotification(Context context, int id, String message, boolean alias) {
        NotificationCompat.Builder builder = (alias ? CreateNotificationBuilderAlias(context) : CreateNotificationBuilder(context))
                .setContentText(message)
                .setSound(alias ? DynamicAlertDefaultValueAlias(context) : DynamicAlertDefaultValue(context))
                .setContentIntent(Pending(context, id, new Intent(context, alias ? AliasHomeActivity.class : HomeActivity.class)));
        SettingsConstants.SettingAlertNotification(builder);
        Notify(context, id, builder);
    }

    public static void displayPermissonNotication(Context context, String message) {
        AlertNotification(context, PERMISSION_NOTIFICATION_ID, message, false);
    }

    public static void displayPermissonNoticationAlias(Context context, String message) {
        AlertNotification(context, PERMISSION_NOTIFICATION_ID, message, true);
    }

    public static void displayGroupAddNotification(Context context, String user, String message) {
        AlertNotification(context, user.hashCode(), message, false);
    }

    public static void displayGroupAddNotificationAlias(Context context, String user, String message) {
        AlertNotification(context, user.hashCode(), message, true);
    }

    /**
     * type 1 video, 0 voice; also counts the missed call for the home screen's calls tab.
     */
    public static void SendMissCallNotification(Context context, String name, int type) {
        UserInfoPreferences userInfoPreferences = new UserInfoPreferences(context);
        userInfoPreferences.SetOnCallCount(userInfoPreferences.GetOnCallCount() + 1);
        Intent intent = new Intent(context, HomeCallNotification.class).putExtra(Constants.MISSED_CALL_ACTION, true);
        NotificationCompat.Builder builder = CreateNotificationBuilder(context)
                .setContentText((type == 1 ? "Missed video call from " : "Missed voice call from ") + name)
                .setSound(CallDefaultValue(context))
                .setContentIntent(Pending(context, CALL_NOTIFICATION_ID, intent));
        Notify(context, CALL_NOTIFICATION_ID, builder);
    }

    public static void cancelNotificationCalling(Context context) {
        NotificationManagerCompat.from(context).cancel(CALL_NOTIFICATION_ID);
    }

    // ---- Received messages ----

    /**
     * Sends a status receipt (urn:xmpp:read) straight to a user; false when not connected.
     */
    private static boolean SendReceipt(String user, JSONObject receipt, int mode) throws JSONException {
        if (!xmppservice.IsConnected()) {
            return false;
        }
        if (mode == 1) {
            receipt.put("module", "Alias");
        }
        Message message = new Message(user + "@localhost");
        message.setBody(receipt.toString());
        message.addExtension(new ReadReceipt(receipt.getString("msg_id")));
        xmppservice.connection.sendPacket(message);
        return true;
    }

    /**
     * A received one-to-one message was stored: tells its sender it was delivered (status "3",
     * kept as "3" here too), then hands the intent to the chat screens (mode 1 = alias).
     */
    public static void SendBroadCastMessage(Context context, String msgId, String msgType, String from, Intent intent, int mode) {
        String user = from.contains("@") ? from.substring(0, from.indexOf("@")) : from;
        try {
            JSONObject receipt = new JSONObject().put("msg_id", msgId).put("msg_status", "3");
            if (!TextUtils.isEmpty(msgType)) {
                receipt.put("msgType", msgType);
            }
            if (SendReceipt(user, receipt, mode)) {
                (mode == 1 ? AliasDB.getInstance(context) : DB.getInstance(context)).UpdateStatusDelivery(Constants.CHATS, "3", msgId, "", user);
            }
        } catch (JSONException e) {
            Logs.e("Receipt", "json", e);
        }
        if (intent != null) {
            context.sendBroadcast(intent);
        }
    }

    /**
     * The same for a group message (receipt type "group" to the member who sent it). A null
     * intent means the message was there already: only its receipt goes again.
     */
    public static void SendBroadCastGroupMessage(Context context, String msgId, String to, String from, Intent intent, int mode) {
        String me = new UserInfoPreferences(context).GetUserName();
        if (!from.equalsIgnoreCase(me)) {
            DB db = mode == 1 ? AliasDB.getInstance(context) : DB.getInstance(context);
            Chats row = db.getSingleGroupMessages(msgId);
            try {
                JSONObject receipt = new JSONObject().put("msg_id", msgId).put("type", "group")
                        .put("msg_status", row != null && "4".equals(row.getMsg_status()) ? "4" : "3");
                if (SendReceipt(from, receipt, mode) && row != null && "1".equals(row.getMsg_status())) {
                    db.UpdateStatusDelivery(Constants.GROUPCHATS, "3", msgId, "", me);
                }
            } catch (JSONException e) {
                Logs.e("Receipt", "json", e);
            }
        }
        if (intent != null) {
            context.sendBroadcast(intent);
        }
    }

    /**
     * Queues a received media file for download (download 0, picked up by GPSTracker) when the
     * media-download setting of the current connection allows its kind.
     */
    public static void RequestForDownload(Context context, DB db, String table, String msgId, String body, String user) {
        try {
            JSONObject json = new JSONObject(body);
            int kind = Arrays.asList("IMAGE", "AUDIO", "VIDEO", "FILE").indexOf(json.optString("type"));
            int connection = ConnectionType(context);
            if (kind < 0 || connection == 0 || TextUtils.isEmpty(json.optString("img_url"))) {
                return;
            }
            String setting;
            if (db instanceof AliasDB) {
                AliasNotificationsPreferences preferences = new AliasNotificationsPreferences(context);
                setting = connection == 3 ? preferences.GetWhenConnectedwifi() : connection == 2 ? preferences.GetWhenRoaming() : preferences.GetWhenUsingmobiledata();
            } else {
                NotificationsPreferences preferences = new NotificationsPreferences(context);
                setting = connection == 3 ? preferences.GetWhenConnectedwifi() : connection == 2 ? preferences.GetWhenRoaming() : preferences.GetWhenUsingmobiledata();
            }
            if (setting.split(",")[kind].equals("1")) {
                db.UpdateChatDownloadStatus(table, 0, msgId);
            }
        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            Logs.e("Download", "request", e);
        }
    }

    /**
     * A contact's panic message (case 6): panic true starts the panic alarm, false stops it.
     */
    public static void PanicModeSound(Context context, JSONObject jsonObject, String from) throws JSONException {
        PanicAlarm(context, jsonObject, from, "Normal");
    }

    public static void PanicModeSoundAlias(Context context, JSONObject jsonObject, String from) throws JSONException {
        PanicAlarm(context, jsonObject, from, "Alias");
    }

    private static void PanicAlarm(Context context, JSONObject jsonObject, String from, String module) throws JSONException {
        Intent intent = new Intent(context, PanicService.class);
        if (jsonObject.getBoolean("panic")) {
            intent.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);
            intent.putExtra("module", module);
            intent.putExtra("username", from.contains("@") ? from.substring(0, from.indexOf("@")) : from);
        } else {
            intent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
        }
        context.startService(intent);
    }

    // ---- Group actions ----

    private static JSONArray GroupMembers(DB db, String groupId) {
        Cursor cursor = db.getGroupData(groupId);
        try {
            return cursor.moveToFirst() ? new JSONArray(cursor.getString(4)) : new JSONArray();
        } catch (JSONException e) {
            return new JSONArray();
        } finally {
            cursor.close();
        }
    }

    /**
     * The action message (msg_type) every member's xmppservice applies to its copy of the group;
     * an alias group's one carries the sender's alias and the target's alias name.
     */
    private static JSONObject GroupAction(Context context, DB db, String groupId, String msgId, String msgType, String message, String added, String addedAliasName) throws JSONException {
        JSONObject json = new JSONObject();
        Cursor cursor = db.getGroupData(groupId);
        try {
            if (cursor.moveToFirst()) {
                json.put("subject", cursor.getString(2));
                json.put("image_url", cursor.getString(3));
            }
        } finally {
            cursor.close();
        }
        UserInfoPreferences userInfoPreferences = new UserInfoPreferences(context);
        json.put("msg_id", msgId);
        json.put("msg_type", msgType);
        json.put("message", message);
        json.put("type", "TEXT");
        json.put("from", userInfoPreferences.GetUserName());
        json.put("to", groupId);
        json.put("groupid", groupId);
        json.put("added", added);
        json.put("date", GetTimeStamp());
        json.put("members", GroupMembers(db, groupId).toString());
        if (db instanceof AliasDB) {
            json.put("module", "Alias");
            json.put("aliasId", userInfoPreferences.GetAliasID());
            json.put("aliasName", userInfoPreferences.GetAliasUsername());
            json.put("profile", userInfoPreferences.GetAliasProfilePic());
            json.put("addedAliasName", addedAliasName);
        }
        return json;
    }

    /**
     * Sends an action message to the group's room (and directly to members not in it), stores it
     * as sent, or as unsent ("0") for the resend task when there is no room, and tells the
     * screens. local is the copy kept here (null: the one sent).
     */
    private static boolean SendGroupAction(Context context, DB db, String groupId, JSONObject json, JSONObject local) throws JSONException {
        boolean alias = db instanceof AliasDB;
        String body = json.toString();
        boolean sent = false;
        if (xmppservice.IsConnected() && xmppservice.groups != null && xmppservice.groups.indexOf(groupId) >= 0) {
            MultiUserChat multi = xmppservice.multi[xmppservice.groups.indexOf(groupId)];
            if (multi != null) {
                try {
                    Message message = multi.createMessage();
                    message.setPacketID(json.getString("msg_id"));
                    message.setBody(body);
                    multi.sendMessage(message);
                    if (alias) {
                        new AliasOfflineGroupMessages(context, multi, groupId, body).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new OfflineGroupMessages(context, multi, groupId, body).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    sent = true;
                } catch (XMPPException e) {
                    Logs.e("GroupAction", "send", e);
                }
            }
        }
        String stored = local == null ? body : local.toString();
        db.SaveMessage(Constants.GROUPCHATS, json.getString("msg_id"), groupId, stored, true, sent ? "1" : "0", "0");
        Intent intent = new Intent(alias ? "xmppAlias" : "xmpp");
        intent.putExtra("message", stored);
        intent.putExtra("user", groupId);
        intent.putExtra("id", json.getString("msg_id"));
        intent.putExtra("from", json.getString("from"));
        intent.putExtra("msg_type_value", (local == null ? json : local).getString("msg_type"));
        intent.putExtra("subject", json.optString("subject"));
        intent.putExtra("image_url", json.optString("image_url"));
        context.sendBroadcast(intent);
        return sent;
    }

    /**
     * The new group picture (path on the server); false, and nothing changed, when offline.
     */
    private static boolean GroupPic(Context context, DB db, String groupId, String path) {
        if (!xmppservice.IsConnected()) {
            return false;
        }
        try {
            db.updateGroupIcon(groupId, path);
            return SendGroupAction(context, db, groupId, GroupAction(context, db, groupId, new Message().getPacketID(), "4", "Admin changed group icon", "", "").put("image_url", path), null);
        } catch (JSONException e) {
            Logs.e("GroupAction", "icon", e);
            return false;
        }
    }

    public static boolean ChangeGroupPic(Context context, String groupId, String path) {
        return GroupPic(context, DB.getInstance(context), groupId, path);
    }

    public static boolean ChangeGroupPicAlias(Context context, String groupId, String path) {
        return GroupPic(context, AliasDB.getInstance(context), groupId, path);
    }

    private static void GroupSubject(Context context, DB db, String groupId, Message message, String subject) {
        try {
            db.updateGroupStatus(groupId, subject);
            SendGroupAction(context, db, groupId, GroupAction(context, db, groupId, message.getPacketID(), "3", "Admin changed subject", "", ""), null);
        } catch (JSONException e) {
            Logs.e("GroupAction", "subject", e);
        }
    }

    public static void ChangeGroupStatus(Context context, String groupId, Message message, String subject) {
        GroupSubject(context, DB.getInstance(context), groupId, message, subject);
    }

    public static void ChangeGroupStatusAlias(Context context, String groupId, Message message, String subject) {
        GroupSubject(context, AliasDB.getInstance(context), groupId, message, subject);
    }

    /**
     * A member added on the server: stored in the member list and announced as "1" (the new
     * member creates the group from it; the others read it as "2", as kept here).
     */
    private static void GroupAdd(Context context, DB db, String groupId, String msgId, Contacts contacts) {
        try {
            JSONArray members = GroupMembers(db, groupId);
            members.put(new JSONObject(new Gson().toJson(contacts)));
            db.updateMembers(groupId, members.toString());
            JSONObject json = GroupAction(context, db, groupId, msgId, "1", "Admin Added User", contacts.getUsername(), contacts.getAliasName());
            SendGroupAction(context, db, groupId, json, new JSONObject(json.toString()).put("msg_type", "2"));
        } catch (JSONException e) {
            Logs.e("GroupAction", "add", e);
        }
    }

    public static void AddedGroupMember(Context context, String groupId, String msgId, Contacts contacts) {
        GroupAdd(context, DB.getInstance(context), groupId, msgId, contacts);
    }

    public static void AddedGroupMemberAlias(Context context, String groupId, String msgId, Contacts contacts) {
        GroupAdd(context, AliasDB.getInstance(context), groupId, msgId, contacts);
    }

    /**
     * A member removed on the server ("5"), or this user leaving ("6").
     */
    private static void GroupRemove(Context context, DB db, String groupId, String msgId, GroupMembers member) {
        try {
            JSONArray members = GroupMembers(db, groupId);
            JSONArray left = new JSONArray();
            for (int i = 0; i < members.length(); i++) {
                if (!members.getJSONObject(i).optString("username").equalsIgnoreCase(member.getUsername())) {
                    left.put(members.getJSONObject(i));
                }
            }
            boolean me = member.getUsername().equals(new UserInfoPreferences(context).GetUserName());
            JSONObject json = GroupAction(context, db, groupId, msgId, me ? "6" : "5", me ? "User left" : "Admin Removed User", member.getUsername(), member.getAliasName());
            json.put("members", left.toString());
            SendGroupAction(context, db, groupId, json, null);
            db.updateMembers(groupId, left.toString());
        } catch (JSONException e) {
            Logs.e("GroupAction", "remove", e);
        }
    }

    public static void RemoveGroupMember(Context context, String groupId, String msgId, GroupMembers member) {
        GroupRemove(context, DB.getInstance(context), groupId, msgId, member);
    }

    public static void RemoveGroupMemberAlias(Context context, String groupId, String msgId, GroupMembers member) {
        GroupRemove(context, AliasDB.getInstance(context), groupId, msgId, member);
    }

    public static void MakeAsAdminGroup(Context context, String groupId, String msgId, String username) {
        AdminAction(context, DB.getInstance(context), groupId, msgId, username, "", true);
    }

    public static void DismissAsAdminGroup(Context context, String groupId, String msgId, String username) {
        AdminAction(context, DB.getInstance(context), groupId, msgId, username, "", false);
    }

    public static void MakeAsAdminGroupAlias(Context context, String groupId, String msgId, String username, String aliasName) {
        AdminAction(context, AliasDB.getInstance(context), groupId, msgId, username, aliasName, true);
    }

    public static void DismissAsAdminAliasGroup(Context context, String groupId, String msgId, String username, String aliasName) {
        AdminAction(context, AliasDB.getInstance(context), groupId, msgId, username, aliasName, false);
    }

    private static void AdminAction(Context context, DB db, String groupId, String msgId, String username, String aliasName, boolean make) {
        try {
            JSONObject json = GroupAction(context, db, groupId, msgId, make ? "7" : "8", make ? "Admin made admin" : "Admin dismissed admin", username, aliasName);
            if (make) {
                db.MakeAsAdminUpdate(db, json);
            } else {
                db.DismissAsAdminUpdate(db, json);
            }
            json.put("members", GroupMembers(db, groupId).toString());
            SendGroupAction(context, db, groupId, json, null);
        } catch (JSONException e) {
            Logs.e("GroupAction", "admin", e);
        }
    }

    /**
     * Asks before leaving (or reporting spam and leaving); a group not muted yet can be muted
     * instead.
     */
    private static void GroupLeaveDialog(Context context, final DB db, final IGroupProfile iGroupProfile, final String groupId, String text, String button, final boolean spam, boolean muted) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(text)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (spam) {
                            iGroupProfile.OnReportSpamListener(groupId);
                        } else {
                            iGroupProfile.OnExitListener(groupId);
                        }
                    }
                }).setNegativeButton("Cancel", null);
        if (!muted) {
            builder.setNeutralButton("Mute", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    db.UpdateCustomGroupNotification(1, groupId);
                    iGroupProfile.OnMuteListener();
                }
            });
        }
        builder.show();
    }

    public static void ExitGroup(Context context, IGroupProfile iGroupProfile, String groupId, String subject, boolean muted) {
        GroupLeaveDialog(context, DB.getInstance(context), iGroupProfile, groupId, "Exit \"" + subject + "\" group?", "Exit", false, muted);
    }

    public static void AliasExitGroup(Activity activity, IGroupProfile iGroupProfile, String groupId, String subject, boolean muted) {
        GroupLeaveDialog(activity, AliasDB.getInstance(activity), iGroupProfile, groupId, "Exit \"" + subject + "\" group?", "Exit", false, muted);
    }

    public static void ReportSpamGroup(Context context, IGroupProfile iGroupProfile, String groupId, boolean muted) {
        GroupLeaveDialog(context, DB.getInstance(context), iGroupProfile, groupId, "Report spam and exit this group?", "Report", true, muted);
    }

    public static void AliasReportSpamGroup(Activity activity, IGroupProfile iGroupProfile, String groupId, boolean muted) {
        GroupLeaveDialog(activity, AliasDB.getInstance(activity), iGroupProfile, groupId, "Report spam and exit this group?", "Report", true, muted);
    }

    public static void DeleteGroup(Context context, final IGroupProfile iGroupProfile, final String groupId, String subject) {
        new AlertDialog.Builder(context).setMessage("Delete \"" + subject + "\" group?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        iGroupProfile.OnDeleteListener(groupId);
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    // ---- Chat rows ----

    /**
     * The status an own message has reached with every other member: "4" all read, "3" all
     * delivered, else the stored one.
     */
    private static String InfoStatus(String message, String me, String status) {
        try {
            JSONArray info = new JSONObject(message).getJSONArray(Constants.MESSAGEINFO);
            int others = 0, read = 0, delivered = 0;
            for (int i = 0; i < info.length(); i++) {
                String user = info.getJSONObject(i).keys().next();
                if (!user.equalsIgnoreCase(me)) {
                    JSONObject times = info.getJSONObject(i).getJSONObject(user);
                    others++;
                    read += ConvertParsLong(times, Constants.SEENDATETIME) > 0 ? 1 : 0;
                    delivered += ConvertParsLong(times, Constants.DELIVERYDATETIME) > 0 ? 1 : 0;
                }
            }
            return others == 0 ? status : read == others ? "4" : delivered == others ? "3" : status;
        } catch (Exception e) {
            return status;
        }
    }

    public static void MessageInformation(Chats chats, String me) {
        if (chats.isFrom_me()) {
            chats.setMsg_status(InfoStatus(chats.getMessage(), me, chats.getMsg_status()));
        }
    }

    public static void MessageInformation(RecentChats chats, String me) {
        if (chats.isFrom()) {
            chats.setMsg_status(InfoStatus(chats.getLast_message(), me, chats.getMsg_status()));
        }
    }

    public static void MessageGroupInformation(Chats chats, String me) {
        MessageInformation(chats, me);
    }

    /**
     * A call record in a one-to-one chat, with its time.
     */
    public static void ActionChatFormat(Context context, JSONObject jsonObject, TextView textView) {
        textView.setText(CallText(jsonObject) + " at " + new DateFormats().DisplayDateTime(new Date(ConvertParsLong(jsonObject, "date"))));
    }

    /**
     * A call record as the last message of a chat.
     */
    public static void ActionChatFormat1(Context context, JSONObject jsonObject, TextView textView) {
        textView.setText(CallText(jsonObject));
    }

    private static String CallText(JSONObject jsonObject) {
        return jsonObject.optBoolean("isVideo") ? "Missed video call" : "Missed voice call";
    }

    /**
     * The line a group action message shows: who did what to whom.
     */
    public static void GroupActionChatFormat(Context context, JSONObject jsonObject, UserInfoPreferences userInfoPreferences, TextView textView) {
        GroupActionText(context, jsonObject, userInfoPreferences, textView, false);
    }

    /**
     * The same for an alias group: the sender by the alias name the message carries, the target
     * by addedAliasName.
     */
    public static void GroupActionChatFormatAlias(Context context, JSONObject jsonObject, UserInfoPreferences userInfoPreferences, TextView textView) {
        GroupActionText(context, jsonObject, userInfoPreferences, textView, true);
    }

    private static void GroupActionText(Context context, JSONObject jsonObject, UserInfoPreferences userInfoPreferences, TextView textView, boolean alias) {
        String me = userInfoPreferences.GetUserName();
        String from = ConvertParseString(jsonObject, "from");
        String who = from.equalsIgnoreCase(me) ? "You" : alias && jsonObject.has("aliasName") ? ConvertParseString(jsonObject, "aliasName")
                : alias ? contactExistsAlias(from, context) : contactExists(from, context);
        StringBuilder added = new StringBuilder();
        for (String user : ConvertParseString(jsonObject, "added").split(",")) {
            if (user.length() > 0) {
                added.append(added.length() > 0 ? ", " : "").append(user.equalsIgnoreCase(me) ? "you"
                        : alias && jsonObject.has("addedAliasName") ? ConvertParseString(jsonObject, "addedAliasName")
                        : alias ? contactExistsAlias(user, context) : contactExists(user, context));
            }
        }
        String subject = ConvertParseString(jsonObject, "subject");
        switch (ConvertParseString(jsonObject, "msg_type")) {
            case "1":
                textView.setText(from.equalsIgnoreCase(me) || added.length() == 0 ? who + " created group \"" + subject + "\"" : who + " added " + added);
                break;
            case "2":
                textView.setText(who + " added " + added);
                break;
            case "3":
                textView.setText(who + " changed the subject to \"" + subject + "\"");
                break;
            case "4":
                textView.setText(who + " changed this group's icon");
                break;
            case "5":
                textView.setText(who + " removed " + added);
                break;
            case "6":
                textView.setText(who + " left");
                break;
            case "7":
                textView.setText(who + " made " + added + " an admin");
                break;
            case "8":
                textView.setText(who + " dismissed " + added + " as admin");
                break;
            default:
                textView.setText(ConvertParseString(jsonObject, "message"));
        }
    }

    /**
     * The chat list's time: the time for today, else the date.
     */
    public static String GetDateFormatForChat(Context context, long date) {
        Date value = new Date(date);
        return android.text.format.DateUtils.isToday(date) ? new DateFormats().TimeDisplay(value) : new DateFormats().DisplayDateOnly(value);
    }

    /**
     * How long a call lasted, from its start and end (database date format).
     */
    public static String DisplayTimeDifference(String start, String end) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DateFormats.LocalDBDateTimeFormat);
        long seconds = (format.parse(end).getTime() - format.parse(start).getTime()) / 1000;
        return seconds >= 3600 ? String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Whether two call records go in one row of the calls list: same user, kind and outcome, on
     * the same day.
     */
    public static boolean CallGroupByTime(Calls first, Calls second, boolean adjacent) {
        return first.getUserName().equals(second.getUserName()) && first.getCallType() == second.getCallType()
                && first.getCallStatus() == second.getCallStatus() && first.getReceiveStatus() == second.getReceiveStatus()
                && first.getStartDateTime().substring(0, 10).equals(second.getStartDateTime().substring(0, 10));
    }

    /**
     * A privacy flag sent as "1"/"0", 1/0 or true/false, as 1 or 0.
     */
    public static int ParseJsonPrivacyLocation(JSONObject jsonObject, String key) {
        String value = ConvertParseString(jsonObject, key);
        return value.equalsIgnoreCase("true") || ConvertStringDouble(value) != 0 ? 1 : 0;
    }

    /**
     * A one-to-one chat as text for an email: date, sender and message per line.
     */
    public static String ConvertChatsIntoStringFormat(Context context, String username) {
        return ChatsText(DB.getInstance(context), username, contactExists(username, context));
    }

    public static String ConvertAliasChatsIntoStringFormat(Context context, String username, String aliasName) {
        return ChatsText(AliasDB.getInstance(context), username, aliasName);
    }

    private static String ChatsText(DB db, String username, String name) {
        StringBuilder text = new StringBuilder();
        for (Chats chats : db.getAllMessages(username)) {
            try {
                JSONObject json = new JSONObject(chats.getMessage());
                text.append(new DateFormats().DisplayDateTime(new Date(ConvertParsLong(json, "date")))).append(" - ")
                        .append(chats.isFrom_me() ? "You" : name).append(": ").append(MessageText(chats.getMessage())).append("\n");
            } catch (JSONException e) {
                Logs.e("Email", "row", e);
            }
        }
        return text.toString();
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    // ---- Locations and markers ----

    /**
     * Whether a track holds any real fix (GPS was on).
     */
    public static boolean TrackingSnapShot(String trackingData) {
        try {
            JSONArray places = new JSONArray(trackingData);
            for (int i = 0; i < places.length(); i++) {
                if (ConvertStringDouble(places.getJSONObject(i).optString("latitude")) != 0 && ConvertStringDouble(places.getJSONObject(i).optString("longitude")) != 0) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Logs.e("Track", "data", e);
        }
        return false;
    }

    /**
     * Whether two location times are more than 15 minutes apart (the older fix is stale).
     */
    public static boolean TwoLocationTimeDifference(long first, long second) {
        return Math.abs(first - second) > 15 * 60 * 1000;
    }

    /**
     * Whether a track point is at least 5 minutes after the last time marker on the line.
     */
    public static boolean TwoLocationTimeDifferenceLine(long last, long current) {
        return Math.abs(current - last) >= 5 * 60 * 1000;
    }

    /**
     * Distance in km.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        return distanceMeter(lat1, lon1, lat2, lon2) / 1000;
    }

    public static double distanceMeter(double lat1, double lon1, double lat2, double lon2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }

    /**
     * A map marker: the lines in a box of the given colour above a pin dot.
     */
    private static Bitmap Marker(Context context, int color, String... lines) {
        float density = context.getResources().getDisplayMetrics().density;
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextSize(12 * density);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, text.measureText(line == null ? "" : line));
        }
        float pad = 6 * density, lineHeight = 15 * density, dot = 6 * density;
        int w = (int) (width + 2 * pad), boxHeight = (int) (lines.length * lineHeight + 2 * pad);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, (int) (2 * dot)), (int) (boxHeight + 3 * dot), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(color);
        canvas.drawRoundRect(new RectF(0, 0, w, boxHeight), pad, pad, fill);
        canvas.drawCircle(bitmap.getWidth() / 2f, boxHeight + 2 * dot, dot, fill);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i] == null ? "" : lines[i], pad, pad + (i + 1) * lineHeight - 3 * density, text);
        }
        return bitmap;
    }

    public static Bitmap createRedMarker(Context context, String name, String time) {
        return Marker(context, Color.RED, name, time);
    }

    public static Bitmap createBlueMarker(Context context, String name) {
        return Marker(context, Color.BLUE, name);
    }

    public static Bitmap createRedMarkerStartDate(Context context, String name, String time) {
        return Marker(context, Color.RED, name, "Start " + time);
    }

    public static Bitmap createBlueMarkerEndDate(Context context, String name, String time) {
        return Marker(context, Color.BLUE, name, "End " + time);
    }

    public static Bitmap createMarkerTimeBetween(Context context, String time) {
        return Marker(context, Color.DKGRAY, time);
    }

    /**
     * Whether the map now shows ground outside the region loaded before (then it is loaded
     * again).
     */
    public static boolean CheckInOutBound(LatLngBounds loaded, LatLngBounds visible) {
        return !(loaded.contains(visible.northeast) && loaded.contains(visible.southwest));
    }

    private static Bitmap AroundMarker(Context context, int color, around_users user, String distance, String time, boolean zoom) {
        return zoom ? Marker(context, color, user.getUsername(), user.getHashtags(), distance, time) : Marker(context, color, user.getUsername());
    }

    /**
     * An alias user on the around-me map: red when the position is old, blue when it is recent;
     * zoomed in with hashtags, distance and time.
     */
    public static Bitmap createAroundMarkerAliasRed(Context context, around_users user, String distance, String time) {
        return AroundMarker(context, Color.RED, user, distance, time, false);
    }

    public static Bitmap createAroundMarkerAliasBlue(Context context, around_users user, String distance, String time) {
        return AroundMarker(context, Color.BLUE, user, distance, time, false);
    }

    public static Bitmap createAroundMarkerAliasZoomRed(Context context, around_users user, String distance, String time) {
        return AroundMarker(context, Color.RED, user, distance, time, true);
    }

    public static Bitmap createAroundMarkerAliasZoomBlue(Context context, around_users user, String distance, String time) {
        return AroundMarker(context, Color.BLUE, user, distance, time, true);
    }

    /**
     * A profile picture from the network (call off the main thread); the default picture when it
     * cannot be had.
     */
    public static Bitmap getBitmapFromURL(Context context, String url, String sex) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                if (bitmap != null) {
                    return bitmap;
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Logs.e("Picture", url, e);
        }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.profile);
    }

    /**
     * A flasher category's icon (assets/icons/<name>_red.png); an empty icon when there is none.
     */
    public static Bitmap loadBitmapFromAssets(Context context, String name) {
        try {
            InputStream stream = context.getAssets().open("icons/" + name + "_red.png");
            try {
                return BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            Logs.e("Icon", name, e);
            return Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * A payment currency's icon, from the same folder.
     */
    public static Bitmap loadBitmapFromAssetsCurrency(Context context, String name) {
        return loadBitmapFromAssets(context, name);
    }

    /**
     * The icon at the given size, drawn white.
     */
    public static Bitmap changeImageColor(int width, int height, Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        new Canvas(output).drawBitmap(Bitmap.createScaledBitmap(bitmap, width, height, false), 0, 0, paint);
        return output;
    }

    /**
     * A flash on the map: its category icon in a white disc with a red ring, the currency icon
     * (if any) on its corner, and the category below when there is room.
     */
    private static Bitmap FlasherMarker(Context context, Bitmap category, Bitmap currency, String name, int sizeDp, boolean label) {
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (sizeDp * density);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(11 * density);
        int width = label ? Math.max(size, (int) text.measureText(name) + 2) : size;
        Bitmap bitmap = Bitmap.createBitmap(width, label ? (int) (size + 14 * density) : size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        canvas.drawCircle(width / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(width / 2f, size / 2f, size / 2f - 2 * density, paint);
        int icon = (int) (size * 0.6f);
        canvas.drawBitmap(Bitmap.createScaledBitmap(category, icon, icon, true), (width - icon) / 2f, (size - icon) / 2f, null);
        if (currency != null) {
            int badge = size / 3;
            canvas.drawBitmap(Bitmap.createScaledBitmap(currency, badge, badge, true), (width + size) / 2f - badge, size - badge, null);
        }
        if (label) {
            canvas.drawText(name, (width - text.measureText(name)) / 2f, size + 11 * density, text);
        }
        return bitmap;
    }

    public static Bitmap createFlasherMarker(Context context, Bitmap category, Bitmap currency, String name) {
        return FlasherMarker(context, category, currency, name, 48, true);
    }

    public static Bitmap createSmallFlasherMarker(Context context, Bitmap category, Bitmap currency, String name) {
        return FlasherMarker(context, category, currency, name, 36, false);
    }

    public static Bitmap createSmallSmallFlasherMarker(Context context, Bitmap category, Bitmap currency, String name) {
        return FlasherMarker(context, category, null, name, 22, false);
    }
}
