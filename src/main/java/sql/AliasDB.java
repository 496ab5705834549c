package sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import alias.code.preferences.AliasNotificationsPreferences;

import java.util.ArrayList;

import model.Contacts;
import model.RecentChats;

/**
 * The alias identity's database: the same tables and queries as DB, kept in their own file so the
 * alias chats, contacts and groups never mix with the normal-mode ones.
 */
public class AliasDB extends DB {

	/**
	 * Database name
	 */
	public static final String DATABASE_NAME = "alias.calbenor.db";

	private static AliasDB instance;

	/**
	 * Lazily creates one shared helper, as DB.getInstance does for the normal-mode file.
	 */
	public static synchronized AliasDB getInstance(Context mContext) {
		if (instance == null) {
			instance = new AliasDB(mContext);
		}
		return instance;
	}

	public AliasDB(Context cntx) {
		super(cntx, DATABASE_NAME);
	}

	/**
	 * Alias contacts are known by their alias, not from the phone book: every one not hidden.
	 */
	@Override
	public ArrayList<Contacts> getAllCotacts() {
		return getAllConstacts();
	}

	/**
	 * The recent chats, each one-to-one chat with its contact's alias name and id (DB's rows carry
	 * none, and the alias screens show and pass on these).
	 */
	@Override
	public ArrayList<RecentChats> getRecentChats() {
		return WithAlias(super.getRecentChats());
	}

	/**
	 * The hidden recent chats, found by the hide-chat password, with the alias name and id too.
	 */
	@Override
	public ArrayList<RecentChats> getHiddenRecentChats() {
		return WithAlias(super.getHiddenRecentChats());
	}

	private ArrayList<RecentChats> WithAlias(ArrayList<RecentChats> chats) {
		for (RecentChats chat : chats) {
			Contacts contact = chat.getType() == 0 ? getSingleData(chat.getUsername()) : null;
			if (contact != null) {
				chat.setAliasName(contact.getAliasName());
				chat.setAliasId(contact.getAliasId());
			}
		}
		return chats;
	}

	/**
	 * The alias notification settings row of the user, which BackupTask restores from the alias
	 * backup; the same columns as DB.UpdateNotificationSettings writes.
	 */
	public void UpdateNotificationSettings(String Username, AliasNotificationsPreferences preferences) {
		ContentValues values = new ContentValues();
		values.put("username", Username);
		values.put("notificationlight", preferences.GetNotificationLightChat());
		values.put("fontsize", preferences.GetFontSize());
		values.put("vibrategroup", preferences.GetVibrateGroup());
		values.put("Encodewallpaper", preferences.GetEncodeWallpaper());
		values.put("notificationlightgroup", preferences.GetNotificationLightGroup());
		values.put("reducedatausage", preferences.GetReduceDataUsage() ? 1 : 0);
		values.put("panictonestate", preferences.GetPanicToneState() ? 1 : 0);
		values.put("whenroaming", preferences.GetWhenRoaming());
		values.put("enterkey", preferences.GetEnterKeyState() ? 1 : 0);
		values.put("notificationtonecall", preferences.GetNotificationToneCall());
		values.put("notificationtonegroup", preferences.GetNotificationToneGroup());
		values.put("wallpaper", preferences.GetWallpaper());
		values.put("googlemapstate", preferences.GetGoogleMapState() ? 1 : 0);
		values.put("messagetonestate", preferences.GetMessageToneState() ? 1 : 0);
		values.put("whenconnectedwifi", preferences.GetWhenConnectedwifi());
		values.put("notificationtonechat", preferences.GetNotificationToneChat());
		values.put("vibratecall", preferences.GetVibrateCall());
		values.put("vibratechat", preferences.GetVibrateChat());
		values.put("whenusingmobiledata", preferences.GetWhenUsingmobiledata());
		values.put("location_settings", preferences.GetLocationSettings() ? 1 : 0);
		SQLiteDatabase db = getWritableDatabase();
		if (db.update("NotificationsPreferences", values, "username=?", new String[]{String.valueOf(Username)}) == 0) {
			db.insert("NotificationsPreferences", null, values);
		}
	}
}
