/*
 * Drives RequestManager against the local FeedServer. Each test saves a Channel that points at a
 * served feed file, queues an RSS request, and waits until the handler has received
 * ALL_REQUESTS_DONE. It then checks what landed in the channels and documents tables. The handler
 * appends every msg.what to codes in arrival order, so a test can also check which failure code
 * came before the final one. Each test starts its own server on a fresh temporary copy of the
 * sample and stops it afterwards.
 */
package com.dortario.scenari_reader;

import static com.dortario.scenari_reader.TestSupport.query;
import static com.dortario.scenari_reader.TestSupport.text;
import static com.dortario.scenari_reader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dortario.scenari_reader.lib.comm.RequestManager;
import com.dortario.scenari_reader.lib.data.Channel;
import com.dortario.scenari_reader.lib.data.Document;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written by the main-looper handler and read by the test; both run on the test thread because
     * waitFor drives that looper from there.
     */
    private final List<Integer> codes = new ArrayList<>();
    private TestSupport server;
    private RequestManager manager;

    @Before
    public void setUp() throws Exception {
        server = new TestSupport();
        // Messages reach handleMessage only when the main looper is idled, which fetch does
        // through waitFor.
        manager = new RequestManager(context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        });
    }

    @After
    public void tearDown() {
        // A delay of zero closes the server at once, without waiting for open exchanges.
        server.server.stop(0);
    }

    /**
     * The channel is saved first so it has an _id for documents and thumbnails to refer to; codes
     * is cleared so that only this fetch's messages are checked.
     */
    private Channel fetch(String file) throws Exception {
        Channel channel = new Channel(context);
        channel._rssUrl = server.base + file;
        channel.saveChannel(context.getContentResolver());
        codes.clear();
        manager.addRssRequest(channel);
        // Any code sent before the final one is already in the list when this returns.
        waitFor(() -> codes.contains(RequestManager.ALL_REQUESTS_DONE));
        return channel;
    }

    /**
     * Gives epoch milliseconds in UTC for the fixture's year, so the feed's parsed dates can be
     * compared exactly.
     */
    private static long date(int month, int day, int hour, int minute) {
        return ZonedDateTime.of(2026, month, day, hour, minute, 0, 0, ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    @Test
    public void feedStoresTheChannelAndItsDocuments() throws Exception {
        Channel channel = fetch("feed.xml");
        assertEquals(Arrays.asList(RequestManager.ALL_REQUESTS_DONE), codes);
        Cursor row = query(Channel.Channels.CONTENT_URI, null);
        assertEquals("Sample channel", text(row, "ch_title"));
        assertEquals("Three documents served by the stub server", text(row, "summary"));
        assertEquals("CC BY-SA", text(row, "legal"));
        assertEquals(server.base + "channel.png", text(row, "thumb_url"));
        // Both channel dates are stored as epoch milliseconds.
        assertEquals(date(12, 1, 10, 0), row.getLong(row.getColumnIndex("last_build_date")));
        assertEquals(date(12, 1, 9, 0), row.getLong(row.getColumnIndex("pub_date")));
        assertEquals(3, row.getInt(row.getColumnIndex("nb_docs")));

        Cursor docs = query(Document.Documents.CONTENT_URI, null);
        assertEquals(3, docs.getCount());
        // query orders by _id, so the first row is the first document inserted.
        Document first = new Document(docs);
        assertEquals(channel._id, first._channelId);
        assertEquals(Arrays.asList("Équations différentielles", "A course in opale format", "Anne Dupré", "Mathematics",
                "sample-doc-1", server.base + "doc1.zip", server.base + "doc1.zip", "calcul, analyse", "1.0", "CC BY",
                server.base + "doc1.png", server.base + "doc1_large.png", "opale"),
                Arrays.asList(first._title, first._summary, first._author, first._category, first._guid, first._onlineUrl,
                        first._downloadUrl, first._keywords, first._version, first._legalInfos, first._smallThumbUrl,
                        first._largeThumbUrl, first._documentType));
        assertEquals(date(11, 2, 8, 0), first._publicationDate);
        assertEquals(date(11, 2, 8, 30), first._lastBuildDate);
        // The search field is title, summary, keywords and author, lowercased, stripped of accents
        // and joined by single spaces.
        assertEquals("equations differentielles a course in opale format calcul, analyse anne dupre", first._normalizedSearchFields);
        docs.moveToLast();
        Document third = new Document(docs);
        // A value of 2 for the third item shows that feed positions count from 0.
        assertEquals(2, third._rssPos);
        // The third item ends up as DOCUMENT_TYPE_OTHER, with an empty legal string rather than
        // null.
        assertEquals(Document.DOCUMENT_TYPE_OTHER, third._documentType);
        assertEquals("", third._legalInfos);
    }

    @Test
    public void refreshUpdatesOnlyTheDocumentsWhoseBuildDateChanged() throws Exception {
        fetch("feed.xml");
        ContentValues downloaded = new ContentValues();
        // Marks document 1 as downloaded, so a newer build date must show up as update_available.
        downloaded.put("status", Document.STATUS_DOWNLOADED);
        context.getContentResolver().update(Document.Documents.CONTENT_URI, downloaded, "guid = 'sample-doc-1'", null);
        // Document 1 gets a later build date and a new title; document 2 gets only a new title.
        // After the refresh, only document 1 shows its new title, so a changed title alone does
        // not rewrite a stored document.
        server.write("feed.xml", server.sampleFeed().replace("Mon, 02 Nov 2026 08:30:00", "Mon, 09 Nov 2026 08:30:00")
                .replace("Équations différentielles", "Équations, 2e édition").replace("Atelier de chimie", "Atelier renommé"));

        fetch("feed.xml");
        // Polls until the new title is visible instead of reading the table right after the fetch
        // returns.
        waitFor(() -> text(query(Document.Documents.CONTENT_URI, "guid = 'sample-doc-1'"), "title").equals("Équations, 2e édition"));
        Cursor first = query(Document.Documents.CONTENT_URI, "guid = 'sample-doc-1'");
        // A downloaded document whose build date changed is flagged with update_available = 1.
        assertEquals(1, first.getInt(first.getColumnIndex("update_available")));
        assertEquals("Atelier de chimie", text(query(Document.Documents.CONTENT_URI, "guid = 'sample-doc-2'"), "title"));
        assertEquals(3, query(Document.Documents.CONTENT_URI, null).getCount());
        // fetch saved a second Channel object for the same URL, yet the table still holds a single
        // row and the three documents.
        assertEquals(1, query(Channel.Channels.CONTENT_URI, null).getCount());
    }

    @Test
    public void failuresReachTheHandlerBeforeAllRequestsDone() throws Exception {
        // broken.xml leaves title unclosed, so it is malformed XML; empty.xml is well formed but
        // has no item.
        server.write("broken.xml", "<rss><channel><title>Broken</channel>");
        server.write("empty.xml", "<rss><channel><title>Empty</title></channel></rss>");
        fetch("missing.xml");
        // A missing file (404) sends 2, malformed XML sends 1 and a feed without items sends 3,
        // each ahead of ALL_REQUESTS_DONE.
        assertEquals(Arrays.asList(2, RequestManager.ALL_REQUESTS_DONE), codes);
        fetch("broken.xml");
        assertEquals(Arrays.asList(1, RequestManager.ALL_REQUESTS_DONE), codes);
        fetch("empty.xml");
        assertEquals(Arrays.asList(3, RequestManager.ALL_REQUESTS_DONE), codes);
    }

    @Test
    public void channelThumbnailIsSavedAndRecorded() throws Exception {
        Channel channel = fetch("feed.xml");
        // The test creates the thumb folder itself; the manager writes ch_<channel id>.png into
        // it.
        new File(context.getExternalFilesDir(null), "thumb").mkdirs();
        manager.addThumbnailRequestForChannel(channel._id);
        File thumb = new File(context.getExternalFilesDir(null), "thumb/ch_" + channel._id + ".png");
        // thumb_local_uri must hold the absolute path of the saved file.
        waitFor(() -> text(query(Channel.Channels.CONTENT_URI, null), "thumb_local_uri").equals(thumb.getAbsolutePath()));
        // The saved file must decode as an image 48 pixels wide.
        assertEquals(48, BitmapFactory.decodeFile(thumb.getPath()).getWidth());
    }
}
