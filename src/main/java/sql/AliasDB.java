package sql;

import android.content.Context;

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
		ArrayList<RecentChats> chats = super.getRecentChats();
		for (RecentChats chat : chats) {
			Contacts contact = chat.getType() == 0 ? getSingleData(chat.getUsername()) : null;
			if (contact != null) {
				chat.setAliasName(contact.getAliasName());
				chat.setAliasId(contact.getAliasId());
			}
		}
		return chats;
	}
}
