package util;

import alias.code.activity.AliasChatWindow;
import alias.code.preferences.AliasNotificationsPreferences;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import flasher.code.Flasher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.calbenor.ChatWindow;
import net.calbenor.UIApplication;

import normalmode.code.backgroundtasks.AliasDeliveryMessages;
import normalmode.code.backgroundtasks.DeliveryMessages;
import normalmode.code.backgroundtasks.RefreshContacts;
import normalmode.code.backgroundtasks.ResendBroadCast;
import normalmode.code.backgroundtasks.ResendGroupMessages;
import normalmode.code.backgroundtasks.ResendMessages;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.MessageEventNotificationListener;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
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
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jivesoftware.smackx.search.UserSearch;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneService;

import preferences.NotificationsPreferences;
import preferences.UserInfoPreferences;

import service.GPSTracker;

import sql.AliasDB;
import sql.DB;
import sql.FlasherDB;

public class xmppservice extends Service {
    public static ArrayList<String> groups;
    public static MultiUserChat[] multi;
    Timer timer;
    private long id;
    public static XMPPConnection connection;
    MediaPlayer mediaPlayer;

        static {
        try {
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (ClassNotFoundException ex) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectMethod();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                ConnectMethod();
            }
        }, 1000, 2 * 60 * 1000);

    }

    private void ConnectMethod() {
        if (!IsConnected()) {
            StrictMode.ThreadPolicy policy = null;
            if (Build.VERSION.SDK_INT >= 9) {
                policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            }
            if (Build.VERSION.SDK_INT >= 9) {
                StrictMode.setThreadPolicy(policy);
            }
            try {
                Connect();
            } catch (IllegalStateException | XMPPException e) {
            }
        } else {
            refresh(xmppservice.this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) timer.cancel();

    }

    public static boolean IsConnected() {

        return connection != null && connection.isConnected();
    }

    public static void refresh(Context context) {
        if (IsConnected()) {
            DB db = DB.getInstance(context);
            AliasDB adb = AliasDB.getInstance(context);
            UserInfoPreferences userInfoPreferences = new UserInfoPreferences(context);
            groups = db.getAllGroups();
            ArrayList<String> grp = adb.getAllGroups();
            groups.addAll(grp);
            multi = new MultiUserChat[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                try {
                    String groupName = groups.get(i).trim() + "@" + "conference.localhost";
                    multi[i] = new MultiUserChat(connection, groupName);
                    DiscussionHistory history = new DiscussionHistory();
                    history.setSince(new Date());
                    String username = userInfoPreferences.GetUserName();
                    multi[i].join(username + "@localhost");
                } catch (Exception e) {
                    Logs.e("e", "e", e);

                }
        }

    }
    }

    public void Connect() throws XMPPException, IllegalStateException {
        final DB db = DB.getInstance(xmppservice.this);
        final AliasDB aliasDB = AliasDB.getInstance(xmppservice.this);
        final FlasherDB flasherdb = new FlasherDB(getApplicationContext());
        ConnectionConfiguration connConfig = new ConnectionConfiguration(Constants.XMPPServerDomain,
                5222, "localhost");
        connection = new XMPPConnection(connConfig);
        try {
            SmackAndroid.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        connection.connect();
        final UserInfoPreferences userInfoPreferences = new UserInfoPreferences(this);

        ProviderManager pm = ProviderManager.getInstance();
        configure(pm); // registers the providers for the XMPP extensions used here

        connection.addConnectionListener(new ConnectionListener() {
            @Override
            public void reconnectionSuccessful() {

                ReConnection(xmppservice.this);
            }

            @Override
            public void reconnectionFailed(Exception e) {
                Logs.e("ConnectionListener", "Failed to reconnect to the XMPP server.", true);

            }

            @Override
            public void reconnectingIn(int seconds) {
                Logs.e("ConnectionListener", "Reconnecting in " + seconds + " seconds.", true);

            }

            @Override
            public void connectionClosedOnError(Exception e) {

                Logs.e("ConnectionListener", "Connection to XMPP server was lost.", true);

            }

            @Override
            public void connectionClosed() {

                Logs.e("ConnectionListener", "XMPP connection was closed.", true);

            }
        });

        try {
            MessageEventManagerMethod();

        } catch (IllegalStateException dine) {
            Logs.d("MessageEvent", "Ex", dine);
        }
        MessageTypeFilter filter = new MessageTypeFilter(Message.Type.chat);
        MessageTypeFilter aliasFilter = new MessageTypeFilter(Message.Type.headline);


        PacketListener myXMPPListener = new PacketListener() {

            @Override
            public void processPacket(Packet packet) {
                Logs.e("ui", packet.toXML());
                final Message message = (Message) packet;

                try {
                    Logs.d("xmppsResponse", "::" + message.getBody());
                    final JSONObject jsonObject = new JSONObject(message.getBody());
                    Intent i;
                    if (jsonObject.has("module")) {
                        i = new Intent("xmppAlias");
                    } else {
                        i = new Intent("xmpp");
                    }
                    Bundle b = new Bundle();
                    Logs.e("message", message.getBody());
                    b.putString("message", message.getBody());
                    b.putString("user", message.getFrom());
                    b.putString("id", message.getPacketID());
                    i.putExtras(b);
                    String u = message.getFrom();
                    switch (jsonObject.getInt("case")) {
                        case 1:
                            if (jsonObject.has("module")) {
                                ChangeStatusResponse(u, aliasDB, jsonObject);
                            } else {
                                ChangeStatusResponse(u, db, jsonObject);
                            }
                            b.putString("status", jsonObject.getString("status"));
                            i.putExtras(b);
                            sendBroadcast(i);
                            break;
                        case 2:
                            if (jsonObject.has("module")) {
                                aliasDB.insertContact(u.substring(0, u.indexOf("@")), jsonObject.getString("status"),
                                        jsonObject.getString("profile"), "", 0, 0, 0, 0, "", jsonObject.getString("aliasId"), jsonObject.getString("aliasName"), jsonObject.getString("hashTag"), Constants.VERIFY_CONTACTS);
                                b.putString("name", jsonObject.getString("aliasName"));
                                b.putString("url", jsonObject.getString("profile"));
                                b.putString("status", jsonObject.getString("status"));

                            } else {
                                if (jsonObject.has("flasher")) {
                                    flasherdb.insertContact(jsonObject.getString("from"),jsonObject.getString("username"),"");
                                }else {

                                    b.putString("url", jsonObject.getString("url"));
                                }
                            }

                            DiskCacheUtils.removeFromCache(jsonObject.getString("url"), ImageLoader.getInstance().getDiskCache());
                            MemoryCacheUtils.removeFromCache(jsonObject.getString("url"), ImageLoader.getInstance().getMemoryCache());

                            i.putExtras(b);
                            sendBroadcast(i);
                            break;
                        case 3:
                            RefreshContactResponse();
                            break;
                        case 5:
                            SendLocationResponse(jsonObject);
                            break;
                        case 6:
                            if (jsonObject.has("module")) {
                                AllowTrackingResponse(aliasDB, u, message, jsonObject);
                            } else {
                                AllowTrackingResponse(db, u, message, jsonObject);
                            }
                            break;
                        case 7:
                            FlasherGPSLocation(packet);
                            break;
                        case 8:
                            if (jsonObject.has("module")) {
                                ChangeGPSLocationAlias(packet);
                            } else {
                                ChangeGPSLocation(packet);
                            }
                            break;
                        case 9:
                            String groupName = jsonObject.getString("groupname");
                            String userName = jsonObject.getString("username");
                            b.putString("ChangeLocation", "ChangeLocation");
                            i.putExtras(b);
                            if (jsonObject.has("module")) {
                                ChangeAliasResponse(aliasDB, i, groupName, userName, jsonObject);
                            } else {
                                ChangeNormalResponse(db, i, groupName, userName, jsonObject);
                            }
                            break;
                        case 10:
                            if (jsonObject.has("module")) {
                                ChangeAliasSetting(aliasDB, i, jsonObject);
                            } else {
                                ChangeNormalSetting(db, i, jsonObject);
                            }
                            break;

                        case 11:
                            if (jsonObject.has("module")) {
                                if (CommonMethods.AliasUserIsBlock(xmppservice.this, u.substring(0, u.indexOf("@")))) {
                                    return;
                                }
                                try {
                                    aliasDB.insertContact(u.substring(0, u.indexOf("@")), "", jsonObject.getString("profile"), "", 0, 0, 0, 0, "", jsonObject.getString("aliasId"), jsonObject.getString("aliasName"), jsonObject.getString("hashTag"), Constants.NON_VERIFY_CONTACTS);
                                    id = aliasDB.SaveMessage(Constants.CHATS, jsonObject.getString("msg_id"), u.substring(0, u.indexOf("@")), message.getBody(), false, "1", "0");

                                    if (id != 0) {
                                        if (jsonObject.has("msg_type")) {
                                            ChatMsgTypeMethod(jsonObject, CommonMethods.contactExistsAlias(u.substring(0, u.indexOf("@")), xmppservice.this), i);
                                        } else if (jsonObject.has("msgType")) {
                                            aliasDB.Update_Unread_Count("contacts", u.substring(0, u.indexOf("@")));
                                            CommonMethods.SendBroadCastMessage(xmppservice.this, jsonObject.getString("msg_id"), jsonObject.getString("msgType"), packet.getFrom(), i, 1);
                                            CommonMethods.displayNotificationAlias(xmppservice.this, u.substring(0, u.indexOf("@")));

                                        } else {

                                            aliasDB.Update_Unread_Count("contacts", u.substring(0, u.indexOf("@")));
                                            CommonMethods.SendBroadCastMessage(xmppservice.this, jsonObject.getString("msg_id"), "", packet.getFrom(), i, 1);
                                            CommonMethods.displayNotificationAlias(xmppservice.this, u.substring(0, u.indexOf("@")));
                                        }
                                        CommonMethods.RequestForDownload(xmppservice.this, aliasDB, Constants.CHATS, jsonObject.getString("msg_id"), message.getBody(), u);
                                    }
                                } catch (JSONException je) {
                                    Logs.e("e", "E", je);
                                }
                            } else {
                                if (CommonMethods.UserIsBlock(xmppservice.this, u.substring(0, u.indexOf("@")))) {
                                    return;
                                }
                                id = db.SaveMessage(Constants.CHATS, jsonObject.getString("msg_id"), u.substring(0, u.indexOf("@")), message.getBody(), false, "1", "0");
                                if (id != 0) {
                                    db.Update_Unread_Count("contacts", u.substring(0, u.indexOf("@")));
                                    if (jsonObject.has("msg_type")) {
                                        ChatMsgTypeMethod(jsonObject, CommonMethods.contactExists(u.substring(0, u.indexOf("@")), xmppservice.this), i);
                                    } else if (jsonObject.has("msgType")) {
                                        db.Update_Unread_Count("contacts", u.substring(0, u.indexOf("@")));
                                        CommonMethods.SendBroadCastMessage(xmppservice.this, jsonObject.getString("msg_id"), jsonObject.getString("msgType"), packet.getFrom(), i, 0);
                                        CommonMethods.displayNotification(xmppservice.this, u.substring(0, u.indexOf("@")));
                                    } else {
                                        db.Update_Unread_Count("contacts", u.substring(0, u.indexOf("@")));
                                        CommonMethods.SendBroadCastMessage(xmppservice.this, jsonObject.getString("msg_id"), "", packet.getFrom(), i, 0);
                                        CommonMethods.displayNotification(xmppservice.this, u.substring(0, u.indexOf("@")));
                                    }

                                    CommonMethods.RequestForDownload(xmppservice.this, db, Constants.CHATS, jsonObject.getString("msg_id"), message.getBody(), u);
                                }
                            }
                            break;
                        case 12:
                            if (jsonObject.has("module")) {
                                ChangeLastSeenLocationAlias(packet);
                            } else {
                                ChangeLastSeenLocation(packet);
                            }
                            break;
                        default:

                    }

                } catch (JSONException e) {
                    Logs.e("e", "E", e);
                }

            }
        };
        connection.addPacketListener(myXMPPListener, aliasFilter);

        PacketListener aliasListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                JSONObject jsonObject;
                final Message message = (Message) packet;
                Logs.d("messagexxx", "::" + message.getBody());
                try {
                    jsonObject = new JSONObject(message.getBody());
                    Intent i;
                    if (jsonObject.has("module")) {
                        i = new Intent("xmppAlias");
                    } else if (jsonObject.has("location")) {
                        i = new Intent("flasher");
                    } else {
                        i = new Intent("xmpp");
                    }
                    Bundle b = new Bundle();
                    b.putString("user", message.getFrom());
                    if (jsonObject.has("realtimelocation")) {
                        b.putString("realtimelocation", "");
                        b.putString("msg", jsonObject.toString());
                        b.putString("user", "");
                        if (jsonObject.has("module")) {
                            String u = message.getFrom();
                            if (!jsonObject.has("groupname")) {
                                aliasDB.updateLocation(u.substring(0, u.indexOf("@")), jsonObject.getString("latitude") + "," + jsonObject.getString("longitude"));
                            }
                        } else {
                            String u = message.getFrom();

                            if (!jsonObject.has("groupname")) {
                                db.updateLocation(u.substring(0, u.indexOf("@")), jsonObject.getString("latitude") + "," + jsonObject.getString("longitude"));
                            }
                        }
                        i.putExtras(b);
                        sendBroadcast(i);
                    } else if (jsonObject.has("realtimelastseen")) {
                        String u = message.getFrom();
                        b.putBoolean("realtimelastseen", jsonObject.getBoolean("realtimelastseen"));
                        b.putString("user", u.substring(0, u.indexOf("@")));
                        i.putExtras(b);
                        sendBroadcast(i);
                    } else if (jsonObject.has("ptt_feedback")) {
                        String userValue = message.getFrom();

                        if (jsonObject.has("module")) {
                            aliasDB.Update_PTT_User("contacts", userValue.substring(0, userValue.indexOf("@")),
                                    jsonObject.getBoolean("ptt_feedback") ? 1 : 0);
                        } else {
                            db.Update_PTT_User("contacts", userValue.substring(0, userValue.indexOf("@")),
                                    jsonObject.getBoolean("ptt_feedback") ? 1 : 0);
                        }
                        b.putBoolean("ptt_feedback", jsonObject.getBoolean("ptt_feedback"));
                        b.putString("user", userValue);
                        i.putExtras(b);
                        sendBroadcast(i);
                    } else if (jsonObject.has("tracking_feedback")) {
                        String userValue = message.getFrom();
                        if (jsonObject.has("module")) {

                            aliasDB.Update_Track_User("contacts", userValue.substring(0, userValue.indexOf("@")),
                                    jsonObject.getBoolean("tracking_feedback") ? 1 : 0);
                        } else {
                            db.Update_Track_User("contacts", userValue.substring(0, userValue.indexOf("@")),
                                    jsonObject.getBoolean("tracking_feedback") ? 1 : 0);
                        }
                        b.putBoolean("tracking_feedback", jsonObject.getBoolean("tracking_feedback"));
                        b.putString("user", userValue);
                        i.putExtras(b);
                        sendBroadcast(i);
                    } else if (jsonObject.has("location")) {
                        b.putString("action", "dynamic_flasher_update");
                        b.putString("msg", jsonObject.toString());
                        i.putExtras(b);
                        sendBroadcast(i);

                    } else if (jsonObject.has("type")) {

                        Logs.d("Status", "::" + jsonObject.getString("msg_status"));
                        String u = message.getFrom();

                        String u1 = u.replace(u.substring(0, u.indexOf("@")) + "@conference.localhost/", "");
                        String st = "";
                        if (jsonObject.has("module")) {
                            st = aliasDB.UpdateStatusDelivery(Constants.GROUPCHATS, jsonObject.getString("msg_status"), jsonObject.getString("msg_id"), "",
                                    u1.substring(0, u1.indexOf("@")));
                            b.putString("message", aliasDB.getSingleGroupMessages(jsonObject.getString("msg_id")).getMessage());
                        } else {
                            st = db.UpdateStatusDelivery(Constants.GROUPCHATS, jsonObject.getString("msg_status"), jsonObject.getString("msg_id"), "",
                                    u1.substring(0, u1.indexOf("@")));
                            b.putString("message", db.getSingleGroupMessages(jsonObject.getString("msg_id")).getMessage());
                        }

                        b.putString("action", "msgupdate");
                        b.putString("msg_status", st);
                        b.putString("msg_id", jsonObject.getString("msg_id"));
                        i.putExtras(b);
                        sendBroadcast(i);
                    } else {
                        Logs.d("Status", "::" + jsonObject);

                        String u = message.getFrom();
                        String st = jsonObject.getString("msg_status");
                        String st1 = jsonObject.getString("msg_status");
                        String broadId = "";
                        if (jsonObject.has("module")) {
                            st = aliasDB.UpdateStatusDelivery(Constants.CHATS, st, jsonObject.getString("msg_id"), "", u.substring(0, u.indexOf("@")));
                            if (jsonObject.has("msgType")) {
                                broadId = jsonObject.getString("msgType");
                                st1 = aliasDB.UpdateStatusDelivery(Constants.BROADCASTCHATS, st1, broadId, "", u.substring(0, u.indexOf("@")));
                                b.putString("message", aliasDB.getSingleBroadcastMessages(broadId).getMessage());
                            }

                        } else {
                            st = db.UpdateStatusDelivery(Constants.CHATS, st, jsonObject.getString("msg_id"), "", u.substring(0, u.indexOf("@")));
                            if (jsonObject.has("msgType")) {
                                broadId = jsonObject.getString("msgType");
                                st1 = db.UpdateStatusDelivery(Constants.BROADCASTCHATS, st1, broadId, "", u.substring(0, u.indexOf("@")));
                                b.putString("message", db.getSingleBroadcastMessages(broadId).getMessage());
                            }

                        }
                        b.putString("action", "msgupdate");
                        b.putString("msg_status", st);
                        b.putString("msg_id", jsonObject.getString("msg_id"));
                        b.putString("msgType", broadId);
                        b.putString("msgStatus", st1);
                        b.putString("msg_status", st);
                        i.putExtras(b);
                        sendBroadcast(i);
                    }
                } catch (JSONException je) {
                    Logs.e("ad", "n", je);

                }

            }
        };
        PacketExtensionFilter filterRead = new PacketExtensionFilter("urn:xmpp:read");
        connection.addPacketListener(aliasListener, filterRead);

        MultiUserChat.addInvitationListener(connection, new InvitationListener() {
            @Override
            public void invitationReceived(Connection conn, String room, String inviter, String reason, String password, Message invitationMessage) {
                SendMessageToGroup(reason);
                Logs.e(room, inviter + "," + reason + "," + password);
            }
        });
        connection.login(userInfoPreferences.GetUserName(), userInfoPreferences.GetPassword());

        ReConnection(xmppservice.this);
        DeliveryReceiptManager.getInstanceFor(connection).enableAutoReceipts();
        DeliveryReceiptManager.getInstanceFor(connection).addReceiptReceivedListener(new ReceiptReceivedListener() {
            @Override
            public void onReceiptReceived(String receiptFrom, String receiptTo, String deliveredmgsid) {

                Logs.e("Message Delivered  To=", receiptFrom + ", From =  " + receiptTo + " , ID= " + deliveredmgsid);

            }
        });
        MessageTypeFilter filter1 = new MessageTypeFilter(Message.Type.groupchat);

        PacketListener myXMPPListener1 = new PacketListener() {

            @Override
            public void processPacket(Packet packet) {
                Logs.e("mf", "message aaya hain");
                Message message = (Message) packet;
                Logs.e("message", message.toXML());
                if (message.getBody() != null) {

                    SendMessageToGroup(message.getBody());
                }
            }

        };
        connection.addPacketListener(myXMPPListener1, filter1);

        try {
            PingManagerMethod();

        } catch (IllegalStateException dine) {
            Logs.d("PingManager", "Ex", dine);
        }


        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                final Message message = (Message) packet;

                final String xml = message.toXML();
                Logs.e("xml", xml);
                String u = message.getFrom();
                Logs.e("xml", "::" + message.getBody());
                if (xml.contains("<composing xmlns=")) {
                    Logs.e("Meramessage", "::" + xml);
                    Intent i = new Intent("xmpp");
                    Bundle b = new Bundle();
                    b.putBoolean("typing", true);
                    b.putString("user", message.getFrom());
                    i.putExtras(b);
                    if (!CommonMethods.UserIsBlock(xmppservice.this, u.substring(0, u.indexOf("@")))) {

                        sendBroadcast(i);
                    }
                } else if (xml.contains("<paused xmlns=")) {
                    Intent i = new Intent("xmpp");
                    Bundle b = new Bundle();
                    b.putBoolean("typing", false);
                    b.putString("user", message.getFrom());
                    i.putExtras(b);
                    if (!CommonMethods.UserIsBlock(xmppservice.this, u.substring(0, u.indexOf("@")))) {
                        sendBroadcast(i);
                    }

                } else if (xml.contains("<active xmlns=")) {
                    Intent i = new Intent("xmppAlias");
                    Bundle b = new Bundle();
                    b.putBoolean("typing", true);
                    b.putString("user", message.getFrom());
                    i.putExtras(b);
                    if (!CommonMethods.AliasUserIsBlock(xmppservice.this, u.substring(0, u.indexOf("@")))) {

                        sendBroadcast(i);
                    }
                } else if (xml.contains("<inactive xmlns=")) {
                    Intent i = new Intent("xmppAlias");
                    Bundle b = new Bundle();
                    b.putBoolean("typing", false);
                    b.putString("user", message.getFrom());
                    i.putExtras(b);
                    if (!CommonMethods.AliasUserIsBlock(xmppservice.this, u.substring(0, u.indexOf("@")))) {
                        sendBroadcast(i);
                    }

                }
                final JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(message.getBody());
                    Logs.e("xml", ":1:" + jsonObject);
                    if (jsonObject.has("blocked")) {
                        try {
                            if (jsonObject.has("module")) {

                                aliasDB.Update_Is_Blocked("contacts", u.substring(0, u.indexOf("@")), jsonObject.getBoolean("blocked"));
                            } else {

                                db.Update_Is_Blocked("contacts", u.substring(0, u.indexOf("@")), jsonObject.getBoolean("blocked"));
                            }
                        } catch (JSONException la) {

                        }
                        return;
                    }

                    if (jsonObject.has("flasherRefresh")) {
                        Intent flasherIntent = new Intent("flasher");
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("UserName", u.substring(0, u.indexOf("@")));
                        bundle1.putString("ClassName", Flasher.class.getName());
                        flasherIntent.putExtras(bundle1);
                        xmppservice.this.sendBroadcast(flasherIntent);
                    } else if (jsonObject.has("case")) {
                        try {
                            if (jsonObject.has("module")) {
                                AliasNotificationsPreferences preferences = new AliasNotificationsPreferences(xmppservice.this);
                                if (preferences.GetPanicToneState()) {
                                    CommonMethods.PanicModeSoundAlias(xmppservice.this, jsonObject, u);
                                }
                            } else {
                                NotificationsPreferences preferences = new NotificationsPreferences(xmppservice.this);
                                if (preferences.GetPanicToneState()) {
                                    CommonMethods.PanicModeSound(xmppservice.this, jsonObject, u);
                                }
                            }
                        } catch (JSONException je) {
                            Logs.e(je);
                        }
                    } else if (jsonObject.has("allow_tracking")) {
                        FeedBackTrackingResponse(packet, jsonObject);
                        AllowTrackingResponse(jsonObject, u);

                    } else if (jsonObject.has("allow_ptt")) {
                        FeedBackPTTResponse(packet, jsonObject);
                        AllowPTTResponse(jsonObject, u);
                    } else if (jsonObject.has("PTT")) {
                        try {
                            String pushToTalk = jsonObject.getString("img_url");
                            if (TextUtils.isEmpty(pushToTalk)) {

                            } else {
                                Intent i;
                                if (jsonObject.has("module")) {
                                    i = new Intent("xmppAlias");
                                } else {
                                    i = new Intent("xmpp");
                                }
                                Bundle b = new Bundle();
                                b.putString("message", message.getBody());
                                b.putString("user", message.getFrom());
                                b.putString("id", message.getPacketID());
                                i.putExtras(b);

                                if (jsonObject.has("module")) {
                                    if (CommonMethods.AliasUserIsBlock(xmppservice.this, u.substring(0, u.indexOf("@")))) {
                                        return;
                                    } else {
                                        try {
                                            aliasDB.insertContact(u.substring(0, u.indexOf("@")), "", jsonObject.getString("profile"), "", 0, 0, 0, 0, "", jsonObject.getString("aliasId"), jsonObject.getString("aliasName"), jsonObject.getString("hashTag"), Constants.NON_VERIFY_CONTACTS);
                                            id = aliasDB.SaveMessage(Constants.CHATS, jsonObject.getString("msg_id"), u.substring(0, u.indexOf("@")), message.getBody(), false, "1", "0");

                                            if (id != 0) {
                                                aliasDB.Update_Unread_Count("contacts", u.substring(0, u.indexOf("@")));
                                                if (jsonObject.has("msg_type")) {
                                                    ChatMsgTypeMethod(jsonObject, CommonMethods.contactExistsAlias(u.substring(0, u.indexOf("@")), xmppservice.this), i);
                                                } else if (jsonObject.has("msgType")) {
                                                    db.Update_Unread_Count("contacts", u.substring(0, u.indexOf("@")));
                                                    CommonMethods.SendBroadCastMessage(xmppservice.this, jsonObject.getString("msg_id"), jsonObject.getString("msgType"), packet.getFrom(), i, 1);
                                                    CommonMethods.displayNotificationAlias(xmppservice.this, u.substring(0, u.indexOf("@")));

                                                } else {
                                                    db.Update_Unread_Count("contacts", u.substring(0, u.indexOf("@")));
                                                    CommonMethods.SendBroadCastMessage(xmppservice.this, jsonObject.getString("msg_id"), "", packet.getFrom(), i, 1);
                                                    CommonMethods.displayNotificationAlias(xmppservice.this, u.substring(0, u.indexOf("@")));
                                                }


                                                CommonMethods.RequestForDownload(xmppservice.this, aliasDB, Constants.CHATS, jsonObject.getString("msg_id"), message.getBody(), u);

                                            }
                                        } catch (JSONException je) {
                                            Logs.e("ex", "Ex", je);
                                        }
                                        if (!aliasDB.HiddenStatus(u.substring(0, u.indexOf("@")))) {
                                            PlayPushToTalk(pushToTalk);
                                        }
                                    }
                                } else {
                                    if (CommonMethods.UserIsBlock(xmppservice.this, u.substring(0, u.indexOf("@")))) {
                                        return;
                                    }
                                    try {
                                        id = db.SaveMessage(Constants.CHATS, jsonObject.getString("msg_id"), u.substring(0, u.indexOf("@")), message.getBody(), false, "1", "0");

                                        if (id != 0) {
                                            if (jsonObject.has("msg_type")) {
                                                ChatMsgTypeMethod(jsonObject, CommonMethods.contactExists(u.substring(0, u.indexOf("@")), xmppservice.this), i);
                                            } else if (jsonObject.has("msgType")) {
                                                db.Update_Unread_Count("contacts", u.substring(0, u.indexOf("@")));
                                                CommonMethods.SendBroadCastMessage(xmppservice.this, jsonObject.getString("msg_id"), jsonObject.getString("msgType"), packet.getFrom(), i, 0);
                                                CommonMethods.displayNotification(xmppservice.this, u.substring(0, u.indexOf("@")));

                                            } else {
                                                db.Update_Unread_Count("contacts", u.substring(0, u.indexOf("@")));
                                                CommonMethods.SendBroadCastMessage(xmppservice.this, jsonObject.getString("msg_id"), "", packet.getFrom(), i, 0);
                                                CommonMethods.displayNotification(xmppservice.this, u.substring(0, u.indexOf("@")));
                                            }


                                            CommonMethods.RequestForDownload(xmppservice.this, db, Constants.CHATS, jsonObject.getString("msg_id"), message.getBody(), u);

                                        }
                                    } catch (JSONException je) {
                                        Logs.e("ex", "Ex", je);
                                    }
                                    if (db.HiddenStatus(u.substring(0, u.indexOf("@")))) {

                                    } else {
                                        PlayPushToTalk(pushToTalk);
                                    }

                                }

                            }
                        } catch (JSONException je) {
                            Logs.d("ex", "ex", je);
                        }
                    } else if (jsonObject.has("msg_id")) {

                        Logs.e("message", ":1:" + jsonObject);
                        Intent i;
                        if (jsonObject.has("module")) {
                            i = new Intent("xmppAlias");
                        } else if (jsonObject.has("flasher")) {
                            i = new Intent("xmppFlasher");
                        } else {
                            i = new Intent("xmpp");
                        }
                        Bundle b = new Bundle();
                        b.putString("message", message.getBody());
                        b.putString("user", message.getFrom());
                        b.putString("id", message.getPacketID());
                        i.putExtras(b);

                        if (!jsonObject.has("subject")) {

                            if (jsonObject.has("flasher")) {
                                try {
                                    final String groupid = jsonObject.getString("from");
                                    if (groupid.equals(userInfoPreferences.GetFlashID())) {
                                        return;
                                    }

                                    flasherdb.insertContact(groupid, jsonObject.getString("username"), jsonObject.getString("title"));
                                    id = flasherdb.SaveMessage(Constants.CHATS, jsonObject.getString("msg_id"), groupid, message.getBody(), false, "3", "0");
                                    b.putString("message", message.getBody());
                                    b.putString("user", groupid);
                                    b.putString("id", message.getPacketID());
                                    i.putExtras(b);
                                    sendBroadcast(i);
                                    JSONObject x = new JSONObject(message.getBody());
                                    CommonMethods.displayNotificationFlasher(getApplicationContext(), groupid, "You Got a Message from " + x.getString("username"));
                                } catch (Exception ex) {
                                    Logs.e("ex", "Ex", ex);
                                }


                            } else {


                                if (jsonObject.has("module")) {
                                    if (CommonMethods.AliasUserIsBlock(xmppservice.this, u.substring(0, u.indexOf("@")))) {
                                        return;
                                    } else {
                                        try {

                                            aliasDB.insertContact(u.substring(0, u.indexOf("@")), "", jsonObject.getString("profile"), "", 0, 0, 0, 0, "", jsonObject.getString("aliasId"), jsonObject.getString("aliasName"), jsonObject.getString("hashTag"), Constants.NON_VERIFY_CONTACTS);

                                            id = aliasDB.SaveMessage(Constants.CHATS, jsonObject.getString("msg_id"), u.substring(0, u.indexOf("@")), message.getBody(), false, "1", "0");

                                            if (id != 0) {
                                                if (jsonObject.has("msg_type")) {
                                                    ChatMsgTypeMethod(jsonObject, CommonMethods.contactExistsAlias(u.substring(0, u.indexOf("@")), xmppservice.this), i);
                                                } else if (jsonObject.has("msgType")) {
                                                    aliasDB.Update_Unread_Count("contacts", u.substring(0, u.indexOf("@")));

                                                    CommonMethods.SendBroadCastMessage(xmppservice.this, jsonObject.getString("msg_id"), jsonObject.getString("msgType"), packet.getFrom(), i, 1);
                                                    CommonMethods.displayNotificationAlias(xmppservice.this, u.substring(0, u.indexOf("@")));
                                                } else {
                                                    aliasDB.Update_Unread_Count("contacts", u.substring(0, u.indexOf("@")));
                                                    CommonMethods.SendBroadCastMessage(xmppservice.this, jsonObject.getString("msg_id"), "", packet.getFrom(), i, 1);
                                                    CommonMethods.displayNotificationAlias(xmppservice.this, u.substring(0, u.indexOf("@")));

                                                }


                                                CommonMethods.RequestForDownload(xmppservice.this, aliasDB, Constants.CHATS, jsonObject.getString("msg_id"), message.getBody(), u);
                                            }
                                        } catch (JSONException je) {
                                            Logs.e("ex", "Ex", je);
                                        }

                                    }
                                } else {
                                    if (CommonMethods.UserIsBlock(xmppservice.this, u.substring(0, u.indexOf("@")))) {
                                        return;
                                    }

                                    try {
                                        id = db.SaveMessage(Constants.CHATS, jsonObject.getString("msg_id"), u.substring(0, u.indexOf("@")), message.getBody(), false, "1", "0");
                                        if (id != 0) {
                                            if (jsonObject.has("msg_type")) {
                                                ChatMsgTypeMethod(jsonObject, CommonMethods.contactExists(u.substring(0, u.indexOf("@")), xmppservice.this), i);
                                            } else if (jsonObject.has("msgType")) {
                                                db.Update_Unread_Count("contacts", u.substring(0, u.indexOf("@")));

                                                CommonMethods.SendBroadCastMessage(xmppservice.this, jsonObject.getString("msg_id"), jsonObject.getString("msgType"), packet.getFrom(), i, 0);
                                                CommonMethods.displayNotification(xmppservice.this, u.substring(0, u.indexOf("@")));

                                            } else {
                                                db.Update_Unread_Count("contacts", u.substring(0, u.indexOf("@")));
                                                CommonMethods.SendBroadCastMessage(xmppservice.this, jsonObject.getString("msg_id"), "", packet.getFrom(), i, 0);
                                                CommonMethods.displayNotification(xmppservice.this, u.substring(0, u.indexOf("@")));
                                            }


                                            CommonMethods.RequestForDownload(xmppservice.this, db, Constants.CHATS, jsonObject.getString("msg_id"), message.getBody(), u);
                                        }
                                    } catch (JSONException je) {
                                        Logs.e("ex", "Ex", je);
                                    }

                                }
                            }
                        } else {

                            SendMessageToGroup(message.getBody());
                        }


                    }
                } catch (JSONException je) {
                    Logs.d("ex", "ex", je);
                }


            }
        }, filter);
    }

    private void ChatMsgTypeMethod(JSONObject jsonObject, String contactExistsAlias, Intent i) throws JSONException {
        if (jsonObject.getBoolean("isVideo")) {
            CommonMethods.SendMissCallNotification(this, contactExistsAlias, 1);
        } else {
            CommonMethods.SendMissCallNotification(this, contactExistsAlias, 0);
        }
        sendBroadcast(i);
        if (!LinphoneService.isReady()) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
        }
    }

    public static void ReConnection(final Context context) {

        Logs.e("ConnectionListener", "Successfully reconnected to the XMPP server.", true);
        Runnable runnable = new Runnable() {
            public void run() {
                refresh(context);
                DeliveryMessages deliveryMessages = new DeliveryMessages(context);
                deliveryMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AliasDeliveryMessages aliasDeliveryMessages = new AliasDeliveryMessages(context);
                aliasDeliveryMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                ResendMessages resendMessages = new ResendMessages(context);
                resendMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                ResendGroupMessages resendGroupMessages = new ResendGroupMessages(context);
                resendGroupMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                ResendBroadCast resendBroadCast = new ResendBroadCast(context);
                resendBroadCast.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };
        AsyncTask.execute(runnable);
    }

    private void SendMessageToGroup(String message) {
        final UserInfoPreferences userInfoPreferences = new UserInfoPreferences(xmppservice.this);
        Bundle b = new Bundle();
        Logs.e("message", ":" + message);
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("module")) {
                boolean flag = false;
                String message1;
                AliasDB aliasDB = AliasDB.getInstance(xmppservice.this);
                if (aliasDB.CheckGroupMessageExit(jsonObject.getString("msg_id"))) {
                    if ((jsonObject.has("msg_type") && jsonObject.getString("msg_type").equalsIgnoreCase("1")) ||
                            (jsonObject.has("msg_type") && jsonObject.getString("msg_type").equalsIgnoreCase("2")) ||
                            aliasDB.CheckMemberShipExit(userInfoPreferences.GetUserName(), jsonObject.getString("to"))) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                } else {
                    CommonMethods.SendBroadCastGroupMessage(xmppservice.this, jsonObject.getString("msg_id"), jsonObject.getString("to"), jsonObject.getString("from"), null, 1);
                    return;
                }
                Intent i = new Intent("xmppAlias");

                if (!flag) {
                    return;
                } else {
                    if (jsonObject.has("msg_type")) {
                        switch (jsonObject.getString("msg_type")) {
                            case "1":

                                String image_url = "";
                                if (jsonObject.has("image_url")) {
                                    image_url = jsonObject.getString("image_url");
                                }
                                long value = aliasDB.insertGroup(jsonObject.getString("groupid"), jsonObject.getString("subject"), image_url, jsonObject.getString("members"), Constants.NON_VERIFY_CONTACTS);
                                if (value == 0) {
                                    JSONObject object = new JSONObject();
                                    object.put("message", "Admin Added User");
                                    object.put("type", "TEXT");
                                    object.put("subject", jsonObject.getString("subject"));
                                    object.put("from", jsonObject.getString("from"));
                                    object.put("msg_type", "2");
                                    object.put("msg_id", jsonObject.getString("msg_id"));
                                    object.put("added", jsonObject.getString("added"));
                                    object.put("addedAliasName", jsonObject.getString("aliasName"));
                                    object.put("to", jsonObject.getString("to"));
                                    object.put("date", jsonObject.getString("date"));
                                    object.put("members", jsonObject.getString("members"));
                                    object.put("module", "Alias");
                                    object.put("aliasId", jsonObject.getString("aliasId"));
                                    object.put("aliasName", jsonObject.getString("aliasName"));
                                    object.put("profile", jsonObject.getString("profile"));
                                    message1 = object.toString();
                                    aliasDB.updateMembers(jsonObject.getString("to"), jsonObject.getString("members"));
                                    b.putString("msg_type_value", "2");
                                } else {
                                    message1 = message;
                                }
                                refresh(xmppservice.this);
                                break;
                            case "2":
                                aliasDB.updateMembers(jsonObject.getString("to"), jsonObject.getString("members"));
                                b.putString("msg_type_value", "2");
                                refresh(xmppservice.this);
                                message1 = message;
                                break;
                            case "3":
                                aliasDB.updateGroupStatus(jsonObject.getString("to"), jsonObject.getString("subject"));
                                b.putString("subject", jsonObject.getString("subject"));
                                b.putString("msg_type_value", "3");

                                message1 = message;
                                break;
                            case "4":
                                aliasDB.updateGroupIcon(jsonObject.getString("to"), jsonObject.getString("image_url"));
                                b.putString("image_url", jsonObject.getString("image_url"));
                                b.putString("msg_type_value", "4");
                                message1 = message;
                                break;
                            case "5":
                                aliasDB.updateMembers(jsonObject.getString("to"), jsonObject.getString("members"));
                                b.putString("msg_type_value", "5");
                                refresh(xmppservice.this);
                                message1 = message;
                                break;
                            case "6":
                                aliasDB.updateMembers(jsonObject.getString("to"), jsonObject.getString("members"));
                                b.putString("msg_type_value", "6");
                                refresh(xmppservice.this);
                                message1 = message;
                                break;
                            case "7":
                                aliasDB.MakeAsAdminUpdate(aliasDB, jsonObject);
                                b.putString("msg_type_value", "7");
                                message1 = message;
                                break;
                            case "8":
                                aliasDB.DismissAsAdminUpdate(aliasDB, jsonObject);
                                b.putString("msg_type_value", "8");
                                message1 = message;
                                break;


                            default:
                                message1 = message;
                                break;
                        }
                    } else message1 = message;
                    b.putString("message", message1);
                    b.putString("user", jsonObject.getString("to"));
                    b.putString("id", jsonObject.getString("msg_id"));
                    b.putString("from", jsonObject.getString("from"));
                    if (jsonObject.getString("to").equals(userInfoPreferences.GetUserName())) {
                        return;
                    } else {
                        if (aliasDB.CheckGroupMessageExit(jsonObject.getString("msg_id"))) {
                            id = aliasDB.SaveMessage(Constants.GROUPCHATS, jsonObject.getString("msg_id"), jsonObject.getString("to"), message1, false, "1", "0");
                        } else {
                            return;
                        }
                    }
                    if (id != 0) {
                        i.putExtras(b);
                        aliasDB.Update_Unread_Count("groups", jsonObject.getString("to"));
                        CommonMethods.SendBroadCastGroupMessage(xmppservice.this, jsonObject.getString("msg_id"), jsonObject.getString("to"), jsonObject.getString("from"), i, 1);
                        CommonMethods.displayNotificationAlias(getApplicationContext(), jsonObject.getString("to"));


                    }
                    CommonMethods.RequestForDownload(xmppservice.this, aliasDB, Constants.GROUPCHATS, jsonObject.getString("msg_id"), message1, jsonObject.getString("to"));
                }


            } else {
                DB db = DB.getInstance(xmppservice.this);

                boolean flag = false;
                if (db.CheckGroupMessageExit(jsonObject.getString("msg_id"))) {
                    if ((jsonObject.has("msg_type") && jsonObject.getString("msg_type").equalsIgnoreCase("1")) ||

                            (jsonObject.has("msg_type") && jsonObject.getString("msg_type").equalsIgnoreCase("2")) ||


                            db.CheckMemberShipExit(userInfoPreferences.GetUserName(), jsonObject.getString("to"))) {
                        flag = true;
                    }
                } else {
                    CommonMethods.SendBroadCastGroupMessage(xmppservice.this, jsonObject.getString("msg_id"), jsonObject.getString("to"), jsonObject.getString("from"), null, 0);
                    return;
                }
                Intent i = new Intent("xmpp");

                if (!flag) {
                    return;
                } else {
                    String message1;
                    if (jsonObject.has("msg_type")) {


                        switch (jsonObject.getString("msg_type")) {
                            case "1":
                                String image_url = "";
                                if (jsonObject.has("image_url")) {
                                    image_url = jsonObject.getString("image_url");
                                }
                                long value = db.insertGroup(jsonObject.getString("groupid"), jsonObject.getString("subject"), image_url, jsonObject.getString("members"), Constants.NON_VERIFY_CONTACTS);
                                if (value == 0) {
                                    JSONObject object = new JSONObject();
                                    object.put("message", "Admin Added User");
                                    object.put("type", "TEXT");
                                    object.put("subject", jsonObject.getString("subject"));
                                    object.put("from", jsonObject.getString("from"));
                                    object.put("msg_type", "2");
                                    object.put("msg_id", jsonObject.getString("msg_id"));
                                    object.put("added", jsonObject.getString("added"));
                                    object.put("to", jsonObject.getString("to"));
                                    object.put("date", jsonObject.getString("date"));
                                    object.put("members", jsonObject.getString("members"));
                                    message1 = object.toString();
                                    db.updateMembers(jsonObject.getString("to"), jsonObject.getString("members"));
                                    b.putString("msg_type_value", "2");
                                } else {
                                    message1 = message;
                                }


                                refresh(getApplicationContext());
                                break;

                            case "2":
                                db.updateMembers(jsonObject.getString("to"), jsonObject.getString("members"));
                                b.putString("msg_type_value", "2");
                                refresh(xmppservice.this);
                                message1 = message;
                                break;
                            case "3":
                                db.updateGroupStatus(jsonObject.getString("to"), jsonObject.getString("subject"));
                                b.putString("subject", jsonObject.getString("subject"));
                                b.putString("msg_type_value", "3");
                                message1 = message;
                                break;
                            case "4":
                                db.updateGroupIcon(jsonObject.getString("to"), jsonObject.getString("image_url"));
                                b.putString("image_url", jsonObject.getString("image_url"));
                                b.putString("msg_type_value", "4");
                                message1 = message;
                                break;
                            case "5":
                                db.updateMembers(jsonObject.getString("to"), jsonObject.getString("members"));
                                b.putString("msg_type_value", "5");
                                refresh(xmppservice.this);
                                message1 = message;
                                break;
                            case "6":
                                db.updateMembers(jsonObject.getString("to"), jsonObject.getString("members"));
                                b.putString("msg_type_value", "6");
                                refresh(xmppservice.this);
                                message1 = message;
                                break;
                            case "7":
                                db.MakeAsAdminUpdate(db, jsonObject);
                                b.putString("msg_type_value", "7");
                                message1 = message;
                                break;
                            case "8":
                                db.DismissAsAdminUpdate(db, jsonObject);
                                b.putString("msg_type_value", "8");
                                message1 = message;
                                break;
                            default:
                                message1 = message;
                        }
                    } else {
                        message1 = message;
                    }
                    b.putString("message", message1);
                    b.putString("user", jsonObject.getString("to"));
                    b.putString("id", jsonObject.getString("msg_id"));
                    b.putString("from", jsonObject.getString("from"));
                    id = db.SaveMessage(Constants.GROUPCHATS, jsonObject.getString("msg_id"), jsonObject.getString("to"), message1, false, "1", "0");
                    if (id != 0) {
                        i.putExtras(b);
                        db.Update_Unread_Count("groups", jsonObject.getString("to"));
                        CommonMethods.SendBroadCastGroupMessage(xmppservice.this, jsonObject.getString("msg_id"), jsonObject.getString("to"), jsonObject.getString("from"), i, 0);
                        CommonMethods.displayNotification(getApplicationContext(), jsonObject.getString("to"));
                        CommonMethods.RequestForDownload(xmppservice.this, db, Constants.GROUPCHATS, jsonObject.getString("msg_id"), message1, jsonObject.getString("to"));


                    }
                }
            }
        } catch (Exception e) {
            Logs.e("e", "e", e);

        }
    }


    private void PingManagerMethod() {
        PingManager pingManager = PingManager.getInstanceFor(connection);
        pingManager.setPingIntervall(600);
        PingFailedListener pingFailedListener = new PingFailedListener() {
            @Override
            public void pingFailed() {
                Logs.e("ping failed", "failed");
            }
        };
        pingManager.registerPingFailedListener(pingFailedListener);


    }

    private void MessageEventManagerMethod() {
        MessageEventManager mgr = new MessageEventManager(connection);

        mgr.addMessageEventNotificationListener(new MessageEventNotificationListener() {
            public void deliveredNotification(String from, String packetId) {


            }

            public void displayedNotification(String from, String packetId) {


                Logs.e("c", "d");

            }

            public void composingNotification(String from, String to) {
                Intent i = new Intent("xmpp");
                Intent i1 = new Intent("xmppAlias");
                Bundle b = new Bundle();
                b.putBoolean("typing", true);
                b.putString("user", to);
                b.putString("typinguser", from);
                i.putExtras(b);
                i1.putExtras(b);
                if (!CommonMethods.UserIsBlock(xmppservice.this, from.substring(0, from.indexOf("@")))) {
                    sendBroadcast(i);

                }
                if (!CommonMethods.AliasUserIsBlock(xmppservice.this, from.substring(0, from.indexOf("@")))) {
                    sendBroadcast(i1);

                }
                Logs.e("Receiver:Compose state", from + " is started typing......" + to);

            }

            public void offlineNotification(String from, String packetId) {

                Logs.e("a", "b");

            }

            public void cancelledNotification(String from, String to) {
                Intent i = new Intent("xmpp");
                Intent i1 = new Intent("xmppAlias");
                Bundle b = new Bundle();
                b.putBoolean("typing", false);
                b.putString("user", to);
                b.putString("typinguser", from);
                i.putExtras(b);
                i1.putExtras(b);
                if (!CommonMethods.UserIsBlock(xmppservice.this, from.substring(0, from.indexOf("@")))) {
                    sendBroadcast(i);
                }
                if (!CommonMethods.AliasUserIsBlock(xmppservice.this, from.substring(0, from.indexOf("@")))) {
                    sendBroadcast(i1);
                }
                Logs.e("Receiver:Stop state", from + " is stopped typing......" + to);

            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void FeedBackPTTResponse(Packet packet, JSONObject jsonObject) {
        try {
            Message msg = new Message();
            JSONObject obj = new JSONObject();
            obj.put("ptt_feedback", jsonObject.getBoolean("allow_ptt"));
            if (jsonObject.has("module")) {
                obj.put("module", "Alias");
            }
            msg.addExtension(new ReadReceipt(packet.getPacketID()));
            msg.setBody(obj.toString());
            msg.setTo(packet.getFrom());

            connection.sendPacket(msg);
        } catch (JSONException e) {
            Logs.d("FeedBackPTT", "ex", e);
        }


    }

    private void FeedBackTrackingResponse(Packet packet, JSONObject jsonObject) {
        try {
            Message msg = new Message();
            JSONObject obj = new JSONObject();
            obj.put("tracking_feedback", jsonObject.getBoolean("allow_tracking"));
            if (jsonObject.has("module")) {
                obj.put("module", "Alias");
            }
            msg.addExtension(new ReadReceipt(packet.getPacketID()));
            msg.setBody(obj.toString());
            msg.setTo(packet.getFrom());


            connection.sendPacket(msg);
        } catch (JSONException e) {
            Logs.d("FeedBackTracking", "ex", e);
        }

    }

    private void AllowTrackingResponse(JSONObject jsonObject, String u) {
        try {
            if (jsonObject.has("module")) {
                AliasDB aliasDB = AliasDB.getInstance(getApplicationContext());
                boolean track = aliasDB.TrackPermission(u.substring(0, u.indexOf("@")));
                if (track != jsonObject.getBoolean("allow_tracking")) {
                    aliasDB.UpdateCan_User("contacts", u.substring(0, u.indexOf("@")), jsonObject.getBoolean("allow_tracking"));
                    Intent i = new Intent("xmppAlias");
                    Bundle b = new Bundle();
                    b.putBoolean("tracking", jsonObject.getBoolean("allow_tracking"));
                    b.putString("user", u);
                    i.putExtras(b);
                    sendBroadcast(i);
                    String payload = (jsonObject.getBoolean("allow_tracking")
                            ? CommonMethods
                            .contactExistsAlias(u.substring(0, u.indexOf("@")),
                                    getApplicationContext())
                            + " allowed location access"
                            : CommonMethods.contactExistsAlias(
                            u.substring(0, u.indexOf("@")),
                            getApplicationContext())
                            + " revoked location access");
                    if (aliasDB
                            .HiddenStatus(u.substring(0, u.indexOf("@")))) {

                    } else {


                        CommonMethods.displayPermissonNoticationAlias(
                                getApplicationContext(), payload);
                    }
                }

            } else {
                DB db = DB.getInstance(getApplicationContext());
                boolean track = db.TrackPermission(u.substring(0, u.indexOf("@")));
                if (track != jsonObject.getBoolean("allow_tracking")) {
                    db.UpdateCan_User("contacts", u.substring(0, u.indexOf("@")), jsonObject.getBoolean("allow_tracking"));
                    Intent i = new Intent("xmpp");
                    Bundle b = new Bundle();
                    b.putBoolean("tracking", jsonObject.getBoolean("allow_tracking"));
                    b.putString("user", u);
                    i.putExtras(b);
                    sendBroadcast(i);
                    String payload = (jsonObject.getBoolean("allow_tracking")
                            ? CommonMethods
                            .contactExists(u.substring(0, u.indexOf("@")),
                                    getApplicationContext())
                            + " allowed location access"
                            : CommonMethods.contactExists(
                            u.substring(0, u.indexOf("@")),
                            getApplicationContext())
                            + " revoked location access");
                    if (db
                            .HiddenStatus(u.substring(0, u.indexOf("@")))) {

                    } else {


                        CommonMethods.displayPermissonNotication(
                                getApplicationContext(), payload);
                    }
                }
            }

        } catch (Exception e) {
            Logs.e("ex", "E", e);
        }

    }

    private void AllowPTTResponse(JSONObject jsonObject, String u) {
        try {
            if (jsonObject.has("module")) {
                AliasDB aliasDB = AliasDB.getInstance(getApplicationContext());
                boolean ptt = aliasDB.PTTPermission(u.substring(0, u.indexOf("@")));
                if (ptt != jsonObject.getBoolean("allow_ptt")) {
                    aliasDB.UpdateCan_UserPTT("contacts", u.substring(0, u.indexOf("@")), jsonObject.getBoolean("allow_ptt"));
                    Intent i = new Intent("xmppAlias");
                    Bundle b = new Bundle();
                    b.putBoolean("ptt", jsonObject.getBoolean("allow_ptt"));
                    b.putString("user", u);
                    i.putExtras(b);
                    sendBroadcast(i);
                    String payload = (jsonObject.getBoolean("allow_ptt")
                            ? CommonMethods
                            .contactExistsAlias(u.substring(0, u.indexOf("@")),
                                    getApplicationContext())
                            + " allowed you PTT privilege"
                            : CommonMethods.contactExistsAlias(
                            u.substring(0, u.indexOf("@")),
                            getApplicationContext()) + " revoked PTT privilege");
                    if (aliasDB.HiddenStatus(u.substring(0, u.indexOf("@")))) {

                    } else {
                        CommonMethods.displayPermissonNoticationAlias(getApplicationContext(), payload);
                    }
                }

            } else {
                DB db = DB.getInstance(getApplicationContext());
                boolean ptt = db.PTTPermission(u.substring(0, u.indexOf("@")));
                if (ptt != jsonObject.getBoolean("allow_ptt")) {
                    db.UpdateCan_UserPTT("contacts", u.substring(0, u.indexOf("@")), jsonObject.getBoolean("allow_ptt"));
                    Intent i = new Intent("xmpp");
                    Bundle b = new Bundle();
                    b.putBoolean("ptt", jsonObject.getBoolean("allow_ptt"));
                    b.putString("user", u);
                    i.putExtras(b);
                    sendBroadcast(i);

                    String payload = (jsonObject.getBoolean("allow_ptt")
                            ? CommonMethods
                            .contactExists(u.substring(0, u.indexOf("@")),
                                    getApplicationContext())
                            + " allowed you PTT privilege"
                            : CommonMethods.contactExists(
                            u.substring(0, u.indexOf("@")),
                            getApplicationContext()) + " revoked PTT privilege");

                    if (db.HiddenStatus(u.substring(0, u.indexOf("@")))) {

                    } else {
                        CommonMethods.displayPermissonNotication(getApplicationContext(), payload);
                    }
                }
            }
        } catch (Exception e) {
            Logs.e("ex", "E", e);


        }
    }

    private void PlayPushToTalk(String url) {
        killMediaPlayer();
        String dataUrl = Webservices.file_url + url;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(dataUrl);
            mediaPlayer.prepare();

        } catch (IOException io) {

        }
        mediaPlayer.start();


    }

    private void killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                Logs.e("ex", "E", e);

            }
        }
    }

    private void ChangeNormalSetting(DB db, Intent i, JSONObject jsonObject) throws JSONException {


        if (jsonObject.getInt("privacyType") == 0) {
            db.UpdateContactsPrivacyValue(jsonObject.getString("userName"), "lastseenValue", jsonObject.getInt("position"));
        }
        if (jsonObject.getInt("privacyType") == 1) {
            db.UpdateContactsPrivacyValue(jsonObject.getString("userName"), "profilepicValue", jsonObject.getInt("position"));
        }
        if (jsonObject.getInt("privacyType") == 2) {
            db.UpdateContactsPrivacyValue(jsonObject.getString("userName"), "statuseenValue", jsonObject.getInt("position"));
        }
        if (jsonObject.getInt("privacyType") == 3) {
            db.UpdateContactsPrivacyValue(jsonObject.getString("userName"), "readreceiptValue", jsonObject.getInt("position"));
        }
        sendBroadcast(i);

    }

    private void ChangeAliasSetting(AliasDB db, Intent i, JSONObject jsonObject) throws JSONException {


        if (jsonObject.getInt("privacyType") == 0) {
            db.UpdateContactsPrivacyValue(jsonObject.getString("userName"), "lastseenValue", jsonObject.getInt("position"));
        }
        if (jsonObject.getInt("privacyType") == 1) {
            db.UpdateContactsPrivacyValue(jsonObject.getString("userName"), "profilepicValue", jsonObject.getInt("position"));
        }
        if (jsonObject.getInt("privacyType") == 2) {
            db.UpdateContactsPrivacyValue(jsonObject.getString("userName"), "statuseenValue", jsonObject.getInt("position"));
        }
        if (jsonObject.getInt("privacyType") == 3) {
            db.UpdateContactsPrivacyValue(jsonObject.getString("userName"), "readreceiptValue", jsonObject.getInt("position"));
        }
        sendBroadcast(i);
    }

    private void ChangeNormalResponse(DB db, Intent i, String groupName, String userName, JSONObject jsonObject) throws JSONException {
        JSONArray array = new JSONArray(jsonObject.getString("data"));
        UserInfoPreferences userInfoPreferences = new UserInfoPreferences(this);
        for (int j = 0; j < array.length(); j++) {
            JSONObject responseObject = array.getJSONObject(j);
            if (responseObject.getString("username").equals(userInfoPreferences.GetUserName())) {
                Cursor cursor = db.getGroupPermissons(groupName, userName);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        db.UpdateGroupPermission(groupName, userName, Boolean.parseBoolean(responseObject.getString("selected")));

                    } else {
                        db.insertGroupPermission(groupName, userName, Boolean.parseBoolean(responseObject.getString("selected")));

                    }


                } finally {
                    if (cursor != null) cursor.close();
                }

            }
        }
        sendBroadcast(i);
    }

    private void ChangeAliasResponse(AliasDB db, Intent i, String groupName, String userName, JSONObject jsonObject) throws JSONException {

        AliasDB aliasDB = AliasDB.getInstance(getApplicationContext());
        JSONArray array = new JSONArray(jsonObject.getString("data"));
        UserInfoPreferences userInfoPreferences = new UserInfoPreferences(this);
        for (int j = 0; j < array.length(); j++) {
            JSONObject responseObject = array.getJSONObject(j);
            if (responseObject.getString("username").equals(userInfoPreferences.GetUserName())) {
                Cursor cursor = aliasDB.getGroupPermissons(groupName, userName);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        aliasDB.UpdateGroupPermission(groupName, userName, Boolean.parseBoolean(responseObject.getString("selected")));

                    } else {
                        aliasDB.insertGroupPermission(groupName, userName, Boolean.parseBoolean(responseObject.getString("selected")));
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        }
        sendBroadcast(i);

    }

    private void ChangeGPSLocation(Packet packet) throws JSONException {
        Message msg = new Message();
        JSONObject jsonObject = new JSONObject();
        UserInfoPreferences userInfoPreferences = new UserInfoPreferences(this);
        if (GPSTracker.longitude != 0) {
            jsonObject.put("realtimelocation", "");
            jsonObject.put("latitude", GPSTracker.latitude + "");
            jsonObject.put("longitude", GPSTracker.longitude + "");
            jsonObject.put("datetime", new Date().getTime());
            jsonObject.put("username", userInfoPreferences.GetUserName());
            msg.addExtension(new ReadReceipt(packet.getPacketID()));
            msg.setBody(jsonObject.toString());
            msg.setTo(packet.getFrom());
            connection.sendPacket(msg);
        }
    }

    private void ChangeGPSLocationAlias(Packet packet) throws JSONException {
        Message msg = new Message();
        JSONObject jsonObject = new JSONObject();
        UserInfoPreferences userInfoPreferences = new UserInfoPreferences(this);
        if (GPSTracker.latitude != 0) {
            jsonObject.put("location", "Alias");
            jsonObject.put("realtimelocation", "");
            jsonObject.put("latitude", GPSTracker.latitude + "");
            jsonObject.put("longitude", GPSTracker.longitude + "");
            jsonObject.put("datetime", new Date().getTime());
            jsonObject.put("username", userInfoPreferences.GetUserName());
            jsonObject.put("module", "Alias");
            msg.addExtension(new ReadReceipt(packet.getPacketID()));
            msg.setBody(jsonObject.toString());
            msg.setTo(packet.getFrom());
            connection.sendPacket(msg);
        }

    }

    private void ChangeLastSeenLocation(Packet packet) throws JSONException {
        Message msg = new Message();
        String from = packet.getFrom().substring(0, packet.getFrom().indexOf("@"));
        if (ChatWindow.username != null && from.equals(ChatWindow.username)) {
            Intent i = new Intent("xmpp");
            Bundle b = new Bundle();
            b.putString("id", packet.getPacketID());
            b.putString("lastseenRequest", from);
            b.putString("user", packet.getFrom());
            i.putExtras(b);
            sendBroadcast(i);

        } else {
            JSONObject jsonObject = new JSONObject();
            UserInfoPreferences userInfoPreferences = new UserInfoPreferences(this);
            jsonObject.put("realtimelastseen", UIApplication.isActivityVisible());
            jsonObject.put("username", userInfoPreferences.GetUserName());
            msg.addExtension(new ReadReceipt(packet.getPacketID()));
            msg.setBody(jsonObject.toString());
            msg.setTo(packet.getFrom());
            connection.sendPacket(msg);
        }


    }

    private void ChangeLastSeenLocationAlias(Packet packet) throws JSONException {
        Message msg = new Message();
        String from = packet.getFrom().substring(0, packet.getFrom().indexOf("@"));
        if (AliasChatWindow.username != null && from.equals(AliasChatWindow.username)) {
            Intent i = new Intent("xmppAlias");
            Bundle b = new Bundle();
            b.putString("id", packet.getPacketID());
            b.putString("lastseenRequest", from);
            b.putString("user", packet.getFrom());
            i.putExtras(b);
            sendBroadcast(i);

        } else {
            JSONObject jsonObject = new JSONObject();
            UserInfoPreferences userInfoPreferences = new UserInfoPreferences(this);
            jsonObject.put("realtimelastseen", UIApplication.isActivityVisible());
            jsonObject.put("username", userInfoPreferences.GetUserName());
            jsonObject.put("module", "Alias");
            msg.addExtension(new ReadReceipt(packet.getPacketID()));
            msg.setBody(jsonObject.toString());
            msg.setTo(packet.getFrom());
            connection.sendPacket(msg);
        }
    }

    private void FlasherGPSLocation(Packet packet) throws JSONException {
        Message msg = new Message();
        JSONObject jsonObject = new JSONObject();
        UserInfoPreferences userInfoPreferences = new UserInfoPreferences(this);
        if (GPSTracker.latitude != 0) {
            jsonObject.put("location", "flasher");
            jsonObject.put("latitude", GPSTracker.latitude + "");
            jsonObject.put("longitude", GPSTracker.longitude + "");
            jsonObject.put("username", userInfoPreferences.GetUserName());
            msg.addExtension(new ReadReceipt(packet.getPacketID()));
            msg.setBody(jsonObject.toString());
            msg.setTo(packet.getFrom());
            connection.sendPacket(msg);
        }
    }

    private void AllowTrackingResponse(DB db, String u, Message message, JSONObject jsonObject) throws JSONException {

        db.UpdateCan_User("contacts", u.substring(0, u.indexOf("@")), jsonObject.getBoolean("allow_tracking"));
        String payload = jsonObject.getBoolean("allow_tracking")
                ? CommonMethods.contactExists(
                u.substring(0, u.indexOf("@")),
                getApplicationContext())
                + " allowed location access"
                : CommonMethods.contactExists(
                u.substring(0, u.indexOf("@")),
                getApplicationContext())
                + " revoked location access";

        CommonMethods.displayGroupAddNotification(
                getApplicationContext(), u.substring(0, u.indexOf("@")),
                payload);
        Intent i = new Intent("xmpp");
        Logs.e("m1", "if");

        Bundle b = new Bundle();
        b.putBoolean("tracking",
                jsonObject.getBoolean("panic"));
        b.putString("user", message.getFrom());
        i.putExtras(b);
        sendBroadcast(i);
    }

    private void AllowTrackingResponse(AliasDB aliasDB, String u, Message message, JSONObject jsonObject) throws JSONException {

        aliasDB.UpdateCan_User("contacts", u.substring(0, u.indexOf("@")), jsonObject.getBoolean("allow_tracking"));
        String payload = jsonObject.getBoolean("allow_tracking")
                ? CommonMethods.contactExists(
                u.substring(0, u.indexOf("@")),
                getApplicationContext())
                + " allowed location access"
                : CommonMethods.contactExists(
                u.substring(0, u.indexOf("@")),
                getApplicationContext())
                + " revoked location access";

        CommonMethods.displayGroupAddNotificationAlias(
                getApplicationContext(), u.substring(0, u.indexOf("@")),
                payload);
        Intent i = new Intent("xmppAlias");
        Bundle b = new Bundle();
        b.putBoolean("tracking",
                jsonObject.getBoolean("panic"));
        b.putString("user", message.getFrom());
        i.putExtras(b);
        sendBroadcast(i);
    }


    private void SendLocationResponse(JSONObject jsonObject) {
        Intent i;
        Bundle b = new Bundle();

        if (jsonObject.has("alias")) {
            i = new Intent("xmppAlias");
        } else {

            i = new Intent("xmpp");
        }
        b.putString("location", "location");
        b.putString("json", jsonObject.toString());
        b.putString("user", "");

        i.putExtras(b);
        sendBroadcast(i);

    }

    private void RefreshContactResponse() {

        RefreshContacts rf = new RefreshContacts(getApplicationContext());
        rf.execute();

    }

    private void ChangeStatusResponse(String u, DB db, JSONObject jsonObject) throws JSONException {
        db.updateStatus(u.substring(0, u.indexOf("@")), jsonObject.getString("status"));
    }

    private void ChangeStatusResponse(String u, AliasDB aliasDB, JSONObject jsonObject) throws JSONException {
        aliasDB.updateStatus(u.substring(0, u.indexOf("@")), jsonObject.getString("status"));
    }

    public static void configure(ProviderManager pm) {


        // Private Data Storage
        pm.addIQProvider("query", "jabber:iq:private", new PrivateDataManager.PrivateDataIQProvider());

        // Time
        try {
            pm.addIQProvider("query", "jabber:iq:time",
                    Class.forName("org.jivesoftware.smackx.packet.Time"));
        } catch (ClassNotFoundException e) {
            Logs.v("TestClient",
                    "Can't load class for org.jivesoftware.smackx.packet.Time");
        }

        // Roster Exchange
        pm.addExtensionProvider("x", "jabber:x:roster",
                new RosterExchangeProvider());

        // Message Events
        pm.addExtensionProvider("x", "jabber:x:event",
                new MessageEventProvider());

        // Chat State
        pm.addExtensionProvider("active",
                "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());

        pm.addExtensionProvider("composing",
                "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());

        pm.addExtensionProvider("paused",
                "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());

        pm.addExtensionProvider("inactive",
                "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());

        pm.addExtensionProvider("gone",
                "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());

        // XHTML
        pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im",
                new XHTMLExtensionProvider());

        // Group Chat Invitations
        pm.addExtensionProvider("x", "jabber:x:conference",
                new GroupChatInvitation.Provider());

        // Service Discovery # Items
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
                new DiscoverItemsProvider());

        // Service Discovery # Info
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
                new DiscoverInfoProvider());

        // Data Forms
        pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());

        // MUC User
        pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user",
                new MUCUserProvider());

        // MUC Admin
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin",
                new MUCAdminProvider());

        // MUC Owner
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner",
                new MUCOwnerProvider());

        // Delayed Delivery
        pm.addExtensionProvider("x", "jabber:x:delay",
                new DelayInformationProvider());

        // Version
        try {
            pm.addIQProvider("query", "jabber:iq:version",
                    Class.forName("org.jivesoftware.smackx.packet.Version"));
        } catch (ClassNotFoundException e) {
        }

        // VCard
        pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());

        // Read receipts
        pm.addExtensionProvider("read", "urn:xmpp:read", new ReadReceipt.Provider());

        // Offline Message Requests
        pm.addIQProvider("offline", "http://jabber.org/protocol/offline",
                new OfflineMessageRequest.Provider());

        // Offline Message Indicator
        pm.addExtensionProvider("offline",
                "http://jabber.org/protocol/offline",
                new OfflineMessageInfo.Provider());

        // Last Activity
        pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());

        // User Search
        pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());

        // SharedGroupsInfo
        pm.addIQProvider("sharedgroup",
                "http://www.jivesoftware.org/protocol/sharedgroup",
                new SharedGroupsInfo.Provider());

        // Extended Stanza Addressing
        pm.addExtensionProvider("addresses",
                "http://jabber.org/protocol/address",
                new MultipleAddressesProvider());

        // FileTransfer
        pm.addIQProvider("si", "http://jabber.org/protocol/si",
                new StreamInitiationProvider());

        pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams",
                new BytestreamsProvider());

        // Privacy
        pm.addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());

        // Ad-hoc commands
        pm.addIQProvider("command", "http://jabber.org/protocol/commands",
                new AdHocCommandDataProvider());
        pm.addExtensionProvider("malformed-action",
                "http://jabber.org/protocol/commands",
                new AdHocCommandDataProvider.MalformedActionError());
        pm.addExtensionProvider("bad-locale",
                "http://jabber.org/protocol/commands",
                new AdHocCommandDataProvider.BadLocaleError());
        pm.addExtensionProvider("bad-payload",
                "http://jabber.org/protocol/commands",
                new AdHocCommandDataProvider.BadPayloadError());
        pm.addExtensionProvider("bad-sessionid",
                "http://jabber.org/protocol/commands",
                new AdHocCommandDataProvider.BadSessionIDError());
        pm.addExtensionProvider("session-expired",
                "http://jabber.org/protocol/commands",
                new AdHocCommandDataProvider.SessionExpiredError());

    }




}
