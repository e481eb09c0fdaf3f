/*
 * Stores a channel and a document, then adds a bookmark to one of the document's pages. It checks
 * that only that page counts as bookmarked and that BookmarksInfos lists it with its page,
 * document and channel titles. Finally it checks that removing the bookmark clears it.
 */
package com.dortario.scenari_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.dortario.scenari_reader.lib.data.Bookmark;
import com.dortario.scenari_reader.lib.data.Channel;
import com.dortario.scenari_reader.lib.data.Document;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
    @Test
    public void bookmarkIsAddedFoundListedWithItsTitlesAndRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Channel channel = new Channel(context);
        channel._rssUrl = "http://127.0.0.1/feed.xml";
        channel._title = "Physics";
        // saveChannel gives the channel an _id, which the document needs as its channel id.
        channel.saveChannel(resolver);
        Document document = new Document(context);
        document._channelId = channel._id;
        document._title = "Optics";
        document.saveDocument(resolver, context);

        Bookmark.addBookmark(resolver, document._id, "page/3.html", "Lenses");
        assertTrue(Bookmark.isPageBookmarked(resolver, document._id, "page/3.html"));
        // The check matches the exact page, so another page of the same document is not
        // bookmarked.
        assertFalse(Bookmark.isPageBookmarked(resolver, document._id, "page/4.html"));

        // Each row combines the bookmark with the titles of its document and channel.
        Cursor infos = resolver.query(Bookmark.BookmarksInfos.CONTENT_URI, null, null, null, null);
        assertEquals(1, infos.getCount());
        infos.moveToFirst();
        assertEquals("page/3.html", infos.getString(infos.getColumnIndex(Bookmark.BookmarksInfos.PAGE_URI)));
        assertEquals("Lenses", infos.getString(infos.getColumnIndex(Bookmark.BookmarksInfos.PAGE_TITLE)));
        assertEquals("Optics", infos.getString(infos.getColumnIndex(Bookmark.BookmarksInfos.DOCUMENT_TITLE)));
        assertEquals("Physics", infos.getString(infos.getColumnIndex(Bookmark.BookmarksInfos.CHANNEL_TITLE)));

        Bookmark.removeBookmark(resolver, document._id, "page/3.html");
        assertFalse(Bookmark.isPageBookmarked(resolver, document._id, "page/3.html"));
    }
}
