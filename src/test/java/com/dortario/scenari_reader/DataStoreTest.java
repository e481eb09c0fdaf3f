/*
 * Exercises the app's content provider through the application's ContentResolver: a full insert,
 * update, query and delete cycle on each writable table, the MIME type reported for each
 * collection URI, and the IllegalArgumentException raised for an unknown path or for any write to
 * the bookmarks-infos URI. The final count of zero in the cycle assumes the table held no other
 * row before the insert.
 */
package com.dortario.scenari_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dortario.scenari_reader.lib.data.Bookmark;
import com.dortario.scenari_reader.lib.data.Channel;
import com.dortario.scenari_reader.lib.data.DataContentProvider;
import com.dortario.scenari_reader.lib.data.Document;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    /**
     * Read once per instance; JUnit 4 builds a new instance for every test method.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * One-column values serve both insert and update, so each table is touched through a single
     * text column.
     */
    private static ContentValues values(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    @Test
    public void eachTableIsWrittenReadAndDeleted() {
        // Each entry pairs a collection URI with one text column of that table; only the bookmarks
        // column is named through a constant.
        Object[][] tables = {{Channel.Channels.CONTENT_URI, "ch_title"}, {Document.Documents.CONTENT_URI, "title"},
                {Bookmark.Bookmarks.CONTENT_URI, Bookmark.Bookmarks.PAGE_TITLE}};
        for (Object[] table : tables) {
            Uri uri = (Uri) table[0];
            String column = (String) table[1];
            Uri row = resolver.insert(uri, values(column, "first"));
            // parseId reads the last path segment as a long, so a returned row URI ending in /7
            // gives "7"; it sits in an array because selection arguments take a String[].
            String[] id = {String.valueOf(ContentUris.parseId(row))};
            // Removing "/7" from such a row URI must give back the collection URI, so the provider
            // has to append the id as one trailing segment.
            assertEquals(uri, Uri.parse(row.toString().replace("/" + id[0], "")));
            // The "_id = ?" selection must match exactly the inserted row.
            assertEquals(1, resolver.update(uri, values(column, "second"), "_id = ?", id));
            Cursor cursor = resolver.query(uri, new String[] {column}, "_id = ?", id, null);
            // A fresh cursor sits before the first row, so reading without this move would throw.
            cursor.moveToFirst();
            assertEquals("second", cursor.getString(0));
            assertEquals(1, resolver.delete(uri, "_id = ?", id));
            // A query over the whole table must come back empty once the single row is deleted.
            assertEquals(0, resolver.query(uri, null, null, null, null).getCount());
        }
    }

    @Test
    public void eachUriHasItsType() {
        // The first two types are checked against literal strings, the bookmark ones only against
        // the contract's own constants.
        assertEquals("vnd.android.cursor.dir/vnd.jwei512.channels", resolver.getType(Channel.Channels.CONTENT_URI));
        assertEquals("vnd.android.cursor.dir/vnd.jwei512.documents", resolver.getType(Document.Documents.CONTENT_URI));
        assertEquals(Bookmark.Bookmarks.CONTENT_TYPE, resolver.getType(Bookmark.Bookmarks.CONTENT_URI));
        assertEquals(Bookmark.BookmarksInfos.CONTENT_TYPE, resolver.getType(Bookmark.BookmarksInfos.CONTENT_URI));
    }

    @Test
    public void unknownUriAndWritesToBookmarksInfosAreRefused() {
        // A path under the provider's authority that its URI matching does not know.
        Uri unknown = Uri.parse("content://" + DataContentProvider.AUTHORITY + "/unknown");
        Uri infos = Bookmark.BookmarksInfos.CONTENT_URI;
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        // Bookmarks infos has a type (see the previous test), but insert, update and delete must
        // each throw.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(infos, values("title", "x")));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(infos, values("title", "x"), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(infos, null, null));
    }
}
