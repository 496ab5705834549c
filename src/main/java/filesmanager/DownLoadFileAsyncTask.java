package filesmanager;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import model.Chats;

import org.json.JSONObject;

import sql.DB;

import util.Constants;
import util.Logs;
import util.PathUtils;
import util.Webservices;

/**
 * Downloads the file of a received media message (Webservices.file_url + img_url) into the media
 * folder of its type, and stores the saved path as message.LocalPath. Making the task starts it.
 */
public class DownLoadFileAsyncTask extends FileTransferTask {

    public DownLoadFileAsyncTask(Context context, Chats chats, boolean isGroup) {
        super(context, chats, isGroup ? Constants.GROUPCHATS : Constants.CHATS);
        // Marks the row as running, so the next poll for download 0 does not pick it again.
        GetDB().UpdateChatDownloadStatus(table, notificationId, chats.getMessageid());
        ShowProgress("Downloading");
        SendBroadcast("downloadAction", "2", body);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected String GetFolder(String type) {
        if (type.equalsIgnoreCase("IMAGE")) {
            return IsAlias() ? PathUtils.getAliasImageDir() : PathUtils.getImageDir();
        } else if (type.equalsIgnoreCase("VIDEO")) {
            return IsAlias() ? PathUtils.getAliasVideoDir() : PathUtils.getVideoDir();
        } else if (type.equalsIgnoreCase("AUDIO")) {
            return IsAlias() ? PathUtils.getAliasAudioDir() : PathUtils.getAudioDir();
        }
        return IsAlias() ? PathUtils.getAliasDocumentDir() : PathUtils.getDocumentDir();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            JSONObject object = new JSONObject(chats.getMessage());
            JSONObject message = object.getJSONObject("message");
            String url = object.getString("img_url");
            String name = new File(message.optString("FileName")).getName();
            if (name.length() == 0 || name.equalsIgnoreCase("RECORDING")) {
                name = url.substring(url.lastIndexOf("/") + 1);
            }
            File dir = new File(GetFolder(object.getString("type")));
            dir.mkdirs();
            File file = new File(dir, name);
            for (int i = 1; file.exists(); i++) {
                file = new File(dir, i + "_" + name);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(Webservices.file_url + url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Download failed: HTTP " + connection.getResponseCode());
                }
                InputStream in = connection.getInputStream();
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        Copy(in, out, connection.getContentLength());
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            message.put("LocalPath", file.getAbsolutePath());
            body = object.toString();
            return true;
        } catch (Exception e) {
            Logs.e("DownLoadFileAsyncTask", "e", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        Chats row = GetRow();
        // Stopped from the chat window while running: the row is no longer ours.
        if (row == null || row.getDownload() != notificationId) {
            return;
        }
        deleteNotification(context, notificationId);
        DB db = GetDB();
        if (downloaded) {
            db.UpdateStatusDelivery(table, row.getMsg_status(), chats.getMessageid(), body, chats.getUsername());
            db.UpdateChatDownloadStatus(table, -1, chats.getMessageid());
            SendBroadcast("downloadAction", row.getMsg_status(), body);
        } else {
            db.UpdateStatusDelivery(table, "5", chats.getMessageid(), "", chats.getUsername());
            db.UpdateChatDownloadStatus(table, -1, chats.getMessageid());
            SendBroadcast("downloadAction", "5", chats.getMessage());
        }
    }
}
