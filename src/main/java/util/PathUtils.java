/*
 * Builds absolute paths for the app's media and database folders on the device's external storage
 * root. Each method joins Environment.getExternalStorageDirectory(), a File whose string form is
 * its path, with a literal suffix, and recomputes it on every call; nothing here creates the
 * folders. Most suffixes end with a slash, so callers can append a file name directly.
 */
package util;

import android.os.Environment;

public class PathUtils {
	public static String getAliasImageDir()
	{
		return Environment.getExternalStorageDirectory() +
				 "/CalbeNor/Media/CalbeNor Image/Alias/";
	}
	public static String getAliasAudioDir()
	{
		return Environment.getExternalStorageDirectory() + 
				"/CalbeNor/Media/CalbeNor Audio/Alias/";
	}
	public static String getAliasVideoDir()
	{
		return Environment.getExternalStorageDirectory() + 
				"/CalbeNor/Media/CalbeNor Video/Alias/";
	}
	public static String getAliasDocumentDir()
	{
		return Environment.getExternalStorageDirectory() +
				 "/CalbeNor/Media/CalbeNor Documents/Alias/";
	}
	
	/**
	 * Send and Alias folders sit inside each media type's folder, e.g. getUploadImageDir is the
	 * getImageDir path followed by Send/.
	 */
	public static String getUploadImageDir()
	{
		return Environment.getExternalStorageDirectory() +
				 "/CalbeNor/Media/CalbeNor Image/Send/";
	}
	/**
	 * Unlike most paths here this has no trailing slash, so a separator must be added before a
	 * file name.
	 */
	public static String getUploadThumbnailDir()
	{
		return Environment.getExternalStorageDirectory() + 
				"/CalbeNor/Media/CalbeNor Image/Send/Thumbnail";
	}
	public static String getUploadAudioDir()
	{
		return Environment.getExternalStorageDirectory() +
				 "/CalbeNor/Media/CalbeNor Audio/Send/";
	}
	
	
	public static String getUploadVideoDir()
	{
		return Environment.getExternalStorageDirectory() +
				 "/CalbeNor/Media/CalbeNor Video/Send/";
	}
	
	public static String getUploadDocumentDir()
	{
		return Environment.getExternalStorageDirectory() + 
				"/CalbeNor/Media/CalbeNor Documents/Send/";
	}
	
	
	public static String getImageDir()
	{
		return Environment.getExternalStorageDirectory()
				+ "/CalbeNor/Media/CalbeNor Image/";
	}

	/**
	 * Profile pictures get their own folder beside the image folder, not inside it.
	 */
	public static String getImageProfileDir()
	{
		return Environment.getExternalStorageDirectory()
				+ "/CalbeNor/Media/CalbeNor Profile/";
	}
	/**
	 * No trailing slash here either, so a separator must be added before a file name.
	 */
	public static String getImageThumbnailDir()
	{
		return Environment.getExternalStorageDirectory() + "/CalbeNor/Media/CalbeNor Image/Thumbnail";
	}
	public static String getAudioDir()
	{
		return Environment.getExternalStorageDirectory()
				+ "/CalbeNor/Media/CalbeNor Audio/";
	}

	public static String getDocumentDir()
	{
		return Environment.getExternalStorageDirectory()
				+ "/CalbeNor/Media/CalbeNor Documents/";
	}

	public static String getVideoDir()
	{
		return Environment.getExternalStorageDirectory()
				+ "/CalbeNor/Media/CalbeNor Video/";
	}

	
	/**
	 * Databases sit beside the Media folder, not inside it.
	 */
	public static String getDataBaseDir()
	{
		return Environment.getExternalStorageDirectory()
				+ "/CalbeNor/Databases/";
	}

}
