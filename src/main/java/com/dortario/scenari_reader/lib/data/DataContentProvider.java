/*
 * Stores channels, documents and bookmarks in one SQLite database and serves them through content
 * URIs under AUTHORITY. A static UriMatcher turns each URI into an int code, and every method
 * switches on that code to pick a table or throw for an unknown URI. Queries go through
 * SQLiteQueryBuilder with a per-code projection map. The bookmarksInfos path is read-only: a join
 * of bookmarks with their document and channel. Delete and update notify observers of the URI they
 * were given, insert notifies the new row's URI, and query cursors watch the URI they were asked
 * for.
 */
package com.dortario.scenari_reader.lib.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dortario.scenari_reader.lib.util.MyLogs;

import java.util.HashMap;

public class DataContentProvider extends ContentProvider {

	/**
	 * The content URIs in Bookmark are built from this authority, and the matcher accepts only
	 * URIs that carry it.
	 */
	public static final String AUTHORITY = "com.dortario.scenari_reader.lib.data.OpaleContentProvider";

	private static final String DATABASE_NAME = "opale.db";
	private static final int DATABASE_VERSION = 1;
	private static final String CHANNELS_TABLE_NAME = "channels";
	private static final String DOCUMENTS_TABLE_NAME = "documents";
	private static final String BOOKMARKS_TABLE_NAME = "bookmarks";
	/**
	 * This is a URI path, not a table: no table of this name is created, and query serves it by
	 * joining the three real tables.
	 */
	private static final String BOOKMARKS_INFO = "bookmarksInfos";

	/*
	 * Uri utils
	 */
	private static final int CHANNELS= 1;
	/**
	 * Codes returned by _uriMatcher; a URI that matches none yields NO_MATCH, which falls into
	 * each switch's default branch and throws.
	 */
	private static final int DOCUMENTS= 2;
	private static final int BOOKMARKS= 3;
	private static final int BOOKMARKS_INFOS= 4;


	/**
	 * SQLiteQueryBuilder maps each requested column name to the SQL expression given as the value;
	 * a requested name missing from the map is rejected, and a null projection selects every value
	 * in the map.
	 */
	private static HashMap<String,String> _documentsProjectionMap;
	private static HashMap<String,String> _channelsProjectionMap;
	private static HashMap<String,String> _bookmarksProjectionMap;
	private static HashMap<String,String> _bookmarksInfosProjectionMap;

	// conversion URI -> URI code utilities
	private static final UriMatcher _uriMatcher;
	static
	{
		// Only the bare collection paths are registered, so a URI with an appended row id, such as
		// one returned by insert, does not match and is rejected by every method.
		_uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// documents
		_uriMatcher.addURI(AUTHORITY, "documents",  DOCUMENTS);
		// Identity map; its keys must stay in step with the documents CREATE TABLE in
		// DatabaseHelper.onCreate, or a column cannot be queried by name.
		_documentsProjectionMap=new HashMap<String,String>();
		_documentsProjectionMap.put("_id","_id");
		_documentsProjectionMap.put("channel_id","channel_id");
		_documentsProjectionMap.put("title","title");
		_documentsProjectionMap.put("category","category");
		_documentsProjectionMap.put("author","author");
		_documentsProjectionMap.put("keywords","keywords");
		_documentsProjectionMap.put("summary","summary");
		_documentsProjectionMap.put("legal","legal");
		_documentsProjectionMap.put("version","version");
		_documentsProjectionMap.put("guid","guid");
		_documentsProjectionMap.put("online_url","online_url");
		_documentsProjectionMap.put("url","url");
		_documentsProjectionMap.put("local_uri","local_uri");
		_documentsProjectionMap.put("status","status");
		_documentsProjectionMap.put("status_progress","status_progress");
		_documentsProjectionMap.put("is_fav","is_fav");
		_documentsProjectionMap.put("last_build_date","last_build_date");
		_documentsProjectionMap.put("pub_date","pub_date");
		_documentsProjectionMap.put("last_opened_page","last_opened_page");
		_documentsProjectionMap.put("rss_pos","rss_pos");
		_documentsProjectionMap.put("thumb_small_local_uri","thumb_small_local_uri");
		_documentsProjectionMap.put("thumb_small_url","thumb_small_url");
		_documentsProjectionMap.put("thumb_large_local_uri","thumb_large_local_uri");
		_documentsProjectionMap.put("thumb_large_url","thumb_large_url");
		_documentsProjectionMap.put("update_available","update_available");
		_documentsProjectionMap.put("tmp_archive_path","tmp_archive_path");
		_documentsProjectionMap.put("header_last_modified","header_last_modified");
		_documentsProjectionMap.put("normalized_search_fields","normalized_search_fields");
		_documentsProjectionMap.put("doc_type","doc_type");

		//channels
		_uriMatcher.addURI(AUTHORITY, "channels",  CHANNELS);
		_channelsProjectionMap=new HashMap<String,String>();
		_channelsProjectionMap.put("_id","_id");
		_channelsProjectionMap.put("ch_title","ch_title");
		_channelsProjectionMap.put("summary","summary");
		_channelsProjectionMap.put("rss_url","rss_url");
		_channelsProjectionMap.put("legal","legal");
		_channelsProjectionMap.put("user_title","user_title");
		_channelsProjectionMap.put("thumb_local_uri","thumb_local_uri");
		_channelsProjectionMap.put("thumb_url","thumb_url");
		_channelsProjectionMap.put("last_build_date","last_build_date");
		_channelsProjectionMap.put("pub_date","pub_date");
		_channelsProjectionMap.put("status","status");
		_channelsProjectionMap.put("update_available","update_available");
		_channelsProjectionMap.put("nb_docs","nb_docs");
		_channelsProjectionMap.put("ch_type","ch_type");

		//bookmarks
		_uriMatcher.addURI(AUTHORITY, "bookmarks",  BOOKMARKS);
		// Keys and values come from the Bookmark.Bookmarks constants, the same names used to
		// create the bookmarks table.
		_bookmarksProjectionMap=new HashMap<String,String>();
		_bookmarksProjectionMap.put(Bookmark.Bookmarks.BOOKMARK_ID, Bookmark.Bookmarks.BOOKMARK_ID);
		_bookmarksProjectionMap.put(Bookmark.Bookmarks.DOCUMENT_ID, Bookmark.Bookmarks.DOCUMENT_ID);
		_bookmarksProjectionMap.put(Bookmark.Bookmarks.PAGE_URI, Bookmark.Bookmarks.PAGE_URI);
		_bookmarksProjectionMap.put(Bookmark.Bookmarks.PAGE_TITLE, Bookmark.Bookmarks.PAGE_TITLE);

		//bookmarksInfo
		_uriMatcher.addURI(AUTHORITY, BOOKMARKS_INFO,  BOOKMARKS_INFOS);
		_bookmarksInfosProjectionMap=new HashMap<String,String>();
		// The _id column exists in all three joined tables, so it is qualified with the bk alias
		// to avoid an ambiguous column. The other mapped names occur in only one table of the
		// join: title only in documents and ch_title only in channels.
		_bookmarksInfosProjectionMap.put(Bookmark.BookmarksInfos.BOOKMARK_ID, "bk."+Bookmark.BookmarksInfos.BOOKMARK_ID);
		_bookmarksInfosProjectionMap.put(Bookmark.BookmarksInfos.DOCUMENT_ID, Bookmark.BookmarksInfos.DOCUMENT_ID);
		_bookmarksInfosProjectionMap.put(Bookmark.BookmarksInfos.PAGE_URI, Bookmark.BookmarksInfos.PAGE_URI);
		_bookmarksInfosProjectionMap.put(Bookmark.BookmarksInfos.PAGE_TITLE, Bookmark.BookmarksInfos.PAGE_TITLE);
		_bookmarksInfosProjectionMap.put(Bookmark.BookmarksInfos.DOCUMENT_TITLE, Bookmark.BookmarksInfos.DOCUMENT_TITLE);
		_bookmarksInfosProjectionMap.put(Bookmark.BookmarksInfos.CHANNEL_TITLE, Bookmark.BookmarksInfos.CHANNEL_TITLE);

	}

	/**
	 * Set in onCreate; every other method relies on it being non-null.
	 */
	private DatabaseHelper dbHelper;

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// Only the three base tables accept deletes; the bookmarksInfos join has no case and
		// throws.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (_uriMatcher.match(uri))
		{
		case CHANNELS:
			count = db.delete(CHANNELS_TABLE_NAME, where,  whereArgs);
			break;
		case DOCUMENTS:
			count = db.delete(DOCUMENTS_TABLE_NAME, where, whereArgs);
			break;
		case BOOKMARKS:
			count = db.delete(BOOKMARKS_TABLE_NAME,where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when count is 0; cursors registered on this same URI by
		// query get the change.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// The channel and document MIME types are literals here, while the bookmark types come
		// from Bookmark constants.
		switch (_uriMatcher.match(uri))
		{
		case CHANNELS:
			return "vnd.android.cursor.dir/vnd.jwei512.channels";
		case DOCUMENTS:
			return "vnd.android.cursor.dir/vnd.jwei512.documents";
		case BOOKMARKS:
			return Bookmark.Bookmarks.CONTENT_TYPE;
		case BOOKMARKS_INFOS:
			return Bookmark.BookmarksInfos.CONTENT_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// The caller's ContentValues is copied rather than written to, and null becomes an empty
		// set. With an empty set, db.insert writes NULL into the named null-column so SQLite still
		// gets a valid INSERT.
		ContentValues values;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		long rowId;
		Uri insertUri;

		switch (_uriMatcher.match(uri)){
		case CHANNELS:
			rowId = db.insert(CHANNELS_TABLE_NAME, "ch_title", values);
			// db.insert returns -1 on failure; AUTOINCREMENT ids start at 1, so a positive id
			// means the row was written. A failure breaks out of the switch and reaches the
			// SQLException below.
			if (rowId > 0) {
				// The returned URI is the channels URI plus the new id, for example row 7 gives
				// .../channels/7. Observers of that URI are the ones notified, not observers of
				// the URI passed in.
				insertUri = ContentUris.withAppendedId(Channel.Channels.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(insertUri, null);
				return insertUri;
			}
			break;
		case DOCUMENTS:
			rowId = dbHelper.getWritableDatabase().insert(DOCUMENTS_TABLE_NAME, "title", values);
			if (rowId > 0) {
				insertUri = ContentUris.withAppendedId(Document.Documents.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(insertUri, null);
				return insertUri;
			}
			break;
		case BOOKMARKS:
			rowId = db.insert(BOOKMARKS_TABLE_NAME, Bookmark.Bookmarks.PAGE_URI, values);
			if (rowId > 0) {
				insertUri = ContentUris.withAppendedId(Bookmark.Bookmarks.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(insertUri, null);
				return insertUri;
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}
		// Reached only when one of the inserts returned an id that was not positive.
		throw new SQLException("Failed to insert row into " + uri);	
	}

	@Override
	public boolean onCreate() {
		MyLogs.write("Content Provider Created", MyLogs.TITLE);
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch(_uriMatcher.match(uri)){
		case CHANNELS:
			qb.setTables(CHANNELS_TABLE_NAME);
			qb.setProjectionMap(_channelsProjectionMap);
			break;
		case DOCUMENTS:
			qb.setTables(DOCUMENTS_TABLE_NAME);
			qb.setProjectionMap(_documentsProjectionMap);
			break;
		case BOOKMARKS:
			qb.setTables(BOOKMARKS_TABLE_NAME);
			qb.setProjectionMap(_bookmarksProjectionMap);
			break;
		case BOOKMARKS_INFOS:
			// Each bookmark is joined to its document by bk._documentId, then to that document's
			// channel. With INNER JOIN, a bookmark whose document or channel row is absent is left
			// out of the result.
			qb.setTables(BOOKMARKS_TABLE_NAME+" AS bk " 
					+ " INNER JOIN "+DOCUMENTS_TABLE_NAME+" AS doc ON doc._id=bk."+Bookmark.Bookmarks.DOCUMENT_ID
					+ " INNER JOIN "+CHANNELS_TABLE_NAME+" AS ch ON doc.channel_id=ch._id"
					);
			qb.setProjectionMap(_bookmarksInfosProjectionMap);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}


		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// No GROUP BY or HAVING; selection and its arguments pass straight through, with the
		// projection resolved against the chosen map.
		Cursor c = qb.query(db,	projection, selection, selectionArgs, null, null, sortOrder);

		// The cursor is tied to the requested URI. Delete and update notify the URI they receive,
		// so a bookmarksInfos cursor is not notified by them, since no write path accepts that
		// URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;

	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// Same routing as delete; the join path has no case and throws, and observers of the URI
		// are notified even when no row changed.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (_uriMatcher.match(uri))
		{
		case CHANNELS:
			count = db.update(CHANNELS_TABLE_NAME, values, where, whereArgs);
			break;
		case DOCUMENTS:
			count = db.update(DOCUMENTS_TABLE_NAME, values, where, whereArgs);
			break;
		case BOOKMARKS:
			count = db.update(BOOKMARKS_TABLE_NAME, values, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Owns the database file: it creates the schema the first time the file is opened.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// SQLiteOpenHelper runs onCreate only when the file does not yet exist. An existing
			// database keeps its schema unless the version number rises, which makes the helper
			// call onUpgrade instead.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The column list mirrors _documentsProjectionMap; a column added here must also be
			// added to that map before query can select it by name.
			db.execSQL("CREATE TABLE " + DOCUMENTS_TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "channel_id INTEGER,"
					+ "title TEXT,"
					+ "category TEXT,"
					+ "author TEXT,"
					+ "keywords TEXT,"
					+ "summary TEXT,"
					+ "legal TEXT,"
					+ "version TEXT,"
					+ "guid TEXT,"
					+ "online_url TEXT,"
					+ "url TEXT,"
					+ "local_uri TEXT,"
					+ "status INTEGER,"
					+ "status_progress INTEGER,"
					+ "is_fav INTEGER,"
					+ "last_build_date INTEGER,"
					+ "pub_date INTEGER,"
					+ "last_opened_page TEXT,"
					+ "rss_pos INTEGER,"
					+ "thumb_small_local_uri TEXT,"
					+ "thumb_small_url TEXT,"
					+ "thumb_large_local_uri TEXT,"
					+ "thumb_large_url TEXT,"
					+ "tmp_archive_path TEXT,"
					+ "header_last_modified TEXT,"
					+ "update_available INTEGER,"
					+ "normalized_search_fields TEXT,"
					+ "doc_type TEXT"
					+ ");");

			db.execSQL("CREATE TABLE " + CHANNELS_TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "ch_title TEXT,"
					+ "summary TEXT,"
					+ "rss_url TEXT,"
					+ "legal TEXT,"
					+ "user_title TEXT,"
					+ "thumb_local_uri TEXT,"
					+ "thumb_url TEXT,"
					+ "last_build_date INTEGER,"
					+ "pub_date INTEGER,"
					+ "status INTEGER,"
					+ "update_available INTEGER,"
					+ "nb_docs INTEGER,"
					+ "ch_type TEXT"
					+ ");");

			// The column names come from the Bookmark.Bookmarks constants, so the table, the
			// projection map and Bookmark's helpers all use the same names.
			db.execSQL("CREATE TABLE " + BOOKMARKS_TABLE_NAME + " ("
					+ Bookmark.Bookmarks.BOOKMARK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ Bookmark.Bookmarks.DOCUMENT_ID + " INTEGER,"
					+ Bookmark.Bookmarks.PAGE_URI + " TEXT,"
					+ Bookmark.Bookmarks.PAGE_TITLE + " TEXT"
					+ ");");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			//TODO : on upgrade
		}
	}
}
