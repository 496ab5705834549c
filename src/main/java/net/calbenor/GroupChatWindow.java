package net.calbenor;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import adapter.GroupChatWindowAdapter;

import java.util.ArrayList;
import java.util.List;

import normalmode.code.backgroundtasks.ResendGroupMessages;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.CommonMethods;
import util.Logs;
import util.Webservices;
import util.xmppservice;

/**
 * Chat of the group in the extra "username" (the group id): messages go to the group's
 * multi-user chat room <id>@conference.localhost, with direct copies to members who are not in
 * the room; member, subject and picture changes update the toolbar.
 */
public class GroupChatWindow extends BaseChatWindow {
    /** The group whose chat is on screen, "" when none. */
    public static String username;
    private String subject = "";
    private final ArrayList<String> members = new ArrayList<>();

    @Override
    protected int Kind() {
        return 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        username = chatId;
    }

    @Override
    protected void onPause() {
        username = "";
        super.onPause();
    }

    @Override
    protected BaseAdapter CreateAdapter() {
        return new GroupChatWindowAdapter(this, chats);
    }

    @Override
    protected void PutAddress(JSONObject body) throws JSONException {
        super.PutAddress(body);
        body.put("subject", subject);
    }

    @Override
    protected String TypingId() {
        return chatId + "@conference.localhost";
    }

    /**
     * Members other than this user who are online.
     */
    @Override
    protected List<String> TypingTargets() {
        List<String> targets = new ArrayList<>();
        for (String member : members) {
            if (!member.equals(me) && xmppservice.connection.getRoster().getPresence(member + "@localhost").isAvailable()) {
                targets.add(member + "@localhost");
            }
        }
        return targets;
    }

    /**
     * The resend task sends through the rooms xmppservice has joined, so the group is joined
     * first when it is not among them yet (a group made after the last join).
     */
    @Override
    protected void SendPending() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                if (xmppservice.groups == null || !xmppservice.groups.contains(chatId)) {
                    xmppservice.refresh(getApplicationContext());
                }
                return xmppservice.groups != null && xmppservice.groups.contains(chatId);
            }

            @Override
            protected void onPostExecute(Boolean joined) {
                if (joined) {
                    new ResendGroupMessages(getApplicationContext()).execute();
                }
            }
        }.execute();
    }

    /**
     * Name (column 2), picture (3) and members (4, a JSON array) from the group row. The line
     * under the name lists the members; one no longer in the group cannot send.
     */
    @Override
    protected void ShowHeader() {
        members.clear();
        Cursor cursor = db.getGroupData(chatId);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                subject = cursor.getString(2);
                name.setText(subject);
                CommonMethods.SetGroupProfileImage1(Webservices.grouppic_url + cursor.getString(3), this, profile_image);
                JSONArray array = new JSONArray(cursor.getString(4));
                for (int i = 0; i < array.length(); i++) {
                    members.add(array.getJSONObject(i).getString("username"));
                }
            }
        } catch (JSONException e) {
            Logs.e("group", "e", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        lastseen.setText(MemberNames());
        boolean member = members.contains(me);
        bottom_layout.setVisibility(member ? View.VISIBLE : View.GONE);
        hidebottom_layout.setVisibility(member ? View.GONE : View.VISIBLE);
    }

    private String MemberNames() {
        StringBuilder names = new StringBuilder();
        for (String member : members) {
            if (!member.equals(me)) {
                names.append(names.length() > 0 ? ", " : "").append(CommonMethods.contactExists(member, this));
            }
        }
        if (members.contains(me)) {
            names.append(names.length() > 0 ? ", " : "").append(getString(R.string.chat_you));
        }
        return names.toString();
    }

    @Override
    protected void OnXmpp(Bundle b) {
        if (b.containsKey("typinguser")) {
            String typer = Bare(b.getString("typinguser"));
            if (chatId.equalsIgnoreCase(Bare(b.getString("user"))) && !typer.equals(me)) {
                lastseen.setText(b.getBoolean("typing") ? getString(R.string.chat_is_typing, CommonMethods.contactExists(typer, this)) : MemberNames());
            }
        } else if (b.containsKey("msg_id")) {
            UpdateRow(b.getString("msg_id"), b.getString("msg_status"), b.getString("message"), null, null);
        } else if (b.containsKey("from") && chatId.equalsIgnoreCase(b.getString("user"))) {
            // The room echoes this user's own messages.
            if (!me.equals(b.getString("from"))) {
                AddIncoming(b.getString("id"));
            }
            if (b.containsKey("msg_type_value")) {
                ShowHeader();
            }
        }
    }

    /**
     * Reporting spam and leaving are on the group's profile.
     */
    @Override
    protected void ReportSpam() {
        OpenProfile();
    }
}
