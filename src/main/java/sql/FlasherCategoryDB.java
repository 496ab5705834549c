/*
 * Serves read-only lookups on the prebuilt flasher table in a SQLite file copied from the app's
 * assets into its databases directory. createDataBase performs the copy, and checkDataBase tests
 * whether the file exists. Each query method opens its own read-only connection to that path,
 * reads column values into a list or string, and closes both the cursor and the connection in
 * finally. onCreate and onUpgrade do nothing, so the table comes only from the copied asset.
 */
package sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import flasher.code.Subcats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import preferences.UserInfoPreferences;

import util.CommonMethods;
import util.Logs;

public class FlasherCategoryDB extends SQLiteOpenHelper
{

	public static String DB_NAME = "flash.sqlite";
	/**
	 * Set by the constructor to the app data directory plus /databases/; because it is static, the
	 * last constructed instance decides it.
	 */
	private static String DB_PATH = "";
	private static FlasherCategoryDB instance = null;
	Context context;
	/**
	 * Lazily creates one shared instance; synchronized so that concurrent first calls build only
	 * one. Later calls ignore their context argument.
	 */
	public static synchronized FlasherCategoryDB getInstance(final Context context)
	{

		if(FlasherCategoryDB.instance == null)
		{
			FlasherCategoryDB.instance = new FlasherCategoryDB(context);
		}
		return FlasherCategoryDB.instance;
	}

	public FlasherCategoryDB(final Context context)
	{
		super(context, FlasherCategoryDB.DB_NAME, null, CommonMethods
		.getVersion(context));
		FlasherCategoryDB.DB_PATH = context
		.getApplicationInfo().dataDir+"/databases/";

		this.context =context;
	}

	@Override
	public void onCreate(final SQLiteDatabase db)
	{
	}

	/**
	 * Returns each distinct value of column cat and logs every one.
	 */
	public ArrayList<String> getAllCotacts()
	{
		final ArrayList<String> array_list = new ArrayList<String>();
		final String myPath = FlasherCategoryDB.DB_PATH+FlasherCategoryDB.DB_NAME;
		final SQLiteDatabase db = SQLiteDatabase.openDatabase(myPath, null,
		SQLiteDatabase.OPEN_READONLY);
		Cursor res = null;
		String details = "";
		try
		{
			res = db.rawQuery("select distinct cat from flasher", null);
			if((res != null) && res.moveToFirst())
			{
				while(!res.isAfterLast())
				{
					details = res.getString(0);
					array_list.add(details);
					Logs.e("aaa","::"+details);
					res.moveToNext();
				}

			}
		}
		finally
		{
			if(res != null)
			{
				res.close();
			}
			db.close();
		}
		return array_list;
	}
	public ArrayList<String> getAllCategoryWithoutCurrency()
	{
		final ArrayList<String> array_list = new ArrayList<String>();
		final String myPath = FlasherCategoryDB.DB_PATH+FlasherCategoryDB.DB_NAME;
		final SQLiteDatabase db = SQLiteDatabase.openDatabase(myPath, null,
		SQLiteDatabase.OPEN_READONLY);
		Cursor res = null;
		String details = "";
		try
		{
			res = db.rawQuery("select distinct cat from flasher", null);
			if((res != null) && res.moveToFirst())
			{
				while(!res.isAfterLast())
				{
					details = res.getString(0);
					// Skips the category Cryptocurrency in any letter case, for example
					// CRYPTOCURRENCY.
					if (!details.equalsIgnoreCase("Cryptocurrency"))
					{
						array_list.add(details);
						Logs.e("aaa","::"+details);
					}

					res.moveToNext();
				}

			}
		}
		finally
		{
			if(res != null)
			{
				res.close();
			}
			db.close();
		}
		return array_list;
	}

	/**
	 * Builds one Subcats from columns 1 and 2 of every row whose cat equals the argument; the list
	 * is empty if no row matches.
	 */
	public ArrayList<Subcats> getSubcat(final String cat){
		final ArrayList<Subcats> array_list = new ArrayList<Subcats>();
		final String myPath = FlasherCategoryDB.DB_PATH+FlasherCategoryDB.DB_NAME;
		final SQLiteDatabase db = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor res = null;
		try
		{
			res = db.rawQuery("select * from flasher where cat=?", new String[]{String.valueOf(cat)});
			if((res != null) && res.moveToFirst())
			{
				while(!res.isAfterLast())
				{
					array_list.add(new Subcats((res.getString(1)),res.getString(2)));
					Logs.e("a",(res.getString(1))+";"+(res.getString(2)));
					res.moveToNext();
				}

			}
		}
		finally
		{
			if(res != null)
			{
				res.close();
			}
			db.close();
		}
		getAll();
		return array_list;
	}
	// Category name of the given subcategory
	public String getCatName(final String subcat){
		// Column 0 of the last matching row wins: with two rows for one subcat, the second row's
		// value is returned, and no match returns an empty string.
		String details = "";
		final String myPath = FlasherCategoryDB.DB_PATH+FlasherCategoryDB.DB_NAME;
		final SQLiteDatabase db = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor res = null;
		try
		{
			res = db.rawQuery("select * from flasher where subcat=?", new String[]{String.valueOf(subcat)});
			if((res != null) && res.moveToFirst())
			{
				while(!res.isAfterLast())
				{
					details=(res.getString(0));
					res.moveToNext();
				}

			}
		}
		finally
		{
			if(res != null)
			{
				res.close();
			}
			db.close();
		}
		return details;
	}

	/**
	 * Lists column 1 of every row wrapped in double quotes, so a stored value Gold comes back as
	 * "Gold" with the quote marks included.
	 */
	public ArrayList<String> getAll()
	{
		final ArrayList<String> array_list = new ArrayList<String>();
		final String myPath = FlasherCategoryDB.DB_PATH+FlasherCategoryDB.DB_NAME;
		final SQLiteDatabase db = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor res = null;
		String details = "";
		try
		{
			res = db.rawQuery("select * from flasher", null);
			if((res != null) && res.moveToFirst())
			{
				while(!res.isAfterLast())
				{
					details = "\""+res.getString(1)+"\"";
					array_list.add(details);
					res.moveToNext();
				}

			}
		}
		finally
		{
			if(res != null)
			{
				res.close();
			}
			db.close();
		}
		return array_list;
	}

	public void createDataBase() throws IOException
	{

		// Opening through the helper creates the databases directory and an empty file first;
		// closing it before the copy keeps the helper from holding the file that is about to be
		// overwritten.
		this.getReadableDatabase();
		close();

		try
		{

			copyDataBase();
			// The update flag is set only after a complete copy; an IOException from the copy is
			// logged and not rethrown, which leaves the flag unset.
			new UserInfoPreferences(context).SetFlasherUpdate(true);
            System.out.println("createDatabase database created");
		}
		catch(final IOException e)
		{
			Logs.e("exception","e",e);
		}

	}

	/**
	 * True when a file exists at the database path, whatever its contents.
	 */
	public boolean checkDataBase()
	{

		File dbFile = null;

		dbFile = new File(FlasherCategoryDB.DB_PATH+FlasherCategoryDB.DB_NAME);
		Logs.v("dbFile",dbFile+"   "+dbFile.exists());
		return dbFile.exists();
	}
	private void copyDataBase() throws IOException
	{
		final InputStream mInput = context.getAssets().open(
		FlasherCategoryDB.DB_NAME);
		try
		{
		final String outFileName = FlasherCategoryDB.DB_PATH+FlasherCategoryDB.DB_NAME;
		final OutputStream mOutput = new FileOutputStream(outFileName);
		try
		{
		final byte[] mBuffer = new byte[1024];
		int mLength;
		// Copies in 1024-byte chunks until read returns -1 at end of stream. The nested finally
		// blocks close the output and then the input, even when a write fails.
		while((mLength = mInput.read(mBuffer)) > 0)
		{
			mOutput.write(mBuffer, 0, mLength);

		}
		mOutput.flush();
		}
		finally
		{
		mOutput.close();
		}
		}
		finally
		{
		mInput.close();
		}
	}
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int arg1, final int arg2)
	{
	}

}
