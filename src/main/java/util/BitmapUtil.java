package util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares picked pictures and videos for sending: copies them into the Send folders and makes the
 * Base64 thumbnail a video message carries.
 */
public class BitmapUtil {

    private static final int MAX_SIDE = 1280;

    public static String getVideoThumbnailEncodeString(int videoId, ContentResolver resolver) {
        Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(resolver, videoId,
                MediaStore.Video.Thumbnails.MINI_KIND, null);
        if (thumbnail == null) {
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    public static String getVideoDuration(Uri uri, ContentResolver resolver) {
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Video.Media.DURATION}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Copies the video into the Send video folder and returns the copy's path.
     */
    public static String saveUploadVideo(Context context, String inputFileName) throws IOException {
        File dir = new File(PathUtils.getUploadVideoDir());
        dir.mkdirs();
        File output = new File(dir, "VID_" + System.currentTimeMillis() + Extension(inputFileName, ".mp4"));
        copyFile(inputFileName, output);
        return output.getAbsolutePath();
    }

    /**
     * Copies the file at inputFileName to output, closing both streams whatever happens.
     */
    public static void copyFile(String inputFileName, File output) throws IOException {
        InputStream in = new FileInputStream(inputFileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(output);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Saves the picture as a JPEG in the Send image folder, scaled down to MAX_SIDE when resize is
     * set, and returns the saved path ("" when the picture cannot be read).
     */
    public static String saveUploadImage(Context context, String inputFileName, boolean resize) {
        Bitmap bitmap = BitmapFactory.decodeFile(inputFileName);
        if (bitmap == null) {
            return "";
        }
        if (resize && Math.max(bitmap.getWidth(), bitmap.getHeight()) > MAX_SIDE) {
            float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        File dir = new File(PathUtils.getUploadImageDir());
        dir.mkdirs();
        File output = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(output);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.close();
        } catch (IOException e) {
            Logs.e("saveUploadImage", "e", e);
            return "";
        }
        return output.getAbsolutePath();
    }

    private static String Extension(String fileName, String fallback) {
        int dot = fileName.lastIndexOf(".");
        return dot > fileName.lastIndexOf("/") ? fileName.substring(dot) : fallback;
    }
}
