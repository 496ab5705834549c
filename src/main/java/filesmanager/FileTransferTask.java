package filesmanager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import model.Chats;

import sql.AliasDB;
import sql.DB;

import util.CommonMethods;
import util.Constants;

/**
 * What the upload and download tasks share. While a transfer runs, the row's upload or download
 * column holds the id of the progress notification it shows; the chat window's stop button sets
 * the column back to -1, and a transfer that finds its id gone drops its result. The alias
 * variants only answer true to IsAlias, which swaps the database, the folders and the
 * broadcast action.
 */
public abstract class FileTransferTask extends AsyncTask<String, Integer, Boolean> {

    private static final AtomicInteger NEXT_NOTIFICATION_ID = new AtomicInteger(5000);

    protected Context context;
    protected Chats chats;
    protected String table;
    protected int notificationId;
    protected String body;
    private NotificationCompat.Builder builder;
    private int lastProgress = -1;

    FileTransferTask(Context context, Chats chats, String table) {
        this.context = context;
        this.chats = chats;
        this.table = table;
        this.notificationId = NEXT_NOTIFICATION_ID.incrementAndGet();
        this.body = chats.getMessage();
    }

    protected boolean IsAlias() {
        return false;
    }

    protected DB GetDB() {
        return IsAlias() ? AliasDB.getInstance(context) : DB.getInstance(context);
    }

    /**
     * The row as stored now, read from the table of this transfer.
     */
    protected Chats GetRow() {
        DB db = GetDB();
        if (table.equalsIgnoreCase(Constants.GROUPCHATS)) {
            return db.getSingleGroupMessages(chats.getMessageid());
        } else if (table.equalsIgnoreCase(Constants.BROADCASTCHATS)) {
            return db.getSingleBroadcastMessages(chats.getMessageid());
        }
        return db.getSingleMessages(chats.getMessageid());
    }

    protected void ShowProgress(String text) {
        builder = IsAlias() ? CommonMethods.CreateNotificationBuilderAlias(context) : CommonMethods.CreateNotificationBuilder(context);
        builder.setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, true);
        CommonMethods.NotificationChannelService(context);
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (builder != null && values[0] != lastProgress) {
            lastProgress = values[0];
            builder.setProgress(100, values[0], false);
            NotificationManagerCompat.from(context).notify(notificationId, builder.build());
        }
    }

    /**
     * Copies in to out, publishing the percentage of total done (no progress if total is unknown).
     */
    protected void Copy(InputStream in, OutputStream out, long total) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            done += read;
            if (total > 0) {
                publishProgress((int) (done * 100 / total));
            }
        }
    }

    /**
     * Tells the open chat window about the row: key is "uploadAction" or "downloadAction".
     */
    protected void SendBroadcast(String key, String msgStatus, String message) {
        Intent intent = new Intent(IsAlias() ? "xmppAlias" : "xmpp");
        Bundle b = new Bundle();
        b.putString(key, key);
        b.putString("msg_id", chats.getMessageid());
        b.putString("msg_status", msgStatus);
        b.putString("message", message);
        intent.putExtras(b);
        context.sendBroadcast(intent);
    }

    /**
     * Removes the progress notification of a transfer; the windows pass the row's upload or
     * download value.
     */
    public static void deleteNotification(Context context, int id) {
        if (id > 0) {
            NotificationManagerCompat.from(context).cancel(id);
        }
    }
}
