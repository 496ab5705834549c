package filesmanager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import model.Chats;

import normalmode.code.backgroundtasks.ResendBroadCast;
import normalmode.code.backgroundtasks.ResendGroupMessages;
import normalmode.code.backgroundtasks.ResendMessages;

import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.Logs;
import util.PathUtils;
import util.Webservices;
import util.xmppservice;

/**
 * Uploads the file of an own media message (message.LocalPath) to file_upload_url, puts the
 * server's path into the message as img_url (and a video's thumbnail as thumbnail), and queues
 * the message for sending with status "0"; the resend task of its kind then sends it over XMPP.
 * kind: 0 chat, 1 group, 2 broadcast list. Making the task starts it.
 */
public class UploadFileAsyncTask extends FileTransferTask {

    private final int kind;

    public UploadFileAsyncTask(Context context, Chats chats, int kind) {
        super(context, chats, kind == 1 ? Constants.GROUPCHATS : kind == 2 ? Constants.BROADCASTCHATS : Constants.CHATS);
        this.kind = kind;
        // Marks the row as running, so the next poll for upload 0 does not pick it again.
        GetDB().UpdateChatUploadStatus(table, notificationId, chats.getMessageid());
        ShowProgress("Uploading");
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            JSONObject object = new JSONObject(chats.getMessage());
            JSONObject message = object.getJSONObject("message");
            object.put("img_url", Upload(new File(message.getString("LocalPath"))));
            String thumbnail = message.optString("PhotoData");
            if (object.optString("type").equalsIgnoreCase("VIDEO") && thumbnail.length() > 0) {
                File dir = new File(PathUtils.getUploadThumbnailDir());
                dir.mkdirs();
                File thumbnailFile = new File(dir, chats.getMessageid() + ".jpg");
                FileOutputStream out = new FileOutputStream(thumbnailFile);
                out.write(Base64.decode(thumbnail, Base64.DEFAULT));
                out.close();
                object.put("thumbnail", Upload(thumbnailFile));
            }
            body = object.toString();
            return true;
        } catch (Exception e) {
            Logs.e("UploadFileAsyncTask", "e", e);
            return false;
        }
    }

    /**
     * POSTs the file as multipart/form-data (fields username, msg_id and file). The reply, once
     * decoded, is JSON whose image_url names the stored file; the part from its last "/" is
     * returned, to be read back at Webservices.file_url plus that part.
     */
    private String Upload(File file) throws Exception {
        String boundary = "CalbeNor" + System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(Webservices.file_upload_url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setChunkedStreamingMode(8192);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        WriteField(out, boundary, "username", new UserInfoPreferences(context).GetUserName());
        WriteField(out, boundary, "msg_id", chats.getMessageid());
        out.writeBytes("--" + boundary + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
        out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
        InputStream in = new FileInputStream(file);
        try {
            Copy(in, out, file.length());
        } finally {
            in.close();
        }
        out.writeBytes("\r\n--" + boundary + "--\r\n");
        out.close();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("Upload failed: HTTP " + connection.getResponseCode());
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        InputStream replyStream = connection.getInputStream();
        try {
            Copy(replyStream, reply, 0);
        } finally {
            replyStream.close();
            connection.disconnect();
        }
        String path = new JSONObject(CommonMethods.Decrypt(reply.toString("UTF-8"))).getString("image_url");
        return path.substring(path.lastIndexOf("/"));
    }

    private static void WriteField(DataOutputStream out, String boundary, String name, String value) throws IOException {
        out.writeBytes("--" + boundary + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write(String.valueOf(value).getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    @Override
    protected void onPostExecute(Boolean uploaded) {
        Chats row = GetRow();
        // Stopped from the chat window while running: the row is no longer ours.
        if (row == null || row.getUpload() != notificationId) {
            return;
        }
        deleteNotification(context, notificationId);
        DB db = GetDB();
        if (uploaded) {
            db.UpdateStatusDelivery(table, "0", chats.getMessageid(), body, chats.getUsername());
            db.UpdateChatUploadStatus(table, -1, chats.getMessageid());
            SendBroadcast("uploadAction", "0", body);
            SendMessage();
        } else {
            db.UpdateStatusDelivery(table, "5", chats.getMessageid(), "", chats.getUsername());
            db.UpdateChatUploadStatus(table, -1, chats.getMessageid());
            SendBroadcast("uploadAction", "5", chats.getMessage());
        }
    }

    /**
     * Runs the resend task of this kind, which sends the queued ("0") rows of both identities.
     * When offline, xmppservice runs them on reconnecting.
     */
    private void SendMessage() {
        if (!xmppservice.IsConnected()) {
            return;
        }
        if (kind == 1) {
            new ResendGroupMessages(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (kind == 2) {
            new ResendBroadCast(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ResendMessages(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
