/*
 * Shows the documents of one channel in a list, loading rows from the document content provider
 * through a CursorLoader and binding each row with a thumbnail, status text and colour, and
 * favourite and type icons. The channel id and name come from the fragment arguments or from
 * initDocumentList. onCreateLoader turns them, plus the current filter and order fields, into a
 * where clause and a sort order. onLoadFinished then hands the cursor to the adapter. Clicks and
 * the overflow icon build a Document from the cursor row and pass it to the host activity, which
 * must be an Activity_Main. Thumbnails are decoded from local files and cached in memory, and
 * missing ones are requested from the activity once per URL.
 */
package com.dortario.scenari_reader;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortario.scenari_reader.lib.data.Document;
import com.dortario.scenari_reader.lib.util.MyLogs;
import com.dortario.scenari_reader.lib.util.Utils;

import java.util.HashMap;

/**
 * The fragment implements the loader callbacks itself, so this same instance is passed to both
 * initLoader and restartLoader.
 */
public class Fragment_DocumentsList extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String ARG_CHANNEL_ID = "arg_channel_id";
    public static final String ARG_CHANNEL_NAME = "arg_channel_name";

    /**
     * Loader id shared by initLoader and restartLoader; both must use the same value so that a
     * restart replaces the loader feeding the list.
     */
    public static final int LOADER_DOCS_CHANNEL = -4444;
    public Interface_DocumentActionListener _documentActionListener ;
    /**
     * Application context set in onAttach; it builds the CursorLoader and reaches the content
     * resolver when thumbnail paths are written back.
     */
    public Context                          _context                ;
    public int                              _currentChannelId       ;
    public String                           _currentChannelName = "" ;
    public DocumentsCursorAdapter           _documentCursorAdapter  ;
    public AdapterView<BaseAdapter>         _documentList           ;
    public boolean                          _isLargeScreen = false  ;

    /**
     * Decoded bitmaps keyed by local file path; entries are never removed, and a path whose decode
     * returned null stays mapped to null.
     */
    public HashMap<String, Bitmap>          _imageCache         = new HashMap<>() ;
    /**
     * Maps a thumbnail URL to its local file path; an empty string means the download was
     * requested and no path is known yet.
     */
    public HashMap<String, String>          _downloadedImage    = new HashMap<>() ;

    //****************************************************************************/
    //****************************************************************************/
    //****************************************************************************/
    //                    Fragment Life Cycle & Interaction
    public Fragment_DocumentsList()
    {
        // Required empty public constructor
    }

    /**
     * Arguments go in a Bundle so the channel survives the fragment being recreated; onCreate
     * reads them back.
     */
    public static Fragment_DocumentsList newInstance(int channelId, String channelName)
    {
        Bundle args = new Bundle();
      args.putString(ARG_CHANNEL_NAME, channelName);
        args.putInt(ARG_CHANNEL_ID, channelId);
        Fragment_DocumentsList fragment = new Fragment_DocumentsList();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This flag chooses the large or small thumbnail columns in bindView. When it is false,
        // setDocumentsCursor also updates the channel title in the activity.
        _isLargeScreen = getResources().getBoolean(R.bool.isLargeScreen);
        // The channel fields are only overwritten when the id argument is present, so a fragment
        // built without newInstance keeps its field defaults.
        if (getArguments().containsKey(ARG_CHANNEL_ID)) { _currentChannelId = getArguments().getInt(ARG_CHANNEL_ID); _currentChannelName = getArguments().getString(ARG_CHANNEL_NAME); }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        MyLogs.write("Fragment View Created", MyLogs.TITLE);
        return inflater.inflate(R.layout.fragment_documents_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        String[] from = {"title", "summary", "thumb_large_local_uri"};
        int[] to = {R.id.tv_document_title, R.id.tv_document_summary};

        // The adapter starts with no cursor, and rows appear once onLoadFinished swaps one in.
        // Flags 0 registers no content observer in the adapter, so refreshing is left to the
        // loader.
        _documentCursorAdapter = new DocumentsCursorAdapter(getActivity().getApplicationContext(),
                R.layout.item_sv_document,
                null,
                from,
                to,
                0);

        // The list is looked up in this fragment's own view, which is not always in the
        // activity's views yet.
        _documentList = (AdapterView<BaseAdapter>) view.findViewById(R.id.gv_documents);
        _documentList.setAdapter(_documentCursorAdapter);
        _documentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                Cursor cursor = _documentCursorAdapter.getCursor();
                // The cursor is moved to the clicked position first, because the Document is built
                // from whatever row the cursor is on.
                cursor.moveToPosition(i);
                Document document = new Document(cursor);
                ((Activity_Main)getActivity()).checkStatusBeforeOpeningDocument(document, true);
            }
        });
        _documentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                Cursor cursor = _documentCursorAdapter.getCursor();
                cursor.moveToPosition(i);
                Document document = new Document(cursor);
                ((Activity_Main)getActivity()).showDocumentPopupMenu(document, view);
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire.
                return true;
            }
        });

        // A channel id of -1 means no channel yet, and the list stays empty until initDocumentList
        // is called.
        if (_currentChannelId != -1) { initDocumentList(_currentChannelId, _currentChannelName); }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        _context = activity.getApplicationContext();
    }

    public void setDocumentActionListener(Interface_DocumentActionListener documentActionListener)
    {
        _documentActionListener = documentActionListener;
    }

    //****************************************************************************/
    //****************************************************************************/
    //****************************************************************************/
    //                              Public Methods

    //****************************************************************************/
    public void initDocumentList(int channelId, String channelName)
    {
        // The fields are set before initLoader because onCreateLoader reads them when it builds
        // the query.
        _currentChannelId = channelId;
        _currentChannelName = channelName;
        // If a loader with this id already exists, initLoader keeps it and its last result instead
        // of calling onCreateLoader again.
        getLoaderManager().initLoader(LOADER_DOCS_CHANNEL, null, this);
    }

    //****************************************************************************/
    public void setDocumentsCursor(Cursor cursor)
    {
        MyLogs.t("Cursor Updated : "+cursor.getCount());
        // The adapter rebinds every visible row against the new cursor; the loader, not this
        // fragment, owns closing the old cursor.
        _documentCursorAdapter.swapCursor(cursor);

        // Large screens skip the channel title header. Otherwise the header is looked up in the
        // activity's views, so it must be present there.
        if (!_isLargeScreen) {
            TextView tv = (TextView) getActivity().findViewById(R.id.tv_doc_list_channel_title);
            tv.setText(_currentChannelName);
            tv.setContentDescription( Utils.formatString(getString(R.string.access_channel_title), _currentChannelName) );
            ((Activity_Main) getActivity()).reloadMenu();
        }
    }

    //****************************************************************************/
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Uri uri = Document.Documents.CONTENT_URI;

        // For example, channel 5 with the downloaded filter gives "channel_id = 5 AND status IN (1, 2, 9)",
        // the statuses that open the local archive.
        String where = "channel_id = "+ _currentChannelId;
        // A filter value without a case adds no condition, which leaves only the channel test.
        switch (_docFilter)
        {
            case DOC_FILTER_ALL :
                break;
            case DOC_FILTER_DOWNLOADED :
                where += " AND status IN (1, 2, 9)";
                break;
            case DOC_FILTER_FAV :
                where += " AND is_fav = 1";
                break;
        }

        String orderBy = "";
        // Each order maps to one column and is always ascending; for example, DOC_ORDER_DATE gives
        // "pub_date ASC".
        switch (_docOrder)
        {
            case DOC_ORDER_TITLE :
                orderBy = "title"; break;
            case DOC_ORDER_DATE :
                orderBy = "pub_date"; break;
            case DOC_ORDER_RSS :
                orderBy = "rss_pos";
        }
        orderBy += " ASC";
        // The query runs off the main thread. The projection is null, so all columns come back,
        // which bindView and getImageForDocument both read.
        return new CursorLoader(
                _context,
                uri,
                null,
                where,
                null,
                orderBy
        );
    }

    //****************************************************************************/
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor)
    {
        setDocumentsCursor(cursor);
    }

    //****************************************************************************/
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {

    }

    //****************************************************************************/
    //****************************************************************************/
    //**                             ListView Management                        **/
    //****************************************************************************/
    //****************************************************************************/

    //****************************************************************************/
    public class DocumentsCursorAdapter extends SimpleCursorAdapter
    {
        public DocumentsCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
        {
            super(context, layout, c, from, to, flags);
        }

        /**
         * Called for each shown row with the cursor already on that row. super binds the title and
         * summary text, and the thumbnail, status, accessibility text and icons are then set by
         * hand.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            super.bindView(view, context, cursor);

            // Update Thumb Image
            ImageView iv = (ImageView) view.findViewById(R.id.iv_document_thumb);
            // The result is null while the thumbnail is missing or still downloading, and the
            // default logo is shown then.
            Bitmap bm  = getImageForDocument(cursor, _isLargeScreen);
            // Both branches set an image because row views are recycled and would otherwise keep
            // another document's thumbnail.
            if (bm != null)
                iv.setImageBitmap(bm);
            else
                iv.setImageResource(R.drawable.logo_default_document);

            // Update Progress Bar and Document Status
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_document);
            progressBar.setProgress(cursor.getInt(cursor.getColumnIndex("status_progress")));

            // Text colours are ARGB with full alpha; this value stays only for the not-downloaded
            // case, and every other status sets its own.
            int status_color  = 0xFFFF5F5F;
            String status_txt = "";
            TextView tv = (TextView) view.findViewById(R.id.tv_document_status);
            // Case order does not matter in a Java switch: default covers every status without its
            // own case and shows it as downloaded.
            switch(cursor.getInt(cursor.getColumnIndex("status")))
            {
                case Document.STATUS_NOT_DOWNLOADED :
                    String url = cursor.getString(cursor.getColumnIndex("online_url"));
                    // An online URL ending in "html" gets the online wording instead of the plain
                    // not-downloaded text.
                    if (url.endsWith("html")) { status_txt = getString(R.string.doc_status_notDownloaded_online); }
                    else { status_txt = getString(R.string.doc_status_not_downloaded); }
                    progressBar.setVisibility(View.GONE);
                    break;

                default :
                    status_txt = getString(R.string.doc_status_downloaded); status_color = 0xFF99CC00;
                    progressBar.setVisibility(View.GONE);
                    break;

                case Document.STATUS_DOWNLOADING :
                    status_txt = getString(R.string.doc_status_downloading); status_color = 0xFFFFBB33;
                    // Only the downloading and extracting cases show the bar. Every other case
                    // hides it, so a recycled row never keeps a stale bar.
                    progressBar.setVisibility(View.VISIBLE);
                    break;

                case Document.STATUS_WAITING_FOR_DOWNLOAD :
                    status_txt = getString(R.string.doc_status_waiting); status_color = 0xFFFFBB33;
                    progressBar.setVisibility(View.GONE);
                    break;

                case Document.STATUS_DOWNLOAD_INTERRUPTED :
                    status_txt = getString(R.string.doc_status_downloading); status_color = 0xFFFFBB33;
                    progressBar.setVisibility(View.GONE);
                    break;

                case Document.STATUS_EXTRACTING :
                    status_txt = getString(R.string.doc_status_extracting); status_color = 0xFFFFBB33;
                    progressBar.setVisibility(View.VISIBLE);
                    break;

                case Document.STATUS_DOWNLOAD_PAUSED :
                    status_txt = getString(R.string.doc_status_paused); status_color = 0xFFFFBB33;
                    progressBar.setVisibility(View.GONE);
                    break;
            }
            tv.setText(status_txt);
            tv.setTextColor(status_color);
            // Slashes in the status text are replaced with spaces in the spoken description.
            tv.setContentDescription( Utils.formatString(getString(R.string.access_item_doc_status), status_txt).replace("/", " ") );

            tv = (TextView) view.findViewById(R.id.tv_document_title);
            tv.setContentDescription( Utils.formatString(getString(R.string.access_item_doc_title), cursor.getString(cursor.getColumnIndex("title"))) );

            tv = (TextView) view.findViewById(R.id.tv_document_summary);
            tv.setContentDescription( Utils.formatString(getString(R.string.access_item_doc_description), cursor.getString(cursor.getColumnIndex("summary"))) );

            // Update Favorite Icone
            ImageView ic = (ImageView) view.findViewById(R.id.iv_document_fav);
            // Only an is_fav value of exactly 1 shows the favourite icon; any other value hides
            // it.
            if (cursor.getInt(cursor.getColumnIndex("is_fav")) == 1)
                ic.setVisibility(View.VISIBLE);
            else
                ic.setVisibility(View.GONE);

            // Update Document Type Icone
            ic = (ImageView) view.findViewById(R.id.iv_document_type);
            String docType = cursor.getString(cursor.getColumnIndex("doc_type"));
            // Only the doc types "opale" and "topaze" get an icon and a spoken type; any other
            // value hides the icon.
            if (docType.equals("opale"))
            {
                ic.setImageResource(R.drawable.ic_type_opale_small);
                ic.setVisibility(View.VISIBLE);
                ic.setContentDescription( Utils.formatString(getString(R.string.access_item_doc_type), cursor.getString(cursor.getColumnIndex("doc_type"))) );
            }
            else if (docType.equals("topaze"))
            {
                ic.setImageResource(R.drawable.ic_type_topaze_small);
                ic.setVisibility(View.VISIBLE);
                ic.setContentDescription( Utils.formatString(getString(R.string.access_item_doc_type), cursor.getString(cursor.getColumnIndex("doc_type"))) );
            }
            else
                ic.setVisibility(View.GONE);

            // Update More Icone
            final Document document = new Document(cursor);
            ic = (ImageView) view.findViewById(R.id.iv_document_more);
            // The listener uses the document created just above, while the cursor was on this row,
            // so later cursor moves do not change which document the menu shows.
            ic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity_Main)getActivity()).showDocumentPopupMenu(document, view);

                }
            });

        }
    }

    //****************************************************************************/
    public Bitmap getDownloadedImage(String imageLocalUri)
    {
        Bitmap bm ;
        // A cached path is returned without reading the file. Otherwise the file is decoded once
        // and the result is stored even when it is null, so a failed decode is not retried.
        if (_imageCache.containsKey(imageLocalUri))
        {
            bm = _imageCache.get(imageLocalUri) ;
        }
        else
        {
            bm = BitmapFactory.decodeFile(imageLocalUri);
            _imageCache.put(imageLocalUri, bm);
        }
        return bm ;
    }

    //****************************************************************************/
    public Bitmap getImageForDocument(Cursor cursor, boolean isLargeImage)
    {
        // The method returns a bitmap only when a local thumbnail path is known; otherwise it
        // returns null, possibly after asking the activity to download the image.
        Bitmap bm  = null ;
        String imageLocalUri  ;
        String imageUrl ;

        // isLargeImage picks the large or small pair of thumbnail columns; bindView passes
        // _isLargeScreen.
        if (isLargeImage)
        {
            imageLocalUri  = cursor.getString(cursor.getColumnIndex("thumb_large_local_uri"));
            imageUrl       = cursor.getString(cursor.getColumnIndex("thumb_large_url"));
        }
        else
        {
            imageLocalUri  = cursor.getString(cursor.getColumnIndex("thumb_small_local_uri"));
            imageUrl       = cursor.getString(cursor.getColumnIndex("thumb_small_url"));
        }

        // A stored local path wins: its bitmap is used and the URL is mapped to that path.
        if (!imageLocalUri.equals("")) // Document have the thumb : we load from internal storage
        {
            bm = getDownloadedImage(imageLocalUri);
            _downloadedImage.put(imageUrl, imageLocalUri);
        }
        else if (!imageUrl.equals("")) // Document have the thumbnail url : we load it if it's already downloaded or create a job for later
        {
            // For a URL "u" with no local path, the first bind stores u mapped to "" and asks the
            // activity to download. Later binds find "" and return null without asking again. Once
            // u maps to a real path, that bitmap is used and the path is written to the document
            // row.
            if (_downloadedImage.containsKey(imageUrl)) // The image has already been requested before
            {
                if (!_downloadedImage.get(imageUrl).equals("")) // Ok the image is downloaded, let's use it
                {
                    bm = getDownloadedImage(_downloadedImage.get(imageUrl));

                    // Updating Database for next time
                    Document document = new Document(getActivity().getApplicationContext());
                    // The document is filled from the current row, and only its thumbnail path
                    // changes before the update, so the next query returns the local path
                    // directly.
                    document.initDataWithCursor(cursor);
                    if (isLargeImage)
                        document._largeThumbLocalUri = _downloadedImage.get(imageUrl);
                    else
                        document._smallThumbLocalUri = _downloadedImage.get(imageUrl);
                    document.updateDocument(_context.getContentResolver());
                }
            }
            else // New image : download it !
            {
                // Recording the URL before the request stops later binds of the same row from
                // starting a second download.
                _downloadedImage.put(imageUrl, ""); // Marks the download as pending
                ((Activity_Main)getActivity()).downloadImageForDocument(cursor.getInt(cursor.getColumnIndex("_id")), isLargeImage);
            }
        }

        return bm;
    }

    //****************************************************************************/
    //****************************************************************************/
    //****************************************************************************/
    //                            Document Callbacks
    public void onClickDocument(Document document)
    {

    }

    public void onLongClickDocument(Document document)
    {

    }

    //****************************************************************************/
    //****************************************************************************/
    //****************************************************************************/
    //                             onClick Methods
    public static final int DOC_FILTER_ALL = 1;
    /**
     * These filter codes are switched on in onCreateLoader to extend the where clause.
     */
    public static final int DOC_FILTER_DOWNLOADED = 2;
    public static final int DOC_FILTER_FAV = 3;
    public static final int DOC_FILTER_AVAILABLE = 4;

    /**
     * These order codes are mapped in onCreateLoader to the columns rss_pos, title and pub_date.
     */
    public static final int DOC_ORDER_RSS = 1;
    public static final int DOC_ORDER_TITLE = 2;
    public static final int DOC_ORDER_DATE = 3;

    /**
     * By default every document of the channel is shown, sorted by rss_pos.
     */
    public int _docFilter = DOC_FILTER_ALL;
    public int _docOrder = DOC_ORDER_RSS;

    /**
     * Each known radio button changes either the filter or the order, never both. An unknown id
     * changes nothing, but the loader is still restarted.
     */
    public void onRadioButtonClicked(View view)
    {
        switch(view.getId())
        {
            case R.id.radio_doc_all :
                _docFilter = DOC_FILTER_ALL;
                break;
            case R.id.radio_doc_downloaded :
                _docFilter = DOC_FILTER_DOWNLOADED;
                break;
            case R.id.radio_doc_fav :
                _docFilter = DOC_FILTER_FAV;
                break;
            case R.id.radio_order_pub :
                _docOrder = DOC_ORDER_RSS;
                break;
            case R.id.radio_order_date :
                _docOrder = DOC_ORDER_DATE;
                break;
            case R.id.radio_order_title :
                _docOrder = DOC_ORDER_TITLE;
                break;
        }

        // restartLoader drops the current loader and calls onCreateLoader again, so the new filter
        // and order reach the query; the result comes back through onLoadFinished.
        getLoaderManager().restartLoader(LOADER_DOCS_CHANNEL, null, this);
    }

    //****************************************************************************/
    //****************************************************************************/
    //****************************************************************************/
}
