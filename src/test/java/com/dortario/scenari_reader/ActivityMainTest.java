/*
 * Drives Activity_Main under Robolectric against the feed served by TestSupport, checking the
 * list, taps, popup actions, filters, downloads and resume. The helpers read list rows straight
 * from the grid's adapter and query rows by rss_pos. Because downloads and refreshes run on other
 * threads, every check after one waits with waitFor.
 */
package com.dortario.scenari_reader;

import static com.dortario.scenari_reader.TestSupport.query;
import static com.dortario.scenari_reader.TestSupport.text;
import static com.dortario.scenari_reader.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.dortario.scenari_reader.lib.data.Channel;
import com.dortario.scenari_reader.lib.data.Document;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    /**
     * Its server is stopped after each test; base prefixes the feed and file URLs, and folder
     * holds the files the downloads are compared with.
     */
    private TestSupport channel;
    private Activity_Main activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        channel = new TestSupport();
    }

    @After
    public void tearDown() {
        channel.server.stop(0);
    }

    private void start(String feedUrl) throws Exception {
        // A null feed gives an intent without data, so the activity shows the first stored
        // channel.
        Intent intent = new Intent(Intent.ACTION_VIEW, feedUrl == null ? null : Uri.parse(feedUrl));
        activity = Robolectric.buildActivity(Activity_Main.class, intent).setup().get();
        grid = activity.findViewById(R.id.gv_documents);
    }

    /**
     * Builds a new view from the adapter on each call, so it always shows the current cursor and
     * runs the row's binding.
     */
    private View row(int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheFeedDocuments() throws Exception {
        start(channel.base + "feed.xml");
        // The served feed has three items.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals("Sample channel", ((TextView) activity.findViewById(R.id.tv_doc_list_channel_title)).getText().toString());
        assertEquals("Équations différentielles", rowText(0, R.id.tv_document_title));
        assertEquals("Not downloaded", rowText(0, R.id.tv_document_status));
        // The third item's link ends in html, so it is shown as online instead of not downloaded.
        assertEquals("Online", rowText(2, R.id.tv_document_status));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.iv_document_type).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.iv_document_type).getVisibility());
    }

    private void startOnSample() throws Exception {
        start(channel.base + "feed.xml");
        waitFor(() -> grid.getAdapter().getCount() == 3);
    }

    /**
     * download passes a list position as rss_pos, so it relies on the rows being in feed order.
     */
    private Cursor document(int rssPos) {
        return query(Document.Documents.CONTENT_URI, "rss_pos = " + rssPos);
    }

    // Taps a not-downloaded row and waits for its archive.
    private File download(int position) throws Exception {
        grid.performItemClick(row(position), position, 0);
        waitFor(() -> rowText(position, R.id.tv_document_status).equals("Downloaded"));
        return new File(text(document(position), "tmp_archive_path"));
    }

    private List<String> popup(int position) {
        // A long click opens the popup; its titles are read in the order they were added.
        grid.getOnItemLongClickListener().onItemLongClick(grid, row(position), position, 0);
        List<String> titles = new ArrayList<>();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) titles.add(popup.getMenu().getItem(i).getTitle().toString());
        return titles;
    }

    private void choose(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++)
            if (popup.getMenu().getItem(i).getTitle().toString().equals(title))
                popup.getMenu().performIdentifierAction(popup.getMenu().getItem(i).getItemId(), 0);
    }

    @Test
    public void startWithoutUrlShowsTheFirstStoredChannelStoredOnce() throws Exception {
        // With an empty database there is no channel, so the list is empty without waiting.
        start(null);
        assertEquals(0, grid.getAdapter().getCount());
        // Opening the same feed twice must not store the channel twice, which the row count checks
        // below.
        startOnSample();
        startOnSample();
        start(null);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals("Sample channel", ((TextView) activity.findViewById(R.id.tv_doc_list_channel_title)).getText().toString());
        assertEquals(1, query(Channel.Channels.CONTENT_URI, null).getCount());
    }

    @Test
    public void unreachableFeedShowsTheNetworkErrorAndAnEmptyList() throws Exception {
        // A port is bound and then released, so the request to it fails and the network error
        // message is shown.
        ServerSocket socket = new ServerSocket(0);
        String url = "http://127.0.0.1:" + socket.getLocalPort() + "/feed.xml";
        socket.close();
        start(url);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Network error or timeout: " + url, ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void tapDownloadsTheDocumentThenOpensItsFile() throws Exception {
        startOnSample();
        File archive = download(0);
        assertArrayEquals(Files.readAllBytes(new File(channel.folder, "doc1.zip").toPath()), Files.readAllBytes(archive.toPath()));
        assertEquals(Document.STATUS_DOWNLOADED, document(0).getInt(document(0).getColumnIndex("status")));

        // After the download a tap opens the local archive, while the html document opens at its
        // online URL.
        grid.performItemClick(row(0), 0, 0);
        assertEquals(Uri.fromFile(archive), shadowOf(activity).getNextStartedActivity().getData());
        grid.performItemClick(row(2), 2, 0);
        assertEquals(channel.base + "guide.html", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    // RequestManager hands the activity each step; each is written on a thread of its own.
    @Test
    public void progressStepAfterTheEndLeavesTheDocumentDownloaded() throws Exception {
        startOnSample();
        Document doc = new Document(document(0));
        doc._status = Document.STATUS_DOWNLOADED;
        // The observable argument is not used by update, so null is enough.
        activity.update(null, doc);
        waitFor(() -> document(0).getInt(document(0).getColumnIndex("status")) == Document.STATUS_DOWNLOADED);
        // A late progress step of 50 must write only the progress and leave the status downloaded.
        doc._status = Document.STATUS_DOWNLOADING;
        doc._statusProgress = 50;
        activity.update(null, doc);
        waitFor(() -> document(0).getInt(document(0).getColumnIndex("status_progress")) == 50);
        assertEquals(Document.STATUS_DOWNLOADED, document(0).getInt(document(0).getColumnIndex("status")));
    }

    // Starts the first row's download, pauses it and keeps 1000 bytes of its archive.
    private File pausedPartialArchive() throws Exception {
        startOnSample();
        grid.performItemClick(row(0), 0, 0);
        // While the task runs, the popup offers Pause and Cancel instead of Download.
        assertEquals(Arrays.asList("Add to favourites", "Pause", "Cancel"), popup(0));
        choose("Pause");
        waitFor(() -> rowText(0, R.id.tv_document_status).equals("Paused"));
        File archive = new File(text(document(0), "tmp_archive_path"));
        // Cutting the file to 1000 bytes leaves a partial archive, so finishing it requires a
        // resume.
        new RandomAccessFile(archive, "rw").setLength(1000);
        return archive;
    }

    @Test
    public void pausedDownloadResumesFromItsPartialFile() throws Exception {
        File archive = pausedPartialArchive();
        // The stored path is not empty, so the download reuses the same file.
        assertEquals(archive, download(0));
        assertArrayEquals(Files.readAllBytes(new File(channel.folder, "doc1.zip").toPath()), Files.readAllBytes(archive.toPath()));
    }

    // The archive changed on the server since the pause: it answers the whole file with 200.
    @Test
    public void pausedDownloadOfAChangedArchiveStartsOver() throws Exception {
        File archive = pausedPartialArchive();
        // Changes the served file's modification time, so the server treats the archive as
        // changed.
        new File(channel.folder, "doc1.zip").setLastModified(1767225600000L);
        assertEquals(archive, download(0));
        assertArrayEquals(Files.readAllBytes(new File(channel.folder, "doc1.zip").toPath()), Files.readAllBytes(archive.toPath()));
    }

    // Added with no container, the list's view is not yet in the activity's hierarchy when it is set up.
    @Test
    public void listAddedWithoutContainerSetsUpItsOwnGrid() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Fragment_DocumentsList list = Fragment_DocumentsList.newInstance(-1, "");
        // commitNow adds the fragment at once with no container view, so onCreateView must find
        // the grid in its own view.
        host.getFragmentManager().beginTransaction().add(list, "list").commitNow();
        assertSame(list._documentCursorAdapter, ((GridView) list.getView().findViewById(R.id.gv_documents)).getAdapter());
    }

    @Test
    public void popupOffersWhatAppliesAndFavouritesFilterTheList() throws Exception {
        startOnSample();
        // The second item is not downloaded, so its popup offers Download and no Pause or Remove.
        assertEquals(Arrays.asList("Add to favourites", "Download"), popup(1));
        choose("Add to favourites");
        activity.findViewById(R.id.radio_doc_fav).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Atelier de chimie", rowText(0, R.id.tv_document_title));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_document_fav).getVisibility());
        assertEquals(Arrays.asList("Remove from favourites", "Download"), popup(0));

        activity.findViewById(R.id.radio_doc_all).performClick();
        activity.findViewById(R.id.radio_order_title).performClick();
        // Ordering by title puts this row first among all three.
        waitFor(() -> grid.getAdapter().getCount() == 3 && rowText(0, R.id.tv_document_title).equals("Atelier de chimie"));
        activity.findViewById(R.id.radio_order_date).performClick();
        waitFor(() -> rowText(0, R.id.tv_document_title).equals("Guide en ligne"));
    }

    @Test
    public void downloadedDocumentIsFilteredAndRemovedFromShelves() throws Exception {
        startOnSample();
        File archive = download(1);
        activity.findViewById(R.id.radio_doc_downloaded).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1);

        // A downloaded document is offered removal instead of Download.
        assertEquals(Arrays.asList("Add to favourites", "Remove from shelves"), popup(0));
        choose("Remove from shelves");
        waitFor(() -> grid.getAdapter().getCount() == 0);
        // Removing it from the shelves also deletes its archive file.
        assertFalse(archive.exists());
    }

    @Test
    public void rowThumbnailIsFetchedAndShown() throws Exception {
        startOnSample();
        // Binding the row requests its small thumbnail, which is stored as thumb/doc_<id>.png and
        // then shown with a width of 32.
        row(0);
        waitFor(() -> !text(document(0), "thumb_small_local_uri").equals(""));
        File thumb = new File(text(document(0), "thumb_small_local_uri"));
        assertEquals(new File(activity.getExternalFilesDir(null), "thumb/doc_" + document(0).getInt(document(0).getColumnIndex("_id")) + ".png"), thumb);
        assertTrue(thumb.exists());
        waitFor(() -> ((ImageView) row(0).findViewById(R.id.iv_document_thumb)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) row(0).findViewById(R.id.iv_document_thumb)).getDrawable().getIntrinsicWidth() == 32);
    }
}
