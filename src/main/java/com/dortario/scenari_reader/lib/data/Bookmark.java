package com.dortario.scenari_reader.lib.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dortario.scenari_reader.lib.util.MyLogs;

/*
 *  Bookmark columns: _id, _documentId, _pageURI, _pageTitle
 */
public class Bookmark {
	
	/**
	 * Inserts one row through the provider. The BookmarksInfos names used here are the same
	 * strings as the Bookmarks columns. Nothing here stops a second row for the same document and
	 * page, so callers wanting one row per page should check isPageBookmarked first.
	 */
	public static void addBookmark(ContentResolver cResolver,  int documentId, String pageURI, String pageTitle){
		ContentValues cv = new ContentValues();
		cv.put(BookmarksInfos.DOCUMENT_ID, documentId);
		cv.put(BookmarksInfos.PAGE_URI, pageURI);
		cv.put(BookmarksInfos.PAGE_TITLE, pageTitle);
		cResolver.insert(Bookmarks.CONTENT_URI, cv);
		MyLogs.d("Bookmark added");
	}
	
	/**
	 * Deletes every row matching both the document id and the page URI, so duplicate rows go
	 * together.
	 */
	public static void removeBookmark(ContentResolver cResolver, int documentId, String pageURI){
		cResolver.delete(Bookmarks.CONTENT_URI, Bookmarks.DOCUMENT_ID+"=? AND "+Bookmarks.PAGE_URI+"=?", new String[]{String.valueOf(documentId), String.valueOf(pageURI)});		
	}
	
	/**
	 * True when at least one row matches. Only the first row is read, and a null cursor counts as
	 * not bookmarked.
	 */
	public static boolean isPageBookmarked(ContentResolver cResolver, int documentId, String pageURI){
		int bkId = -1;
		Cursor notesCursor = cResolver.query(Bookmarks.CONTENT_URI, null, Bookmarks.DOCUMENT_ID+"=? AND "+Bookmarks.PAGE_URI+"=?", new String[]{String.valueOf(documentId), String.valueOf(pageURI)}, null);
	    if(notesCursor != null && notesCursor.moveToNext()){
	        // Ids come from an AUTOINCREMENT key and are positive, so -1 never collides with a
	        // real row.
	        bkId = notesCursor.getInt(notesCursor.getColumnIndex(BookmarksInfos._ID));
	    }
	    if(notesCursor != null){
	    	notesCursor.close();
	    }
		return bkId!=-1;
	}
	
	/**
	 * Contract for the plain bookmarks table. The provider uses these names both to create the
	 * table and to build its projection map.
	 */
	public static final class Bookmarks implements BaseColumns {
    	// This class cannot be instantiated
        private Bookmarks() {}
        
        public static final Uri CONTENT_URI = Uri.parse("content://"+DataContentProvider.AUTHORITY+"/bookmarks");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of bookmarks.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.bookmarks";
        

        /**
         * The unique ID for a row.
         * <P>Type: INTEGER (long)</P>
         */
        public static final String BOOKMARK_ID = _ID;
        
        /**
         * The bookmarked document id.
         * <P>Type: INTEGER</P>
         */
        public static final String DOCUMENT_ID= "_documentId";
        
        /**
         * The URI of the bookmarked page.
         * <P>Type: TEXT</P>
         */
        public static final String PAGE_URI = "_pageURI";
        
        /**
         * The title of the bookmarked page.
         * <P>Type: TEXT</P>
         */
        public static final String PAGE_TITLE = "_pageTitle";
        
        
    }
	
	/**
	 * Read-only view of a bookmark joined with its document and channel. The provider answers only
	 * query for this URI and throws IllegalArgumentException on insert, update or delete.
	 */
	public static final class BookmarksInfos implements BaseColumns {
    	// This class cannot be instantiated
        private BookmarksInfos() {}
        
        public static final Uri CONTENT_URI = Uri.parse("content://"+DataContentProvider.AUTHORITY+"/bookmarksInfos");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of bookmark infos.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.bookmarksInfos";
        

        /**
         * The unique ID for a row.
         * <P>Type: INTEGER (long)</P>
         */
        public static final String BOOKMARK_ID = Bookmarks.BOOKMARK_ID;
        
        /**
         * The bookmarked document id.
         * <P>Type: INTEGER</P>
         */
        public static final String DOCUMENT_ID= Bookmarks.DOCUMENT_ID;
        
        /**
         * The title of the bookmarked document.
         * <P>Type: TEXT</P>
         */
        public static final String DOCUMENT_TITLE= "title";
        
        
        /**
         * The title of the document's channel.
         * <P>Type: TEXT</P>
         */
        public static final String CHANNEL_TITLE= "ch_title";
        
        /**
         * The URI of the bookmarked page.
         * <P>Type: TEXT</P>
         */
        public static final String PAGE_URI = Bookmarks.PAGE_URI;
        
        /**
         * The title of the bookmarked page.
         * <P>Type: TEXT</P>
         */
        public static final String PAGE_TITLE = Bookmarks.PAGE_TITLE;
        
    }
}
