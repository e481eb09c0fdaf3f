/*
 * Runs the app's main screen: it stores the channel from the feed URL it was opened with,
 * refreshes every stored channel through RequestManager and shows one channel's documents in
 * Fragment_DocumentsList. RequestManager reports to this activity in two ways. Its Handler
 * messages report either that all requests are done or that a feed failed. Its Observer updates
 * carry each document download step, which is written to the database so the list can follow it.
 * _downloads links those updates to the popup menu, whose Pause and Cancel actions need the
 * running task.
 */
package com.dortario.scenari_reader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.dortario.scenari_reader.lib.comm.RequestManager;
import com.dortario.scenari_reader.lib.data.Channel;
import com.dortario.scenari_reader.lib.data.Document;

import java.io.File;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * The app's start: subscribes the channel of a VIEW intent's feed URL, refreshes every stored
 * channel and shows the documents of one of them. It opens, downloads and manages documents for
 * the list.
 */
public class Activity_Main extends Activity implements Interface_DocumentActionListener, Observer {
    /**
     * Created in onCreate with _handler and observed by this activity; all feed, thumbnail and
     * download requests go through it.
     */
    private RequestManager _requestManager;
    private Fragment_DocumentsList _documentsList;
    /**
     * Stays -1 while no channel exists: the intent's channel wins, otherwise the first stored row
     * is used.
     */
    private int _channelId = -1;

    // Running downloads by document id, for Pause and Cancel.
    private final HashMap<Integer, RequestManager.DocumentRequestTask> _downloads = new HashMap<>();

    // RequestManager dispatches its messages on the main thread.
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // ALL_REQUESTS_DONE is sent once the refreshes end, so the row is reread here to show
            // the title the feed may have brought.
            if (msg.what == RequestManager.ALL_REQUESTS_DONE) {
                if (_channelId == -1) return;
                Channel channel = new Channel(Activity_Main.this);
                channel.initDataForId(getContentResolver(), _channelId);
                _documentsList.initDocumentList(_channelId, channel._title);
                // Asks for the channel thumbnail only when the feed gave an image URL and no local
                // copy is stored yet.
                if (!channel._thumbUrl.equals("") && channel._thumbLocalUri.equals(""))
                    _requestManager.addThumbnailRequestForChannel(_channelId);
                return;
            }
            // Any other code is a failure and indexes messages, so it must be 0 to 3; the failed
            // channel's feed URL fills the string's parameter, or "" when the Bundle carries no
            // channel.
            Channel channel = msg.getData().getParcelable("channel");
            String feed = channel == null ? "" : channel._rssUrl;
            int[] messages = {R.string.msg_network_error, R.string.msg_feed_unreadable, R.string.msg_http_error, R.string.msg_no_documents};
            Toast.makeText(Activity_Main.this, getString(messages[msg.what], feed), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The thumbnail folder must exist before any thumbnail request writes into it; if it
        // already exists, mkdirs simply returns false.
        new File(getExternalFilesDir(null), "thumb").mkdirs();
        _requestManager = new RequestManager(getApplicationContext(), _handler);
        // The Handler and the Observer are attached before any request is queued.
        _requestManager.addObserver(this);

        Channel channel = new Channel(this);
        // saveChannel loads the row that has the same feed URL, or inserts one, so opening a feed
        // twice keeps a single row.
        if (getIntent().getData() != null) {
            channel._rssUrl = getIntent().getData().toString();
            channel.saveChannel(getContentResolver());
            _channelId = channel._id;
        }
        // The intent's channel is already saved at this point, so the loop refreshes it along with
        // every other stored channel.
        Cursor cursor = getContentResolver().query(Channel.Channels.CONTENT_URI, null, null, null, Channel.Channels._ID);
        while (cursor.moveToNext()) {
            Channel stored = new Channel(cursor);
            if (_channelId == -1) {
                _channelId = stored._id;
                channel = stored;
            }
            _requestManager.addRssRequest(stored);
        }
        cursor.close();

        // With no channel the list gets -1 and the default title; the title shown here may be
        // stale until ALL_REQUESTS_DONE reloads the list.
        _documentsList = Fragment_DocumentsList.newInstance(_channelId, channel._title);
        getFragmentManager().beginTransaction().replace(R.id.fl_documents_list, _documentsList).commit();
    }

    @Override
    public void actionOpenDocument(Document document, boolean isFavouriteDocument) {
        Uri uri = document._status == Document.STATUS_NOT_DOWNLOADED ? Uri.parse(document._onlineUrl) : Uri.fromFile(new File(document._tmpArchivePath));
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void checkStatusBeforeOpeningDocument(Document document, boolean isFavouriteDocument) {
        // Statuses not listed here, such as downloading, do nothing on a tap.
        switch (document._status) {
            case Document.STATUS_AVAILABLE:
            case Document.STATUS_DOWNLOADED:
            case Document.STATUS_EXTRACTED:
                actionOpenDocument(document, isFavouriteDocument);
                break;
            case Document.STATUS_NOT_DOWNLOADED:
                // Only an online link ending in "html" opens in place; any other not-downloaded
                // document falls through to the download cases.
                if (document._onlineUrl.endsWith("html")) {
                    actionOpenDocument(document, isFavouriteDocument);
                    break;
                }
            case Document.STATUS_DOWNLOAD_ERROR:
            case Document.STATUS_DOWNLOAD_PAUSED:
            case Document.STATUS_DOWNLOAD_INTERRUPTED:
            case Document.STATUS_EXTRACT_ERROR:
                downloadDocument(document);
                break;
        }
    }

    // Starts the download, or resumes it from the partial archive file. The row is reloaded first:
    // the list's cursor can be older than a thumbnail just stored, which writing it back would erase.
    private void downloadDocument(Document document) {
        document.initDataFromDocumentWithId(getContentResolver(), document._id);
        // A stored path is kept so the partial file is resumed; an empty one becomes
        // archives/doc_<id>, for example doc_7 for id 7.
        if (document._tmpArchivePath.equals("")) {
            File folder = new File(getExternalFilesDir(null), "archives");
            folder.mkdirs();
            document._tmpArchivePath = new File(folder, "doc_" + document._id).getAbsolutePath();
        }
        // The downloading status is written before the task starts, so the list shows it at once.
        document._status = Document.STATUS_DOWNLOADING;
        document.updateDocument(getContentResolver());
        RequestManager.DocumentRequestTask task = _requestManager.new DocumentRequestTask();
        // Registered before execution so the popup can offer Pause and Cancel; update removes the
        // entry once the status leaves downloading.
        _downloads.put(document._id, task);
        // The thread pool lets several downloads run at the same time instead of one after
        // another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, document);
    }

    // Each progress step and the download's end reach the row, and so the list. A progress step
    // writes the progress alone, so that a late one never brings back the downloading status.
    @Override
    public void update(Observable observable, Object data) {
        Document document = (Document) data;
        if (document._status == Document.STATUS_DOWNLOADING) {
            document.updateDocumentProgress(getContentResolver());
            return;
        }
        document.updateDocumentStatus(getContentResolver());
        // Dropping the task makes the popup offer Download again instead of Pause and Cancel.
        _downloads.remove(document._id);
    }

    public void showDocumentPopupMenu(final Document document, View view) {
        PopupMenu popup = new PopupMenu(this, view);
        Menu menu = popup.getMenu();
        final RequestManager.DocumentRequestTask task = _downloads.get(document._id);
        // Item ids 0 to 4 are the cases handled by the listener below.
        menu.add(0, 0, 0, document._isFavorite ? R.string.menu_fav_remove : R.string.menu_fav_add);
        switch (document._status) {
            case Document.STATUS_NOT_DOWNLOADED:
            case Document.STATUS_DOWNLOAD_ERROR:
            case Document.STATUS_DOWNLOAD_PAUSED:
            case Document.STATUS_DOWNLOAD_INTERRUPTED:
                // A document with a running task is not offered Download a second time.
                if (task == null) menu.add(0, 1, 0, R.string.menu_download);
                break;
            case Document.STATUS_AVAILABLE:
            case Document.STATUS_DOWNLOADED:
            case Document.STATUS_EXTRACTED:
                menu.add(0, 4, 0, R.string.menu_remove);
                break;
        }
        // Pause and Cancel are added only when a task exists, so task is never null in cases 2 and
        // 3 of the listener.
        if (task != null) {
            menu.add(0, 2, 0, R.string.menu_pause);
            menu.add(0, 3, 0, R.string.menu_cancel);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0: document.addRemoveFav(getContentResolver()); break;
                    case 1: downloadDocument(document); break;
                    case 2: task.pause(); break;
                    case 3: task.stop(); break;
                    case 4: document.removeFromShelves(getContentResolver()); break;
                }
                return true;
            }
        });
        popup.show();
    }

    public void reloadMenu() {
        invalidateOptionsMenu();
    }

    /**
     * Forwards the list's thumbnail request, small or large, to the request manager.
     */
    public void downloadImageForDocument(int documentId, boolean isLarge) {
        _requestManager.addThumbnailRequest(documentId, isLarge);
    }

    // The layout's android:onClick reaches the activity: the list applies the filter or order.
    public void onRadioButtonClicked(View view) {
        _documentsList.onRadioButtonClicked(view);
    }
}
