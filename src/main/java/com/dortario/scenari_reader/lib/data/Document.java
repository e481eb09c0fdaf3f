/*
 * Models one document row of a content provider table and converts it between a Cursor,
 * ContentValues and a Parcel. saveDocument matches rows by guid. A new guid is inserted. An
 * existing guid is refreshed from feed data only when its last build date changed, and the row's
 * local state is kept. The update methods each write a different set of columns through one static
 * single-thread executor, so those writes run one at a time in call order, after the caller has
 * returned. The removal methods delete the local files recursively and then either reset the
 * status or delete the row.
 */
package com.dortario.scenari_reader.lib.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.dortario.scenari_reader.lib.R;
import com.dortario.scenari_reader.lib.util.MyLogs;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Implementing Parcelable lets an instance be flattened into a Parcel and rebuilt through CREATOR
 * with the same field values.
 */
public class Document implements Parcelable
{
	
	/**
	 * These are the values for _documentType, stored in the doc_type column. A Document whose type
	 * is never set keeps the last one.
	 */
	public static final String DOCUMENT_TYPE_OPALE = "opale";
	public static final String DOCUMENT_TYPE_TOPAZE = "topaze";
	public static final String DOCUMENT_TYPE_OTHER = "autre";
	
	/**
	 * These are the status codes stored in the status column. saveDocument only tests for
	 * STATUS_NOT_DOWNLOADED; every other code counts as having local content there.
	 */
	public static final int STATUS_NOT_DOWNLOADED = 0;
	public static final int STATUS_AVAILABLE = 1;
	public static final int STATUS_DOWNLOADED = 2;
	public static final int STATUS_WAITING_FOR_DOWNLOAD = 3;
	public static final int STATUS_DOWNLOADING = 4;
	public static final int STATUS_DOWNLOAD_ERROR = 5;
	public static final int STATUS_DOWNLOAD_PAUSED = 6;
	public static final int STATUS_DOWNLOAD_INTERRUPTED = 7;
	public static final int STATUS_EXTRACTING = 8;
	public static final int STATUS_EXTRACTED = 9;
	public static final int STATUS_EXTRACT_ERROR = 10;

	/**
	 * The provider row id. It is set by initDataWithCursor or parsed from the Uri returned by
	 * insert. Every update and delete uses it as the WHERE key.
	 */
	public int _id;
	public int _channelId;
	public String _title = "";
	public String _category = "";
	public String _author = "";
	public String _keywords = "";
	/**
	 * This placeholder is replaced by a string resource in the Context constructor and by the
	 * stored column in the Cursor constructor.
	 */
	public String _summary = "Pas de description";
	public String _legalInfos = "";
	public String _version = "";
	public String _guid = "";
	public String _downloadUrl = "";
	public String _localUri = "";
	// A new Document starts as not downloaded.
	public int _status = STATUS_NOT_DOWNLOADED;
	/**
	 * Written alone by updateDocumentProgress, and together with the status by
	 * updateDocumentStatus.
	 */
	public int _statusProgress = 0;
	public boolean _isFavorite = false;
	public long _lastBuildDate = 0;
	public long _publicationDate = 0;
	public String _lastOpenedPage = "";
	public int _rssPos = 0;
	public String _smallThumbLocalUri = "";
	public String _smallThumbUrl = "";
	public String _largeThumbLocalUri = "";
	public String _largeThumbUrl = "";
	public boolean _updateAvailable = false;
	public String _tmpArchivePath = "";
	public String _headerLastModified = "";
	public String _normalizedSearchFields = "";
	public String _onlineUrl = "";
	public String _documentType = Document.DOCUMENT_TYPE_OTHER;
	/**
	 * This field is carried in the Parcel but has no column in getContentValues, so a Document
	 * rebuilt from the table does not get it back.
	 */
	public String _tmpFolderPath = "";

	// One thread writes every row update, in the order of the calls.
	private static final Executor WRITER = Executors.newSingleThreadExecutor();
	
	// Static inner class for documents table column name constants.
	public static final class Documents implements BaseColumns
	{
		/**
		 * Every query, insert, update and delete in this class goes through this Uri.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://com.dortario.scenari_reader.lib.data.OpaleContentProvider/documents");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.example.documents";
	    /**
	     * initDataWithCursor looks up each column by these exact names, so the cursor's projection
	     * must contain all of them or the lookups fail.
	     */
	    public static final String DOCUMENT_ID = "_id";
	    public static final String CHANNEL_ID = "channel_id";
	    public static final String TITLE = "title";
	    public static final String CATEGORY = "category";
	    public static final String AUTHOR = "author";
	    public static final String KEYWORDS = "keywords";
	    public static final String SUMMARY = "summary";
	    public static final String LEGAL_INFOS = "legal";
	    public static final String VERSION = "version";
	    public static final String GUID = "guid";
	    public static final String DOWNLOAD_URL = "url";
	    public static final String LOCAL_URI = "local_uri";
	    public static final String STATUS = "status";
	    public static final String STATUS_PROGRESS = "status_progress";
	    public static final String IS_FAVORITE= "is_fav";
	    public static final String LAST_BUILD_DATE = "last_build_date";
	    public static final String PUBLICATION_DATE = "pub_date";
	    public static final String LAST_OPENED_PAGE = "last_opened_page";
	    public static final String RSS_POS = "rss_pos";
	    public static final String THUMB_SMALL_URL = "thumb_small_url";
	    public static final String THUMB_SMALL_LOCAL_URI = "thumb_small_local_uri";
	    public static final String THUMB_LARGE_URL = "thumb_large_url";
	    public static final String THUMB_LARGE_LOCAL_URI = "thumb_large_local_uri";
	    public static final String UPDATE_AVAILABLE = "update_available";
	    public static final String TMP_ARCHIVE_PATH = "tmp_archive_path";
	    public static final String HEADER_LAST_MODIFIED = "header_last_modified";
	    public static final String NORMALIZED_SEARCH_FIELD = "normalized_search_fields";
	    public static final String ONLINE_URL = "online_url";
	    public static final String TYPE = "doc_type";

	    // Make the constructor private this class is never instanciated.
	    private Documents() {} 
	}
	
	/*
	 * Class constructor that take the android application context in parameter and create a Document object
	 * with default values for title and description
	 */
	public Document (Context context)
	{
		// Only the title and summary come from resources; every other field keeps its declared
		// default until it is set or saved.
		_title = context.getString(R.string.doc_default_title);
		_summary = context.getString(R.string.doc_default_summary);
	}
	
	/*
	 * Class constructor that take a data cursor existing cursor as input parameter and initialize the documents data from the cursor
	 */
	public Document (Cursor cursor)
	{
		// The cursor must already be positioned on a row, because this reads its current row
		// without moving it.
		initDataWithCursor(cursor);
	}
	
	private Document (Parcel in)
	{
		// Only CREATOR calls this. Fields are read back in the same order writeToParcel wrote
		// them.
		readFromParcel(in);
	}
	
	/*
	 * Insert this Document into the documents SQLite table into provided ContentResolver,
	 * or update the existing row with the same guid.
	 */
	public void saveDocument (ContentResolver contentResolver, Context ctx)
	{
		// Returns -1 when no row has this guid, which selects the insert branch below.
		int docId = isDocumentInDB(contentResolver, this._guid);
		if (docId != -1) // The document exists, update it
		{
			// The stored row is loaded into a separate object. This keeps its status, local paths,
			// favorite flag, last opened page and id, while only the feed fields below are copied
			// onto it.
			Document dbDocument = new Document(ctx);
			dbDocument.initDataFromDocumentWithId(contentResolver, docId);

			// The stored row is only touched when the build dates differ. For example, stored 100
			// and incoming 200 copies the fields, while 200 and 200 writes nothing.
			if (dbDocument._lastBuildDate != this._lastBuildDate)
			{
				dbDocument._title = this._title;
				dbDocument._category = this._category;
				dbDocument._author = this._author;
				dbDocument._keywords = this._keywords;
				dbDocument._summary = this._summary;
				dbDocument._legalInfos = this._legalInfos;
				dbDocument._version = this._version;
				dbDocument._downloadUrl = this._downloadUrl; //Update download adress
				dbDocument._lastBuildDate = this._lastBuildDate;
				dbDocument._publicationDate = this._publicationDate;
				dbDocument._rssPos = this._rssPos;
				dbDocument._normalizedSearchFields = this._normalizedSearchFields;
				dbDocument._onlineUrl = this._onlineUrl;
				dbDocument._documentType = this._documentType;

				// Checks for thumbs refresh if URL is different 
				if (dbDocument._smallThumbUrl.equals(this._smallThumbUrl) == false)
				{
					MyLogs.d("Thumb deleted");
					// The old local thumbnail file is deleted and its local URI emptied, so the
					// row no longer points at an image from the previous URL.
					deleteRecursive(new File(dbDocument._smallThumbLocalUri));
					dbDocument._smallThumbLocalUri = ""; // Erase local Uri
					dbDocument._smallThumbUrl = this._smallThumbUrl; // Update URL
				}
				if (dbDocument._largeThumbUrl.equals(this._largeThumbUrl) == false)
				{
					deleteRecursive(new File(dbDocument._largeThumbLocalUri));
					dbDocument._largeThumbLocalUri = ""; // Erase local Uri
					dbDocument._largeThumbUrl = this._largeThumbUrl; // Update URL
				}

				// The document is already downloaded so we can set the update available flag to TRUE
				if (dbDocument._status != Document.STATUS_NOT_DOWNLOADED)
				{
					// Every status except 0 reaches here, so a row in an error or paused state
					// also gets the update flag.
					MyLogs.write("Mis \u00e9 jour disponible", MyLogs.INFO);
					dbDocument._updateAvailable = true;
				}
				// The write is only queued and returns before the row changes. In this branch this
				// object's own _id and fields are left as they were.
				dbDocument.updateDocument(contentResolver);
			}		
		} else // The document does not exists yet, insert It 
		{
			// getContentValues has no _id, so the provider assigns one. The last path segment of
			// the returned Uri is parsed as that id; for example, .../documents/42 gives 42.
			Uri inserted_doc_uri = contentResolver.insert(Documents.CONTENT_URI, this.getContentValues());
			this._id = Integer.parseInt(inserted_doc_uri.getLastPathSegment());
			MyLogs.d("Document inserted with id : " + inserted_doc_uri.getLastPathSegment() + " - Titre : " + this._title);
		}
	}
	
	/**
	 * Builds every persisted column except _id, which is used only in WHERE clauses, and except
	 * _tmpFolderPath. Both insert and full-row update use it.
	 */
	private ContentValues getContentValues ()
	{
		  ContentValues values = new ContentValues();
		  
		  values.put(Documents.CHANNEL_ID, this._channelId);
		  values.put(Documents.TITLE, this._title);
		  values.put(Documents.CATEGORY, this._category);
		  values.put(Documents.AUTHOR, this._author);
		  values.put(Documents.KEYWORDS, this._keywords);
		  values.put(Documents.SUMMARY, this._summary);
		  values.put(Documents.LEGAL_INFOS, this._legalInfos);
		  values.put(Documents.VERSION, this._version);
		  values.put(Documents.GUID, this._guid);
		  values.put(Documents.DOWNLOAD_URL, this._downloadUrl);
		  values.put(Documents.LOCAL_URI, this._localUri);
		  values.put(Documents.STATUS, this._status);
		  values.put(Documents.STATUS_PROGRESS, this._statusProgress);
		  values.put(Documents.IS_FAVORITE, this._isFavorite);
		  values.put(Documents.LAST_BUILD_DATE, this._lastBuildDate);
		  values.put(Documents.PUBLICATION_DATE, this._publicationDate);
		  values.put(Documents.LAST_OPENED_PAGE, this._lastOpenedPage);
		  values.put(Documents.RSS_POS, this._rssPos);
	      values.put(Documents.THUMB_SMALL_LOCAL_URI, this._smallThumbLocalUri);
		  values.put(Documents.THUMB_SMALL_URL, this._smallThumbUrl);
		  values.put(Documents.THUMB_LARGE_LOCAL_URI, this._largeThumbLocalUri);
		  values.put(Documents.THUMB_LARGE_URL, this._largeThumbUrl);
		  values.put(Documents.UPDATE_AVAILABLE, this._updateAvailable);
		  values.put(Documents.TMP_ARCHIVE_PATH, this._tmpArchivePath);
		  values.put(Documents.HEADER_LAST_MODIFIED, this._headerLastModified);
		  values.put(Documents.NORMALIZED_SEARCH_FIELD, this._normalizedSearchFields);
		  values.put(Documents.ONLINE_URL, this._onlineUrl);
		  values.put(Documents.TYPE, this._documentType);
		  
		  return values;
	}
	
	/**
	 * Writes status, progress, the header last-modified value and the channel id. The descriptive
	 * fields in the row are left unchanged.
	 */
	private ContentValues getContentValuesForStatusUpdate ()
	{
		ContentValues values = new ContentValues();
		
		values.put(Documents.STATUS, this._status);
		values.put(Documents.HEADER_LAST_MODIFIED, this._headerLastModified);
		values.put(Documents.STATUS_PROGRESS, this._statusProgress);
		values.put(Documents.CHANNEL_ID, this._channelId);
		
		return values;
	}
	
	/**
	 * Contains only the progress column, so frequent progress writes do not rewrite the rest of
	 * the row.
	 */
	private ContentValues getContentValuesForProgressUpdate ()
	{
		ContentValues values = new ContentValues();
		
		values.put(Documents.STATUS_PROGRESS, this._statusProgress);
		
		return values;
	}
	
	/**
	 * Carries both the local path and the remote URL for each thumbnail size, so the two always
	 * change together.
	 */
	private ContentValues getContentValuesForThumbUpdate ()
	{
		ContentValues values = new ContentValues();
		
		values.put(Documents.THUMB_SMALL_LOCAL_URI, this._smallThumbLocalUri);
		values.put(Documents.THUMB_SMALL_URL, this._smallThumbUrl);
		values.put(Documents.THUMB_LARGE_LOCAL_URI, this._largeThumbLocalUri);
		values.put(Documents.THUMB_LARGE_URL, this._largeThumbUrl);
		
		return values;
	}
	
	/**
	 * Passes the guid as a selection argument. If several rows share a guid, the id of the first
	 * row returned is used.
	 */
	public static int isDocumentInDB (ContentResolver contentResolver, String docGuid)
	{
		int docId = -1;
		Cursor cursor = contentResolver.query(Documents.CONTENT_URI, null, Documents.GUID + "=?", new String[] { docGuid }, null);
		if (cursor != null && cursor.moveToNext())
		{
			docId = cursor.getInt(cursor.getColumnIndex(Documents.DOCUMENT_ID));
		}
		cursor.close();
		return docId;
	}
	
	public void initDataFromDocumentWithId (ContentResolver contentResolver, int docId)
	{
		// The selection is built from the numeric id. When no row matches, this object keeps the
		// field values it already had.
		Cursor cursor = contentResolver.query(Documents.CONTENT_URI, null, Documents.DOCUMENT_ID + "='" + docId + "'", null, null);
		if (cursor != null && cursor.moveToNext())
		{
			initDataWithCursor(cursor);
		}
		cursor.close();
	}
	
	/**
	 * Each getter reads the current row by column name. Strings can come back null if the column
	 * holds NULL, which replaces the non-null defaults.
	 */
	public void initDataWithCursor (Cursor cursor)
	{
		this._id = cursor.getInt(cursor.getColumnIndex(Documents.DOCUMENT_ID));
		this._channelId = cursor.getInt(cursor.getColumnIndex(Documents.CHANNEL_ID));
		this._title = cursor.getString(cursor.getColumnIndex(Documents.TITLE));
		this._category = cursor.getString(cursor.getColumnIndex(Documents.CATEGORY));
		this._author = cursor.getString(cursor.getColumnIndex(Documents.AUTHOR));
		this._keywords = cursor.getString(cursor.getColumnIndex(Documents.KEYWORDS));
		this._summary = cursor.getString(cursor.getColumnIndex(Documents.SUMMARY));
		this._legalInfos = cursor.getString(cursor.getColumnIndex(Documents.LEGAL_INFOS));
		this._version = cursor.getString(cursor.getColumnIndex(Documents.VERSION));
		this._guid = cursor.getString(cursor.getColumnIndex(Documents.GUID));
		this._downloadUrl = cursor.getString(cursor.getColumnIndex(Documents.DOWNLOAD_URL));
		this._localUri = cursor.getString(cursor.getColumnIndex(Documents.LOCAL_URI));
		this._status = cursor.getInt(cursor.getColumnIndex(Documents.STATUS));
		this._statusProgress = cursor.getInt(cursor.getColumnIndex(Documents.STATUS_PROGRESS));
		// Any stored value other than 1 is read as false.
		this._isFavorite = (cursor.getInt(cursor.getColumnIndex(Documents.IS_FAVORITE)) == 1 ? true : false);
		this._lastBuildDate = cursor.getLong(cursor.getColumnIndex(Documents.LAST_BUILD_DATE));
		this._publicationDate = cursor.getLong(cursor.getColumnIndex(Documents.PUBLICATION_DATE));
		this._lastOpenedPage = cursor.getString(cursor.getColumnIndex(Documents.LAST_OPENED_PAGE));
		this._rssPos = cursor.getInt(cursor.getColumnIndex(Documents.RSS_POS));
		this._smallThumbLocalUri = cursor.getString(cursor.getColumnIndex(Documents.THUMB_SMALL_LOCAL_URI));
		this._smallThumbUrl = cursor.getString(cursor.getColumnIndex(Documents.THUMB_SMALL_URL));
		this._largeThumbLocalUri = cursor.getString(cursor.getColumnIndex(Documents.THUMB_LARGE_LOCAL_URI));
		this._largeThumbUrl = cursor.getString(cursor.getColumnIndex(Documents.THUMB_LARGE_URL));
		this._updateAvailable = (cursor.getInt(cursor.getColumnIndex(Documents.UPDATE_AVAILABLE)) == 1 ? true : false);
		this._tmpArchivePath = cursor.getString(cursor.getColumnIndex(Documents.TMP_ARCHIVE_PATH));
		this._headerLastModified = cursor.getString(cursor.getColumnIndex(Documents.HEADER_LAST_MODIFIED));
		this._normalizedSearchFields = cursor.getString(cursor.getColumnIndex(Documents.NORMALIZED_SEARCH_FIELD));
		this._onlineUrl = cursor.getString(cursor.getColumnIndex(Documents.ONLINE_URL));
		this._documentType = cursor.getString(cursor.getColumnIndex(Documents.TYPE));
	}
	
	
	/**
	 * The write happens on the writer thread, so this returns before the row changes. The values are
	 * read when the write runs, so field changes made right after the call can be included too.
	 */
	public void updateDocument(final ContentResolver contentResolver)
	{
		// Write to the DB on a background thread
		
		WRITER.execute(new Runnable() {
			// getContentValues runs here on the writer thread, so the row gets the field values
			// from when the write runs, not from when it was queued.
			public void run()
			{
				contentResolver.update(Documents.CONTENT_URI,
	                    Document.this.getContentValues(),
	                    Documents.DOCUMENT_ID +"='"+ Document.this._id+"'",
	                    null
		    	);
			}
		});
	}
	
	/**
	 * Queued like updateDocument but writes only the four thumbnail columns, so it can run after a
	 * thumbnail fetch without touching status or feed data.
	 */
	public void updateThumb (final ContentResolver contentResolver)
	{	
		WRITER.execute(new Runnable() {
			public void run()
			{
				contentResolver.update(Documents.CONTENT_URI,
	                    Document.this.getContentValuesForThumbUpdate(),
	                    Documents.DOCUMENT_ID +"='"+ Document.this._id+"'",
	                    null
		    	);
			}
		});
	}
	
	public void updateDocumentStatus (final ContentResolver contentResolver)
	{
		// The log line is written on the caller's thread, before the queued write runs.
		MyLogs.write("Update Document Status for document : " + this._title, MyLogs.ERROR);
		WRITER.execute(new Runnable() {
			public void run()
			{
				contentResolver.update(Documents.CONTENT_URI,
	                    Document.this.getContentValuesForStatusUpdate(),
	                    Documents.DOCUMENT_ID +"='"+ Document.this._id+"'",
	                    null
		    	);
			}
		});
	}
	
	/**
	 * Writes only the progress column. Calls are applied in order because they share the single
	 * writer thread.
	 */
	public void updateDocumentProgress (final ContentResolver contentResolver)
	{
		
		WRITER.execute(new Runnable() {
			public void run()
			{
				contentResolver.update(Documents.CONTENT_URI,
	                    Document.this.getContentValuesForProgressUpdate(),
	                    Documents.DOCUMENT_ID +"='"+ Document.this._id+"'",
	                    null
		    	);
			}
		});
	}
	
	public void refreshCache (ContentResolver contentResolver)
	{
	}
	
	public void removeFromShelves (ContentResolver contentResolver)
	{
    	// The status write is queued first. The file deletion below runs on the calling thread, so
    	// it can finish before the queued status write reaches the row.
    	_status = Document.STATUS_NOT_DOWNLOADED;
		updateDocumentStatus(contentResolver);

    	File files = new File(_localUri);
    	if (files.exists())
    	{
    		deleteRecursive(files);
        }
    	// The temporary archive path is cleared separately because it is deleted independently of
    	// the extracted content at _localUri.
    	files = new File (_tmpArchivePath);
    	if (files.exists())
    	{
    		deleteRecursive(files);
        }  
	}
	
	/**
	 * Deletes the local content and temporary archive, then the row itself. Unlike the update
	 * methods, this runs fully on the calling thread.
	 */
	public void deleteData (ContentResolver contentResolver)
	{
		File files = new File(_localUri);
    	if (files.exists())
    	{
    		deleteRecursive(files);
        }
    	files = new File (_tmpArchivePath);
    	if (files.exists())
    	{
    		deleteRecursive(files);
        }  
		// The row is removed directly, not through the writer queue, so earlier writes for this id
		// that are still queued may run after the row is gone.
		contentResolver.delete(Documents.CONTENT_URI, Documents.DOCUMENT_ID + "='" + _id + "'", null);
	}
	
	public void addRemoveFav (ContentResolver contentResolver)
	{
		// Toggling and then writing the full row means any other field changes made on this object
		// since it was loaded are saved as well.
		this._isFavorite = !_isFavorite;
		updateDocument(contentResolver);
	}
	
	/**
	 * Removes a directory tree depth-first, deleting each child before its parent.
	 */
	void deleteRecursive(File fileOrDirectory)
	{
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);

	    // This runs after the children are gone, because File.delete only removes an empty
	    // directory. For a plain file it is the only step.
	    fileOrDirectory.delete();
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the Parcel.
		return 0;
	}

	/**
	 * The write order here must match readFromParcel exactly, because the fields carry no names.
	 * The online URL, type and search fields are in a different order than the table columns, and
	 * that order has to stay the same in both methods.
	 */
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(_id);
		out.writeInt(_channelId);
		out.writeString(_title);
		out.writeString(_category);
		out.writeString(_author);
		out.writeString(_keywords);
		out.writeString(_summary);
		out.writeString(_legalInfos);
		out.writeString(_version);
		out.writeString(_guid);
		out.writeString(_downloadUrl);
		out.writeString(_localUri);
		out.writeInt(_status);
		out.writeInt(_statusProgress);
		// Each boolean is written as one byte, 1 or 0, and read back with == 1.
		out.writeByte((byte) (_isFavorite? 1 : 0));
		out.writeLong(_lastBuildDate);
		out.writeLong(_publicationDate);
		out.writeString(_lastOpenedPage);
		out.writeInt(_rssPos);
		out.writeString(_smallThumbLocalUri);
		out.writeString(_smallThumbUrl);
		out.writeString(_largeThumbLocalUri);
		out.writeString(_largeThumbUrl);
		out.writeByte((byte) (_updateAvailable?1:0));
		out.writeString(_tmpArchivePath);
		out.writeString(_headerLastModified);
		out.writeString(_onlineUrl);
		out.writeString(_documentType);
		out.writeString(_normalizedSearchFields);
		// This is the 30th value written, matching the 30 assignments in readFromParcel. Adding a
		// field means adding it at the same position in both methods.
		out.writeString(_tmpFolderPath);
	}

	/**
	 * This is public, so besides the private Parcel constructor it can also overwrite an existing
	 * instance from a Parcel.
	 */
	public void readFromParcel(Parcel in) {
		_id = in.readInt();
		_channelId = in.readInt();
		_title = in.readString();
		_category = in.readString();
		_author = in.readString();
		_keywords = in.readString();
		_summary = in.readString();
		_legalInfos = in.readString();
		_version = in.readString();
		_guid = in.readString();
		_downloadUrl = in.readString();
		_localUri = in.readString();
		_status = in.readInt();
		_statusProgress = in.readInt();
		_isFavorite = in.readByte() == 1 ? true : false;
		_lastBuildDate = in.readLong();
		_publicationDate = in.readLong();
		_lastOpenedPage = in.readString();
		_rssPos = in.readInt();
		_smallThumbLocalUri = in.readString();
		_smallThumbUrl = in.readString();
		_largeThumbLocalUri = in.readString();
		_largeThumbUrl= in.readString();
		_updateAvailable = in.readByte() == 1 ? true : false;
		_tmpArchivePath = in.readString();
		_headerLastModified = in.readString();
		_onlineUrl = in.readString();
		_documentType = in.readString();
		_normalizedSearchFields = in.readString();
		_tmpFolderPath = in.readString();
	}
	
	/**
	 * Android uses this static CREATOR field to rebuild Document instances from a Parcel. Each one
	 * is created through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<Document> CREATOR
    	= new Parcelable.Creator<Document>() {
	
	        public Document createFromParcel(Parcel in) {
	            return new Document(in);
	        }
	        // Returns an array of the given size with every element null, as the Parcelable
	        // contract expects.
	        public Document[] newArray(int size) {
	            return new Document[size];
	        }
    	};
}
