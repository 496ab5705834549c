package net.calbenor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import adapter.Alarm_adapter;
import adapter.ChatWindowAdapter;

import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import model.Contacts;

import normalmode.code.activity.SetLocation;
import normalmode.code.backgroundtasks.RealTimeLastSeen;
import normalmode.code.backgroundtasks.ResendMessages;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.AliasDB;
import sql.DB;

import util.CommonMethods;
import util.DateFormats;
import util.Logs;
import util.ReadReceipt;
import util.Webservices;
import util.xmppservice;

/**
 * One-to-one chat with the contact in the extra "username": text and media over the XMPP chat,
 * delivery and read ticks, typing and last seen.
 */
public class ChatWindow extends BaseChatWindow {
    /**
     * The contact whose chat is on screen, "" when none; xmppservice answers this contact's
     * last-seen requests through the window.
     */
    public static String username;

    public static final int REQUEST_ALERT_PLACE = 107;

    /** The contact's last realtimelastseen answer: its app is open. */
    private boolean online;

    @Override
    protected int Kind() {
        return 0;
    }

    @Override
    protected BaseAdapter CreateAdapter() {
        return new ChatWindowAdapter(this, chats);
    }

    @Override
    protected void SendPending() {
        new ResendMessages(getApplicationContext()).execute();
    }

    @Override
    protected List<String> TypingTargets() {
        List<String> targets = new ArrayList<>();
        targets.add(chatId + "@localhost");
        return targets;
    }

    @Override
    protected void onResume() {
        super.onResume();
        username = chatId;
        // The contact answers with realtimelastseen when its app is open.
        new RealTimeLastSeen(getApplicationContext(), "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, chatId);
    }

    @Override
    protected void onPause() {
        username = "";
        super.onPause();
    }

    @Override
    protected void ShowHeader() {
        name.setText(CommonMethods.contactExists(chatId, this));
        CommonMethods.SetProfileImage(Webservices.pic_url + chatId + ".jpg", this, profile_image);
        online = false;
        lastseen.setText(LastSeen());
    }

    /** The contact's last seen, or none when its own last-seen privacy is Nobody (2). */
    private String LastSeen() {
        Contacts contact = db.getSingleData(chatId);
        return contact != null && contact.getLastSeenValue() == 2 ? "" : db.getLastSeenValue(chatId);
    }

    @Override
    protected void OnXmpp(Bundle b) throws JSONException {
        String user = Bare(b.getString("user"));
        if (chatId.equals(user) && (b.getBoolean("typing") || b.getBoolean("realtimelastseen") || b.containsKey("message"))) {
            // Seen typing, with its app open or writing: the header's last seen once it has gone.
            db.updatelastseen(chatId, System.currentTimeMillis());
        }
        if (b.containsKey("typing")) {
            if (chatId.equals(user)) {
                lastseen.setText(b.getBoolean("typing") ? getString(R.string.chat_typing) : online ? getString(R.string.chat_online) : LastSeen());
            }
        } else if (b.containsKey("realtimelastseen")) {
            if (chatId.equals(user)) {
                online = b.getBoolean("realtimelastseen");
                lastseen.setText(online ? getString(R.string.chat_online) : LastSeen());
            }
        } else if (b.containsKey("lastseenRequest")) {
            if (chatId.equals(b.getString("lastseenRequest"))) {
                ReplyOnline(b.getString("user"), b.getString("id"));
            }
        } else if (b.containsKey("msg_id")) {
            UpdateRow(b.getString("msg_id"), b.getString("msg_status"), null, null, null);
        } else if (b.containsKey("id") && !b.containsKey("from") && chatId.equals(user)) {
            // The row is stored under the body's msg_id; "id" is the packet's own id.
            AddIncoming(new JSONObject(b.getString("message")).optString("msg_id", b.getString("id")));
        }
    }

    /**
     * The contact asked whether this user is online while its chat is open here: yes.
     */
    private void ReplyOnline(String to, String packetId) {
        if (!xmppservice.IsConnected()) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("realtimelastseen", true);
            body.put("username", me);
            Message message = new Message(to);
            message.setBody(body.toString());
            message.addExtension(new ReadReceipt(packetId));
            xmppservice.connection.sendPacket(message);
        } catch (JSONException e) {
            Logs.e("lastseen", "e", e);
        }
    }

    /**
     * Blocks the contact as the contacts list does: told to the contact, then stored.
     */
    @Override
    protected void ReportSpam() {
        if (!xmppservice.IsConnected()) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("username", chatId);
            body.put("blocked", "true");
            xmppservice.connection.getChatManager().createChat(chatId + "@localhost", null).sendMessage(body.toString());
            db.BlockContact(chatId);
            finish();
        } catch (Exception e) {
            Logs.e("block", "e", e);
            Toast.makeText(this, "Could not block contact", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The contact's choices, shown in the one-to-one chat only: panic contact, letting the contact
     * track the user, the alerts, a tracking or snapshot schedule and hiding the chat.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.setGroupVisible(R.id.location_menu, true);
        Cursor panic = db.getPanic(chatId);
        try {
            menu.findItem(R.id.panic_contact).setChecked(panic != null && panic.getCount() > 0);
        } finally {
            if (panic != null) {
                panic.close();
            }
        }
        ShowAllowTracking(menu.findItem(R.id.allow_tracking), db, chatId);
        menu.findItem(R.id.hide_chat).setChecked(db.HiddenStatus(chatId));
        return true;
    }

    /**
     * Ticks the allow-tracking item of a chat with the contact in db (DB or AliasDB).
     */
    public static void ShowAllowTracking(MenuItem item, DB db, String chatId) {
        Cursor contact = db.getData(chatId);
        try {
            // track_user: 1 allowed, 2 allowed and not yet told to the contact.
            int track = contact != null && contact.moveToFirst() ? contact.getInt(7) : 0;
            item.setChecked(track == 1 || track == 2);
        } finally {
            if (contact != null) {
                contact.close();
            }
        }
    }

    /**
     * GPSTracker's permission resend (its alias one for AliasDB) sends allow_tracking true for 2
     * and false for 3; the contact's tracking_feedback then stores 1 or 0.
     */
    public static void AllowTracking(MenuItem item, DB db, String chatId) {
        db.Update_Track_User("contacts", chatId, item.isChecked() ? 3 : 2);
        item.setChecked(!item.isChecked());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.panic_contact) {
            if (item.isChecked()) {
                db.deletePanic(chatId);
            } else {
                db.SavePanic(chatId);
            }
            item.setChecked(!item.isChecked());
            return true;
        } else if (item.getItemId() == R.id.allow_tracking) {
            AllowTracking(item, db, chatId);
            return true;
        } else if (SetAlert(this, item, db, chatId)) {
            return true;
        } else if (item.getItemId() == R.id.track_contact) {
            TrackContact(this, db, chatId);
            return true;
        } else if (item.getItemId() == R.id.hide_chat) {
            HideChat(this, item, db, chatId);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode != REQUEST_ALERT_PLACE) {
            super.onActivityResult(requestCode, resultCode, result);
        } else if (resultCode == RESULT_OK) {
            SaveAlertPlace(db, chatId, result);
        }
    }

    /**
     * The alert entries of a chat with the contact in db (DB or AliasDB), the three rules AlertMe
     * checks: arrival at a place picked on SetLocation (its result goes to SaveAlertPlace), coming
     * within a number of km of this phone, and GPS switched on or off. False for other items.
     */
    public static boolean SetAlert(Activity a, MenuItem item, final DB db, final String chatId) {
        if (item.getItemId() == R.id.alert_place) {
            a.startActivityForResult(new Intent(a, SetLocation.class), REQUEST_ALERT_PLACE);
        } else if (item.getItemId() == R.id.alert_distance) {
            final EditText km = new EditText(a);
            km.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            new AlertDialog.Builder(a).setTitle(R.string.chat_alert_km).setView(km)
                    .setPositiveButton(R.string.chat_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (km.length() > 0) {
                                db.SaveAlert(chatId, km.getText().toString(), "", true, false, false, true, "");
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        } else if (item.getItemId() == R.id.alert_gps) {
            db.SaveAlert(chatId, "0", "", false, false, true, true, "");
        } else {
            return false;
        }
        return true;
    }

    /**
     * An arrival alert: AlertMe watches the place's "lat,lng" and names the place in its notice.
     */
    public static void SaveAlertPlace(DB db, String chatId, Intent result) {
        db.SaveAlert(chatId, "0", result.getStringExtra("location"), false, true, false, true,
                result.getStringExtra("lat") + "," + result.getStringExtra("lng"));
    }

    /**
     * Hides the chat with the contact in db (DB or AliasDB) from the chats list, or shows it
     * again. Home's search (alias home's for AliasDB) lists hidden chats when their password is
     * typed; the first hiding asks for it.
     */
    public static void HideChat(Activity a, final MenuItem item, final DB db, final String chatId) {
        final boolean alias = db instanceof AliasDB;
        final UserInfoPreferences user = new UserInfoPreferences(a);
        if (item.isChecked() || !TextUtils.isEmpty(alias ? user.GetAliasHideChatPassword() : user.GetHideChatPassword())) {
            db.updateHidden(chatId, String.valueOf(!item.isChecked()));
            item.setChecked(!item.isChecked());
            return;
        }
        final EditText password = new EditText(a);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(a).setTitle(R.string.chat_hide_password).setView(password)
                .setPositiveButton(R.string.chat_hide, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (password.length() > 0) {
                            if (alias) {
                                user.SetAliasHideChatPassword(password.getText().toString());
                            } else {
                                user.SetHideChatPassword(password.getText().toString());
                            }
                            db.updateHidden(chatId, "true");
                            item.setChecked(true);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * The tracking dialog: weekly snapshot times (alarms for AlarmReceiver) and/or a tracking from
     * now to a picked end, stored in db (DB or AliasDB) for its SaveTrackigSnapshot. The alias
     * chat window opens it too.
     */
    public static void TrackContact(final Activity a, final DB db, final String chatId) {
        final Dialog dialog = new Dialog(a);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.track_contact_dialog);
        final CheckBox snapshot = (CheckBox) dialog.findViewById(R.id.cb_snapshot);
        final CheckBox define_time = (CheckBox) dialog.findViewById(R.id.define_time);
        final EditText end = (EditText) dialog.findViewById(R.id.days);
        final TextView track = (TextView) dialog.findViewById(R.id.track);
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.rView);
        list.setLayoutManager(new LinearLayoutManager(a));
        final ArrayList<AlarmGetSet> times = new ArrayList<>();
        times.add(NewTime());
        final Alarm_adapter adapter = new Alarm_adapter(a, times, track);
        list.setAdapter(adapter);
        end.setHint(R.string.chat_track_end);
        end.setFocusable(false);
        end.setEnabled(false);
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickEnd(a, end);
            }
        });
        define_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                end.setEnabled(isChecked);
            }
        });
        snapshot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                adapter.setStatus(isChecked);
                adapter.notifyDataSetChanged();
            }
        });
        dialog.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snapshot.isChecked()) {
                    times.add(NewTime());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snapshot.isChecked()) {
                    int[] days = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
                    for (AlarmGetSet t : times) {
                        boolean[] on = {t.mon, t.tue, t.wed, t.thu, t.fri, t.sat, t.sun};
                        int[] ids = {t.getId_mon(), t.getId_tue(), t.getId_wed(), t.getId_thu(), t.getId_fri(), t.getId_sat(), t.getId_sun()};
                        for (int d = 0; d < days.length; d++) {
                            if (on[d]) {
                                SetSnapShotAlarm(a, db instanceof AliasDB, chatId, ids[d], days[d], t.getTime());
                            }
                        }
                    }
                }
                boolean timed = define_time.isChecked() && end.getText().length() > 0;
                db.SaveTracking(chatId, "", new DateFormats().LocalDBDate(new Date()), timed ? end.getText().toString() : "",
                        timed, snapshot.isChecked(), new Gson().toJson(times));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A new snapshot time at 00:00 with no weekday, each weekday with its own alarm id.
     */
    private static AlarmGetSet NewTime() {
        Random rn = new Random(System.nanoTime());
        return new AlarmGetSet("00:00 ", false, false, false, false, false, false, false, rn.nextInt(1000000000), rn.nextInt(1000000000), rn.nextInt(1000000000), rn.nextInt(1000000000), rn.nextInt(1000000000), rn.nextInt(1000000000), rn.nextInt(1000000000));
    }

    /**
     * A weekly alarm on the weekday at the time ("HH:mm"), the first one not in the past; an
     * alias one tells AlarmReceiver to store into AliasDB.
     */
    private static void SetSnapShotAlarm(Activity a, boolean alias, String chatId, int id, int day, String time) {
        String[] hm = time.replace(" ", "").split(":");
        Intent intentAlarm = new Intent(a, AlarmReceiver.class);
        intentAlarm.putExtra("username", chatId);
        if (alias) {
            intentAlarm.putExtra("module", "Alias");
        }
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, day);
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (cal.getTimeInMillis() < System.currentTimeMillis()) {
            cal.add(Calendar.WEEK_OF_YEAR, 1);
        }
        AlarmManager alarmManager = (AlarmManager) a.getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7,
                PendingIntent.getBroadcast(a, id, intentAlarm, PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * The tracking's end: a date, then a time, written as the database keeps dates.
     */
    private static void PickEnd(Activity a, final EditText end) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, final int year, final int monthOfYear, final int dayOfMonth) {
                Calendar now = Calendar.getInstance();
                TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        Calendar picked = Calendar.getInstance();
                        picked.set(year, monthOfYear, dayOfMonth, hourOfDay, minute, 0);
                        end.setText(new DateFormats().LocalDBDate(picked.getTime()));
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show(a.getFragmentManager(), "Timepickerdialog");
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show(a.getFragmentManager(), "SelectDate");
    }
}
