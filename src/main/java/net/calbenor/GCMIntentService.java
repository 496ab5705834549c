/*
 * Receives Google Cloud Messaging pushes and routes them to chat, flasher, account and service
 * handling. onMessage picks a mode from the "param3" extra. Chat payloads are parsed as JSON and
 * split into an alias path (payload has a "module" key) and a normal path, each with its own
 * database singleton and broadcast action. One-to-one and group messages follow the same order:
 * fill an Intent's extras, save the message, then broadcast, notify and request downloads only
 * when the saved id is nonzero. The fields from, message and id are instance state that each
 * onMessage call overwrites.
 */
package net.calbenor;

import alias.code.preferences.AliasNotificationsPreferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

import flasher.code.DB;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneService;

import preferences.NotificationsPreferences;
import preferences.UserInfoPreferences;

import sql.AliasDB;

import util.CommonMethods;
import util.Constants;
import util.Logs;
import util.xmppservice;

/**
 * The base GCM class hands each registration, message and error event to the matching callback
 * below.
 */
public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Sender username, set by the FlasherMode and DuplicateAccount branches of onMessage.
     */
    String from;
    /**
     * Holds the raw "message" extra of the current push. In the group path it may be replaced by a
     * rebuilt JSON string, and whichever value it holds is what gets saved and broadcast.
     */
    String message;
    /**
     * Row id returned by the last SaveMessage call. Zero stops the broadcast, notification and
     * download steps that follow a save.
     */
    long id = 0;

    public GCMIntentService() {
        // Passes the sender id to the base class, which uses it when it registers the device.
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Sends a new token to the push-token service only when a user is logged in, the token is
     * non-empty, and it differs from the stored one (case-insensitive). A repeated registration
     * with the same token sends nothing.
     */
    @Override
    protected void onRegistered(Context context, String regId) {
        UserInfoPreferences userPrefrence = new UserInfoPreferences(context);
        if (!TextUtils.isEmpty(userPrefrence.GetUserName())) {
            // Both lines log fixed markers, not the regId itself.
            Logs.e("GCMBaseIntentService", "Device registered: regId = 1");
            Logs.e("GCMBaseIntentService", "Device registered: regId = 2");
            // Comparing against the stored token keeps the server from being updated when the
            // token has not changed.
            if (!TextUtils.isEmpty(regId) && !userPrefrence.GetPushToken().equalsIgnoreCase(regId)) {
                CommonMethods.SendPushToTokenService(context, userPrefrence, regId);
            }

        }


    }

    /**
     * Only logs the unregistration; stored tokens and preferences are left as they are.
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Logs.e("GCMBaseIntentService", "Device unregistered");

    }

    /**
     * Flattens a Bundle into one readable line for logging. For example, a bundle holding
     * param3=NormalMode gives "Bundle{ param3 => NormalMode; }Bundle". An empty bundle gives
     * "Bundle{ }Bundle", and a null bundle returns null instead of a string.
     */
    public static String bundle2string(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        String string = "Bundle{";
        // Values go through string concatenation, so a null value shows as "null".
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        string += " }Bundle";
        return string;
    }


    /**
     * Entry point for every downstream push. The chat service is started first if needed, then the
     * mode in "param3" chooses one branch. Unknown modes do nothing.
     */
    @Override
    protected void onMessage(final Context context, Intent intent) {
        // Makes sure the chat connection service is running before the payload is handled, so each
        // incoming push can bring the connection back up.
        if (!xmppservice.IsConnected()) {
            context.startService(new Intent(context, xmppservice.class));
        }
        String param = intent.getStringExtra("param3");
        // Logs every extra of the push, via bundle2string, before any parsing.
        Logs.e("GCM", bundle2string(intent.getExtras()));
        // Read by the FlasherMode and DuplicateAccount branches to compare the payload with the
        // logged-in user and device.
        UserInfoPreferences sp = new UserInfoPreferences(context);
        // Switching on a null String would throw NullPointerException, so a missing "param3" is
        // mapped to "" and matches no case.
        switch (param == null ? "" : param) {
            case "NormalMode":
                Logs.e("GCMBaseIntentService", intent.getStringExtra("message"));
                message = intent.getStringExtra("message");
                // org.json getString throws JSONException when a key is missing. Any absent field
                // below therefore aborts the rest of this message at the catch, including saves
                // and broadcasts not yet reached.
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // Case "6" is a panic alert. It only plays a sound, and only when the panic
                    // tone is enabled. Nothing is saved.
                    if (jsonObject.has("case") && jsonObject.getString("case").equalsIgnoreCase("6")) {
                        if (jsonObject.has("module")) {
                            // Alias payloads check the alias notification preferences; others
                            // check the normal ones.
                            AliasNotificationsPreferences alias_NotificationsPreferences = new AliasNotificationsPreferences(this);
                            if (alias_NotificationsPreferences.GetPanicToneState()) {
                                CommonMethods.PanicModeSoundAlias(context, jsonObject, jsonObject.getString("username"));
                            }
                        } else {
                            NotificationsPreferences notificationsPreferences = new NotificationsPreferences(this);
                            if (notificationsPreferences.GetPanicToneState()) {
                                CommonMethods.PanicModeSound(context, jsonObject, jsonObject.getString("username"));
                            }
                        }
                    } else {
                        // A "module" key sends the payload to the alias database and the
                        // "xmppAlias" broadcast. Without it, the payload goes to sql.DB and
                        // "xmpp".
                        if (jsonObject.has("module")) {
                            AliasDB db = AliasDB.getInstance(context);
                            // The extras filled here travel with the broadcast. They are attached
                            // only once a save succeeds.
                            Intent myIntent = new Intent("xmppAlias");
                            Bundle extras = new Bundle();
                            extras.putString("message", jsonObject.toString());
                            extras.putString("user", jsonObject.getString("to"));
                            extras.putString("id", jsonObject.getString("msg_id"));
                            // No "subject" means a one-to-one message; a "subject" marks a group
                            // message or group event.
                            if (!jsonObject.has("subject")) {
                                // Messages from blocked alias senders are dropped without saving
                                // or notifying.
                                if (!CommonMethods.AliasUserIsBlock(this, jsonObject.getString("from"))) {
                                    // Registers the sender as an unverified alias contact before
                                    // the message is saved, so the chat has a contact entry.
                                    db.insertContact(jsonObject.getString("from"), "", jsonObject.getString("profile"), "", 0, 0, 0, 0, "", jsonObject.getString("aliasId"), jsonObject.getString("aliasName"), jsonObject.getString("hashTag"), Constants.NON_VERIFY_CONTACTS);
                                    // Saved under the sender's name. A zero result skips all
                                    // delivery steps below.
                                    id = db.SaveMessage(Constants.CHATS, jsonObject.getString("msg_id"), jsonObject.getString("from"), jsonObject.toString(), false, "1", "0");
                                    if (id != 0) {
                                        myIntent.putExtras(extras);
                                        // "msg_type" routes to call handling. "msgType" and plain
                                        // messages both raise the unread count, broadcast and
                                        // notify, and differ only in the type string passed (""
                                        // for plain).
                                        if (jsonObject.has("msg_type")) {
                                            ChatMsgTypeMethod(context, jsonObject, CommonMethods.contactExistsAlias(jsonObject.getString("from"), context), myIntent);
                                        } else if (jsonObject.has("msgType")) {
                                            db.Update_Unread_Count("contacts", jsonObject.getString("from"));
                                            // The sender gets a fixed suffix, so "bob" becomes
                                            // "bob@localhost/Smack". The final 1 marks the alias
                                            // path; the normal path passes 0.
                                            CommonMethods.SendBroadCastMessage(context, jsonObject.getString("msg_id"), jsonObject.getString("msgType"), jsonObject.getString("from") + "@localhost/Smack", myIntent, 1);
                                            CommonMethods.displayNotificationAlias(context, jsonObject.getString("from"));
                                        } else {
                                            db.Update_Unread_Count("contacts", jsonObject.getString("from"));
                                            CommonMethods.SendBroadCastMessage(context, jsonObject.getString("msg_id"), "", jsonObject.getString("from") + "@localhost/Smack", myIntent, 1);
                                            CommonMethods.displayNotificationAlias(context, jsonObject.getString("from"));
                                        }
                                        // Runs after every successful save, whatever type was
                                        // chosen above, with the full JSON payload.
                                        CommonMethods.RequestForDownload(context, db, Constants.CHATS, jsonObject.getString("msg_id"), jsonObject.toString(), jsonObject.getString("to"));
                                    }
                                }
                            } else {
                                // Group processing continues only when CheckGroupMessageExit
                                // returns true for this msg_id. Otherwise this alias branch does
                                // nothing.
                                if (db.CheckGroupMessageExit(jsonObject.getString("msg_id"))) {
                                    extras.putString("from", jsonObject.getString("from"));
                                    if (jsonObject.has("msg_type")) {
                                        // Each group event updates the local group state first,
                                        // then tags the broadcast with "msg_type_value". Values
                                        // not listed here get no update and no tag, but are still
                                        // saved below.
                                        switch (jsonObject.getString("msg_type")) {
                                            case "1":
                                                //Admin add user into group // number 1
                                                String profile = "";
                                                // Missing "image_url" leaves the group picture as an
                                                // empty string.
                                                if (jsonObject.has("image_url")) {
                                                    profile = jsonObject.getString("image_url");
                                                } else {
                                                    profile = "";
                                                }
                                                long isgroupexit = db.insertGroup(jsonObject.getString("groupid"), jsonObject.getString("subject"), profile, jsonObject.getString("members"), Constants.NON_VERIFY_CONTACTS);
                                                // A zero result from insertGroup triggers a rebuilt
                                                // "Admin Added User" record with msg_type "2". That
                                                // record replaces the message field, so the saved
                                                // and broadcast text is this record rather than the
                                                // raw push. The alias form also carries alias and
                                                // profile keys.
                                                if (isgroupexit == 0) {
                                                    JSONObject j = new JSONObject();
                                                    j.put("message", "Admin Added User");
                                                    j.put("type", "TEXT");
                                                    j.put("subject", jsonObject.getString("subject"));
                                                    j.put("from", jsonObject.getString("from"));
                                                    j.put("msg_type", "2");
                                                    j.put("msg_id", jsonObject.getString("msg_id"));
                                                    j.put("added", jsonObject.getString("added"));
                                                    j.put("addedAliasName", jsonObject.getString("aliasName"));
                                                    j.put("to", jsonObject.getString("to"));
                                                    j.put("date", jsonObject.getString("date"));
                                                    j.put("members", jsonObject.getString("members"));
                                                    j.put("module", "Alias");
                                                    j.put("aliasId", jsonObject.getString("aliasId"));
                                                    j.put("aliasName", jsonObject.getString("aliasName"));
                                                    j.put("profile", jsonObject.getString("profile"));
                                                    message = j.toString();
                                                    db.updateMembers(jsonObject.getString("to"), jsonObject.getString("members"));
                                                    extras.putString("msg_type_value", "2");
                                                }
                                                // Refreshes the chat service whether or not the
                                                // group was newly inserted.
                                                xmppservice.refresh(context);
                                                break;
                                            case "2":
                                                db.updateMembers(jsonObject.getString("to"), jsonObject.getString("members"));
                                                extras.putString("msg_type_value", "2");
                                                xmppservice.refresh(context);
                                                break;
                                            case "3":
                                                //Admin change group subject //number 3
                                                db.updateGroupStatus(jsonObject.getString("to"), jsonObject.getString("subject"));
                                                extras.putString("subject", jsonObject.getString("subject"));
                                                extras.putString("msg_type_value", "3");
                                                break;
                                            case "4":
                                                //Admin change group icon //number 4
                                                db.updateGroupIcon(jsonObject.getString("to"), jsonObject.getString("image_url"));
                                                extras.putString("image_url", jsonObject.getString("image_url"));
                                                extras.putString("msg_type_value", "4");
                                                break;
                                            case "5":
                                                db.updateMembers(jsonObject.getString("to"), jsonObject.getString("members"));
                                                extras.putString("msg_type_value", "5");
                                                xmppservice.refresh(context);
                                                break;
                                            case "6":
                                                db.updateMembers(jsonObject.getString("to"), jsonObject.getString("members"));
                                                extras.putString("msg_type_value", "6");
                                                xmppservice.refresh(context);
                                                break;
                                            case "7":
                                                //Admin will make another member as Admin position //number 7
                                                db.MakeAsAdminUpdate(db, jsonObject);
                                                extras.putString("msg_type_value", "7");
                                                break;
                                            case "8":
                                                //Admin will dismiss another admin as Admin position //number 8
                                                db.DismissAsAdminUpdate(db, jsonObject);
                                                extras.putString("msg_type_value", "8");
                                                break;

                                        }
                                    }
                                    // The message field holds either the raw payload read above or
                                    // the record rebuilt in case "1".
                                    extras.putString("message", message);
                                    myIntent.putExtras(extras);
                                    // The alias path saves group messages keyed by "groupid"; the
                                    // normal path below keys them by "to".
                                    id = db.SaveMessage(Constants.GROUPCHATS, jsonObject.getString("msg_id"), jsonObject.getString("groupid"), message, false, "1", "0");
                                    // Unread count, broadcast, notification and download all run
                                    // only after a nonzero save.
                                    if (id != 0) {
                                        db.Update_Unread_Count("groups", jsonObject.getString("to"));
                                        CommonMethods.SendBroadCastGroupMessage(context, jsonObject.getString("msg_id"), jsonObject.getString("to"), jsonObject.getString("from"), myIntent, 1);
                                        CommonMethods.displayNotificationAlias(getApplicationContext(), jsonObject.getString("to"));
                                        CommonMethods.RequestForDownload(context, db, Constants.GROUPCHATS, jsonObject.getString("msg_id"), jsonObject.toString(), jsonObject.getString("to"));
                                    } else {
                                        // When the save returns zero, the alias path still
                                        // broadcasts, but with a null Intent, so listeners get no
                                        // extras.
                                        CommonMethods.SendBroadCastGroupMessage(context, jsonObject.getString("msg_id"), jsonObject.getString("to"), jsonObject.getString("from"), null, 1);
                                    }
                                }
                            }

                        } else {
                            // The normal path mirrors the alias path, with sql.DB, the "xmpp"
                            // action, the final argument 0 and displayNotification. Unlike the
                            // alias path, it adds no contact entry before saving.
                            sql.DB db = sql.DB.getInstance(context);
                            Intent myIntent = new Intent("xmpp");
                            Bundle extras = new Bundle();
                            extras.putString("message", jsonObject.toString());
                            extras.putString("user", jsonObject.getString("to"));
                            extras.putString("id", jsonObject.getString("msg_id"));
                            if (!jsonObject.has("subject")) {
                                // Blocked senders are dropped silently, checked against the normal
                                // block list.
                                if (!CommonMethods.UserIsBlock(this, jsonObject.getString("from"))) {
                                    id = db.SaveMessage(Constants.CHATS, jsonObject.getString("msg_id"), jsonObject.getString("from"), jsonObject.toString(), false, "1", "0");
                                    if (id != 0) {
                                        myIntent.putExtras(extras);
                                        // Same three-way split as the alias path. Only the
                                        // broadcast flag and the notification method differ.
                                        if (jsonObject.has("msg_type")) {
                                            ChatMsgTypeMethod(context, jsonObject, CommonMethods.contactExists(jsonObject.getString("from"), context), myIntent);
                                        } else if (jsonObject.has("msgType")) {
                                            db.Update_Unread_Count("contacts", jsonObject.getString("from"));
                                            CommonMethods.SendBroadCastMessage(context, jsonObject.getString("msg_id"), jsonObject.getString("msgType"), jsonObject.getString("from") + "@localhost/Smack", myIntent, 0);
                                            CommonMethods.displayNotification(context, jsonObject.getString("from"));
                                        } else {
                                            db.Update_Unread_Count("contacts", jsonObject.getString("from"));
                                            CommonMethods.SendBroadCastMessage(context, jsonObject.getString("msg_id"), "", jsonObject.getString("from") + "@localhost/Smack", myIntent, 0);
                                            CommonMethods.displayNotification(context, jsonObject.getString("from"));
                                        }
                                        CommonMethods.RequestForDownload(context, db, Constants.CHATS, jsonObject.getString("msg_id"), jsonObject.toString(), jsonObject.getString("to"));
                                    }
                                }
                            }else{
                                // Unlike the alias path, a false result here goes to the else at
                                // the end, which broadcasts with a null Intent.
                                if (db.CheckGroupMessageExit(jsonObject.getString("msg_id"))) {
                                    extras.putString("from", jsonObject.getString("from"));
                                    if (jsonObject.has("msg_type")) {
                                        switch (jsonObject.getString("msg_type")) {
                                            case "1":
                                                //Admin add user into group // number 1
                                                String profile = "";
                                                if (jsonObject.has("image_url")) {
                                                    profile = jsonObject.getString("image_url");
                                                } else {
                                                    profile = "";
                                                }
                                                long isgroupexit = db.insertGroup(jsonObject.getString("groupid"), jsonObject.getString("subject"), profile, jsonObject.getString("members"), Constants.NON_VERIFY_CONTACTS);
                                                // Same rebuilt "Admin Added User" record as the
                                                // alias path, without the alias and profile keys.
                                                if (isgroupexit == 0) {
                                                    JSONObject j = new JSONObject();
                                                    j.put("message", "Admin Added User");
                                                    j.put("type", "TEXT");
                                                    j.put("subject", jsonObject.getString("subject"));
                                                    j.put("from", jsonObject.getString("from"));
                                                    j.put("msg_type", "2");
                                                    j.put("msg_id", jsonObject.getString("msg_id"));
                                                    j.put("added", jsonObject.getString("added"));
                                                    j.put("to", jsonObject.getString("to"));
                                                    j.put("date", jsonObject.getString("date"));
                                                    j.put("members", jsonObject.getString("members"));
                                                    message = j.toString();
                                                    db.updateMembers(jsonObject.getString("to"), jsonObject.getString("members"));
                                                    extras.putString("msg_type_value", "2");
                                                }
                                                xmppservice.refresh(context);
                                                break;
                                            case "2":
                                                db.updateMembers(jsonObject.getString("to"), jsonObject.getString("members"));
                                                extras.putString("msg_type_value", "2");
                                                xmppservice.refresh(context);
                                                break;
                                            case "3":
                                                //Admin change group subject //number 3
                                                db.updateGroupStatus(jsonObject.getString("to"), jsonObject.getString("subject"));
                                                extras.putString("subject", jsonObject.getString("subject"));
                                                extras.putString("msg_type_value", "3");
                                                break;
                                            case "4":
                                                //Admin change group icon //number 4
                                                db.updateGroupIcon(jsonObject.getString("to"), jsonObject.getString("image_url"));
                                                extras.putString("image_url", jsonObject.getString("image_url"));
                                                extras.putString("msg_type_value", "4");
                                                break;
                                            case "5":
                                                db.updateMembers(jsonObject.getString("to"), jsonObject.getString("members"));
                                                extras.putString("msg_type_value", "5");
                                                xmppservice.refresh(context);
                                                break;
                                            case "6":
                                                db.updateMembers(jsonObject.getString("to"), jsonObject.getString("members"));
                                                extras.putString("msg_type_value", "6");
                                                xmppservice.refresh(context);
                                                break;
                                            case "7":
                                                //Admin will make another member as Admin position //number 7
                                                db.MakeAsAdminUpdate(db, jsonObject);
                                                extras.putString("msg_type_value", "7");
                                                break;
                                            case "8":
                                                //Admin will dismiss another admin as Admin position //number 8
                                                db.DismissAsAdminUpdate(db, jsonObject);
                                                extras.putString("msg_type_value", "8");
                                                break;

                                        }
                                    }
                                    extras.putString("message", message);
                                    myIntent.putExtras(extras);
                                    // Keyed by "to", the same id used for the unread count and the
                                    // notification.
                                    id = db.SaveMessage(Constants.GROUPCHATS, jsonObject.getString("msg_id"), jsonObject.getString("to"), message, false, "1", "0");
                                    if (id != 0) {
                                        db.Update_Unread_Count("groups", jsonObject.getString("to"));
                                        CommonMethods.SendBroadCastGroupMessage(context, jsonObject.getString("msg_id"), jsonObject.getString("to"), jsonObject.getString("from"), myIntent, 0);
                                        CommonMethods.displayNotification(getApplicationContext(), jsonObject.getString("to"));
                                        CommonMethods.RequestForDownload(context, db, Constants.GROUPCHATS, jsonObject.getString("msg_id"), jsonObject.toString(), jsonObject.getString("to"));
                                    }
                                } else {
                                    // Reached when CheckGroupMessageExit is false. Only a
                                    // broadcast without extras is sent; nothing is saved.
                                    CommonMethods.SendBroadCastGroupMessage(context, jsonObject.getString("msg_id"), jsonObject.getString("to"), jsonObject.getString("from"), null, 0);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Logs.d("GCMNormal", "ex", e);
                }
                break;
            // Flasher pushes are stored in their own database and shown as their own notification.
            // Pushes whose "userid" matches this device's flash ID are ignored.
            case "FlasherMode":
                try {

                    message = intent.getStringExtra("message");
                    JSONObject jobj = new JSONObject(message);
                    from = jobj.getString("username");
                    String flashId = jobj.getString("userid");
                    if(!flashId.equalsIgnoreCase(sp.GetFlashID())) {

                        // Inside this case the switch has already matched, so this always reads
                        // "FlasherMode". That value is stored with the notification.
                        String param3 = intent.getStringExtra("param3");
                        // A new flasher DB object is made on each push, unlike the chat
                        // singletons.
                        DB db = new DB(context);
                        // Payloads without "category" use "" as their category.
                        String category = jobj.has("category") ? jobj.getString("category") : "";
                        // Stores and notifies only when CheckNotification returns true for this id
                        // and category, so a repeated push with the same pair is skipped.
                        boolean newFlash = db.CheckNotification(flashId, category);
                        if (newFlash) {
                            db.insertNotification(from, message, param3, flashId, category);
                            CommonMethods.displayNotificationFlasher(context, "You got a flasher from " + from);
                        }

                    }
                } catch (JSONException ex) {
                    Logs.d("GCMNormal", "ex", ex);
                }

                break;
            // Runs only for a logged-in user. When the payload's username and android_id both
            // match the stored ones (case-insensitive), the local account is deleted and the home
            // screen opens.
            case "DuplicateAccount":
                if (!TextUtils.isEmpty(sp.GetUserName())) {
                    message = intent.getStringExtra("message");
                    try {
                        JSONObject jobj = new JSONObject(message);
                        from = jobj.getString("username");
                        String android_id = jobj.getString("android_id");
                        Logs.d("android_id", "::" + android_id + "::" + sp.GetDeviceID());
                        if (from.equalsIgnoreCase(sp.GetUserName()) && sp.GetDeviceID().equalsIgnoreCase(android_id)) {
                            // Toast and startActivity are posted to the main looper, because the
                            // base intent service calls onMessage on a worker thread that has no
                            // looper of its own.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, "CalbeNor don't support a single account on multiple devices", Toast.LENGTH_LONG).show();
                                    // The account is deleted before HomeActivity starts, so the
                                    // new screen opens with no logged-in user.
                                    CommonMethods.DeleteAccount(context);
                                    Intent i = new Intent(context, HomeActivity.class);
                                    // Started from a service, so a new task is required
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);

                                }
                            });
                        }
                    } catch (JSONException ex) {
                        // A malformed payload only prints the stack trace, and the account is left
                        // as it is.
                        ex.printStackTrace();
                    }
                }
                break;
            case "ForeGroundServiceRequest":
                // Lets the server ask for the background services to be started through the shared
                // helper.
                CommonMethods.StartServiceMethod(context);
                break;
        }


    }

    /**
     * Handles chat payloads that carry "msg_type" as calls. It posts a missed-call notification,
     * broadcasts the prepared Intent, and starts the call service if it is not ready. It is called
     * after the save, in place of the unread-count and broadcast helpers.
     */
    private void ChatMsgTypeMethod(Context context, final JSONObject jsonObject, String From, Intent myIntent) throws JSONException {
        // getBoolean throws JSONException when "isVideo" is missing or not a boolean. The
        // exception reaches onMessage's catch, so no broadcast or download follows. true passes 1
        // (video) and false passes 0.
        if (jsonObject.getBoolean("isVideo")) {
            CommonMethods.SendMissCallNotification(context, From, 1);
        } else {
            CommonMethods.SendMissCallNotification(context, From, 0);
        }
        // Broadcasts the Intent directly, so listeners of "xmpp" or "xmppAlias" receive the extras
        // filled in onMessage.
        sendBroadcast(myIntent);
        // Starts the call service only when it is not ready, which avoids a second start request.
        if (!LinphoneService.isReady())
            startService(new Intent(android.content.Intent.ACTION_MAIN).setClass(context, LinphoneService.class));
    }

    /**
     * Only logs that the server dropped pending messages; the dropped messages are not fetched
     * again.
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Logs.i("GCMBaseIntentService", "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        // Logs the error id only; the registration state is left unchanged.
        Logs.e("GCMBaseIntentService", "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Logs.e("GCMBaseIntentService", "Received recoverable error: " + errorId);
        // Returns the base class's result, which tells the GCM library whether to retry the failed
        // operation.
        return super.onRecoverableError(context, errorId);
    }

    @SuppressLint("NewApi")
    private static void generateNotification(Context context, String message, Bitmap myBitmap) {

    }
}
