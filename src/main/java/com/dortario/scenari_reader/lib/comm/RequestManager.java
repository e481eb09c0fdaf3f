/*
 * Runs the app's network requests as background tasks: RSS channel feeds, thumbnails for documents
 * and channels, and resumable document archive downloads. RSS and thumbnail requests wait in two
 * separate queues, and launchNextRequests drains each queue, capping how many run at once with
 * counters that every finished task decrements before it asks for the next launch. RSS results go
 * back to the Handler as messages. Thumbnails are saved as PNG files and written back to the
 * content resolver. Document downloads report progress, pause, stop and errors to Observable
 * observers.
 */
package com.dortario.scenari_reader.lib.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dortario.scenari_reader.lib.data.Channel;
import com.dortario.scenari_reader.lib.data.ChannelRssParser;
import com.dortario.scenari_reader.lib.data.Document;
import com.dortario.scenari_reader.lib.util.MyLogs;
import com.dortario.scenari_reader.lib.util.MySimpleEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RequestManager extends Observable {

	/**
	 * Message codes and queue selectors; ALL_REQUESTS_DONE is sent once the RSS queue is empty and
	 * no RSS task is still running.
	 */
	public static final int ALL_REQUESTS_DONE=-1;
	public static final int RSS_REQUEST=0;
	public static final int THUMB_REQUEST=1;

	/**
	 * Status keys of the entries returned by RssRequest and ThumbnailRequest; RssRequestAsyncTask
	 * maps them to its own error codes.
	 */
	public static final int STATUS_OK=0;
	public static final int STATUS_HTTP_ADRESSE_ERROR=1;
	public static final int STATUS_TIMEOUT=2;
	public static final int STATUS_ERROR_OTHER=3;

	/**
	 * Tasks wait here in arrival order; launchNextRequests starts from index 0 and removes each
	 * task as it launches it.
	 */
	private ArrayList<RssRequestAsyncTask> _rssRequestQueue=new ArrayList<RssRequestAsyncTask>();
	private ArrayList<ThumbnailRequestAsyncTask> _thumbnailRequestQueue=new ArrayList<ThumbnailRequestAsyncTask>();
	/**
	 * Running-task counters: launchNextRequests raises them and each task's onPostExecute lowers
	 * them, so they gate the launch loops.
	 */
	private int _nbRunningRssRequest=0;
	private int _nbRunningThumbnailRequest=0;

	private Context _context;
	private Handler _handler;



	/**
	 * The "#" pattern formats with no fraction digits, so the progress string always parses as an
	 * integer.
	 */
	private final DecimalFormat _decimalFormartter = new DecimalFormat( "#" );



	/**
	 * The Handler receives RSS result messages; the Context gives the content resolver and the
	 * external files directory for thumbnails.
	 */
	public RequestManager(Context context, Handler handler)
	{
		_context=context;
		_handler=handler;
	}


	/**
	 * Queues the request and tries to launch at once; if three RSS tasks are already running, it
	 * waits until one finishes.
	 */
	public void addRssRequest(Channel channel)
	{
		MyLogs.write("Add RSS Request in queue",MyLogs.TITLE);

		_rssRequestQueue.add(new RssRequestAsyncTask(channel));
		launchNextRequests(RSS_REQUEST);
	}


	/**
	 * Loads the document row for docId first, so the task knows both the thumbnail URL and the id
	 * used to name the saved file.
	 */
	public void addThumbnailRequest(int docId, boolean isLarge)
	{
		MyLogs.write("Add Thumbnail Request in queue",MyLogs.TITLE);

		Document doc = new Document(_context);
		doc.initDataFromDocumentWithId(_context.getContentResolver(),docId);
		_thumbnailRequestQueue.add(new ThumbnailRequestAsyncTask(doc,isLarge)) ;
		launchNextRequests(THUMB_REQUEST);
	}


	/**
	 * The channel variant always fetches one thumbnail, from the channel's _thumbUrl.
	 */
	public void addThumbnailRequestForChannel(int channelId)
	{
		MyLogs.write("Add Thumbnail Request in queue",MyLogs.TITLE);

		Channel channel = new Channel(_context);
		channel.initDataForId(_context.getContentResolver(), channelId);
		_thumbnailRequestQueue.add(new ThumbnailRequestAsyncTask(channel)) ;
		launchNextRequests(THUMB_REQUEST);
	}



	/**
	 * The loop runs while the counter is at most 2, so up to three tasks of each kind run at once.
	 * With 2 running and 4 queued, one more starts and 3 wait. Each onPostExecute calls this again
	 * to refill the freed slot.
	 */
	public void launchNextRequests(int requestType)
	{
		if(requestType == RSS_REQUEST)
		{
			// S'il y a des requêtes RSS à lancer //
			if(_rssRequestQueue.size() > 0)
			{
				// On peut lancer une requête si le nbr de requêtes simultanés n'est pas atteint //
				while(_nbRunningRssRequest <= 2 && _rssRequestQueue.size() > 0)
				{
					// A task is removed only after execute(), since an AsyncTask instance can be
					// executed once only.
					MyLogs.write("Launch RSS Request",MyLogs.TITLE);

					_rssRequestQueue.get(0).execute("");
					_rssRequestQueue.remove(0);
					_nbRunningRssRequest++;
				}
			}
			// Sinon et s'il n'y a plus de requête rss en cours //
			else if(_nbRunningRssRequest==0)
			{	
				// Envoie de la notification de fin de toutes les requêtes //
				Message msg = _handler.obtainMessage(ALL_REQUESTS_DONE);

				// dispatchMessage runs handleMessage right away on the calling thread, not through
				// the message queue.
				if (_handler != null) _handler.dispatchMessage(msg);
			}
		}
		else 
		{
			// Thumbnail requests have no completion message; only the RSS branch reports that all
			// requests are done.
			while(_nbRunningThumbnailRequest <= 2 && _thumbnailRequestQueue.size()>0)
			{
				_thumbnailRequestQueue.get(0).execute("");
				_thumbnailRequestQueue.remove(0);
				_nbRunningThumbnailRequest++;
			}
		}
	}




	/**
	 * Returns a status and body pair and never throws: each exception type maps to a status, and
	 * the body is null except on STATUS_OK.
	 */
	public Map.Entry<Integer, String> RssRequest(String request)
	{
		StringBuilder uri = new StringBuilder(request);

		MyLogs.write("Requete : "+uri,MyLogs.DEBUG);
		Map.Entry<Integer, String> result;

		try
		{
			String response = getResponse(uri,false);

			// getResponse returns "Fail" only for a non-200 answer. A successful body ends with a
			// line feed or is empty, so it can never equal "Fail".
			if (!response.equals("Fail"))
			{
				result=new MySimpleEntry<Integer, String>(STATUS_OK,response);
			}
			else
			{
				result=new MySimpleEntry<Integer, String>(STATUS_HTTP_ADRESSE_ERROR,null);
			}

		}
		catch (ClientProtocolException e)
		{
			result=new MySimpleEntry<Integer, String>(STATUS_HTTP_ADRESSE_ERROR,null);
		}
		catch (IOException e) 
		{
			result=new MySimpleEntry<Integer, String>(STATUS_ERROR_OTHER,null);
		}
		catch (TimeoutException e) 
		{
			result=new MySimpleEntry<Integer, String>(STATUS_TIMEOUT,null);
		}
		catch(Exception e)
		{
			result=new MySimpleEntry<Integer, String>(STATUS_ERROR_OTHER,null);
		}

		return result;
	}

	/**
	 * Returns the status and the decoded bitmap. The bitmap is null on a non-200 answer, on an
	 * exception, or when the stream does not decode as an image.
	 */
	public Map.Entry<Integer, Bitmap> ThumbnailRequest(String url)
	{
		MyLogs.write("Requete : "+url,MyLogs.DEBUG);
		Map.Entry<Integer, Bitmap> result = null;
		Bitmap bm = null;

		// Set timeout parametter //
		HttpParams httpParameters = new BasicHttpParams();
		// Both the connection and the read timeout are 10 seconds, the same as in getResponse.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);

		// New HTTP Client with timeout //
		HttpClient client = new DefaultHttpClient(httpParameters);


		// Prepare a request object
		HttpGet request = new HttpGet(url); 

		// Execute the request
		HttpResponse response;
		try 
		{

			int status=0;
			response = client.execute(request);

			// On a non-200 answer the body is still read out, then dropped, and the status becomes
			// STATUS_HTTP_ADRESSE_ERROR.
			if(response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				response.getEntity().writeTo(ostream);
				status=STATUS_HTTP_ADRESSE_ERROR;
			}
			else{
				InputStream content = response.getEntity().getContent();
				BufferedInputStream bis = new BufferedInputStream(content, 8192);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 10;
				bm = BitmapFactory.decodeStream(bis, null, null);
				bis.close();
			}
			// status stays 0, which is STATUS_OK, when the answer was 200.
			result = new MySimpleEntry<Integer, Bitmap>(status,bm);

		} 
		catch (ClientProtocolException e) 
		{
			result=new MySimpleEntry<Integer, Bitmap>(STATUS_HTTP_ADRESSE_ERROR,null);
		} 
		catch (IOException e)
		{
			result=new MySimpleEntry<Integer, Bitmap>(STATUS_ERROR_OTHER,null);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			result=new MySimpleEntry<Integer, Bitmap>(STATUS_ERROR_OTHER,null);
		}

		// Each call builds its own client and shuts it down here, on both the success and the
		// error path.
		client.getConnectionManager().shutdown();
		return result;
	}


	/**
	 * Reads the whole 200 body as text, UTF-8 unless isIso is set, and rebuilds it line by line.
	 * Any other status logs the error body and returns the string "Fail". Exceptions propagate to
	 * RssRequest.
	 */
	private String getResponse(StringBuilder uri,boolean isIso)throws ClientProtocolException, IOException, TimeoutException
	{
		// Prépare la requête
		HttpGet request = new HttpGet(uri.toString()); 


		// Configure Timeout
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);

		// Execute the request
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpResponse response;

		response = client.execute(request);

		// The charset must match the server's encoding; RssRequest always passes false, so RSS
		// feeds are decoded as UTF-8.
		if(response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
		{
			InputStream content = response.getEntity().getContent();
			BufferedReader reader;

			if(isIso)reader= new BufferedReader(new InputStreamReader(content,"ISO-8859-1"),8192);
			else reader= new BufferedReader(new InputStreamReader(content,"UTF8"),8192);

			String stream ="";
			String line;
			// readLine strips line terminators, so each line is joined back with a line feed.
			while((line = reader.readLine()) != null)
			{
				stream+=line+"\n";
			}
			content.close();
			return stream;

		}
		else
		{
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			response.getEntity().writeTo(ostream);
			MyLogs.write(ostream.toString(),MyLogs.ERROR);	
		}

		// Reached only when the status was not 200.
		return "Fail";
	}




	/**
	 * Fetches one channel feed in the background, parses it into the channel, and then reports to
	 * the Handler on the main thread.
	 */
	private class RssRequestAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private Channel _channel;
		/**
		 * 1 means the feed fetched but failed to parse, 2 means an HTTP address error, and 0 means
		 * any other failure. It is sent as the message code.
		 */
		private int _error;

		public RssRequestAsyncTask(Channel channel)
		{
			_channel = channel;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Runs the blocking request on the background thread, which is why RssRequest can do
			// network I/O.
			Map.Entry<Integer, String> result = RssRequest(_channel._rssUrl);

			if(result.getKey() == STATUS_OK)
			{
				try
				{
					// The parser fills _channel, including _nbDoc, which onPostExecute checks.
					ChannelRssParser.ParseData(_context, _channel, new ByteArrayInputStream(result.getValue().getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					_error=1;
					return false;
				}
				
				MyLogs.write("Requete Rss OK : "+_channel._rssUrl,MyLogs.DEBUG);
				return true;
			}
			else
			{
				// Timeouts and other errors both fall to the default case and get code 0.
				switch(result.getKey())
				{
				case STATUS_HTTP_ADRESSE_ERROR:
					_error=2;
					break;
				default:
					_error=0;
					break;
				}
				
				MyLogs.write("Requete Rss Error : "+_channel._rssUrl,MyLogs.DEBUG);
				return false;
			}
		}


		@Override
		protected void onPostExecute(Boolean result) {
			MyLogs.d("Rss request result : "+result);
			// A failure sends _error with the channel in the bundle under "channel". A success
			// whose channel has zero documents sends code 3 with no data.
			if(!result){
				Message msg = _handler.obtainMessage(_error);
				Bundle bundle = new Bundle();
				bundle.putParcelable("channel",_channel);
				msg.setData(bundle);
				_handler.dispatchMessage(msg);
			}
			else if(_channel._nbDoc==0)
			{
				Message msg = _handler.obtainMessage(3);
				_handler.dispatchMessage(msg);
			}

			// The slot is freed before launching, so when the queue is empty and this was the last
			// task, launchNextRequests sends ALL_REQUESTS_DONE.
			_nbRunningRssRequest--;
			launchNextRequests(RSS_REQUEST);
		}
	}



	/**
	 * Fetches either a document thumbnail (small or large) or a channel thumbnail; which
	 * constructor was used decides the URL, the file name and the record that gets updated.
	 */
	private class ThumbnailRequestAsyncTask extends AsyncTask<String, Integer, Integer> {

		private Document _document = null;
		private Channel _channel = null;
		private boolean _isLargeImage=false;

		public ThumbnailRequestAsyncTask(Channel channel)
		{
			_channel=channel;
		}
		
		public ThumbnailRequestAsyncTask(Document document, boolean isLarge)
		{
			_document=document;
			_isLargeImage=isLarge;
		}

		@Override
		protected Integer doInBackground(String... params) {

			//Determine la qualité de miniature a récuperer
			String url;
			// _document is null only for the channel constructor, so a non-null _document selects
			// the document path.
			if(_document!=null)
			{
				if(_isLargeImage)url=_document._largeThumbUrl;
				else url=_document._smallThumbUrl;
			}
			else url=_channel._thumbUrl;

			Map.Entry<Integer, Bitmap> result = ThumbnailRequest(url);

			if(result.getKey() == STATUS_OK)
			{
				try {

					if(_document!=null)
					{
						String sizeSuffix = ".png";
						if(_isLargeImage)sizeSuffix="_large.png";
						
						// Files are saved under <external files dir>/thumb/ as doc_<id>.png,
						// doc_<id>_large.png or ch_<id>.png. The local URI is set only after the
						// PNG is written and closed.
						FileOutputStream out = new FileOutputStream(_context.getExternalFilesDir(null).getAbsolutePath()+"/thumb/doc_"+_document._id+sizeSuffix);
						result.getValue().compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();
						if(_isLargeImage)_document._largeThumbLocalUri=_context.getExternalFilesDir(null).getAbsolutePath()+"/thumb/doc_"+_document._id+sizeSuffix;
						else _document._smallThumbLocalUri=_context.getExternalFilesDir(null).getAbsolutePath()+"/thumb/doc_"+_document._id+sizeSuffix;
					}
					else
					{
						FileOutputStream out = new FileOutputStream(_context.getExternalFilesDir(null).getAbsolutePath()+"/thumb/ch_"+_channel._id+".png");
						result.getValue().compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();
						_channel._thumbLocalUri=_context.getExternalFilesDir(null).getAbsolutePath()+"/thumb/ch_"+_channel._id+".png";
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a null bitmap that makes compress throw, returns 0,
					// and the local URI is left unchanged.
					return 0;
				}
				MyLogs.write("Requete Thumbnail OK",MyLogs.DEBUG);
				return 1;
			}
			else
			{
				MyLogs.write("Requete Thumbnail Error : ",MyLogs.DEBUG);
				return 0;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			// Frees the slot and launches the next queued thumbnail before the database update.
			_nbRunningThumbnailRequest--;
			launchNextRequests(THUMB_REQUEST);


			// The record is written back whatever the result, so on failure it keeps its previous
			// local URI.
			if(_document!=null)_document.updateThumb(_context.getContentResolver());
			else _channel.updateChannel(_context.getContentResolver());
			
		}
	}


	/**
	 * Downloads one document archive, resuming a partial file when one exists, and reports state
	 * to RequestManager's observers. The instance status constants name the reason for a cancel,
	 * which onCancelled turns into a Document status.
	 */
	public class DocumentRequestTask extends AsyncTask<Document, Document, Integer> {

		public final int STATUS_RUNNING=0;
		public final int STATUS_PAUSED=1;
		public final int STATUS_STOPPED=2;
		public final int STATUS_INTERRUPTED=3;
		public final int STATUS_ERROR=4;

		public Document _document;
		/**
		 * Set by pause, stop, interrupt or the catch blocks before cancel(false); the download
		 * loop stops as soon as it is no longer STATUS_RUNNING.
		 */
		public int _status=STATUS_RUNNING;
		/**
		 * Last progress value sent to observers, used to throttle notifications.
		 */
		public int _progress=0;


		@Override
		protected Integer doInBackground(Document... params) {

			// Stored in the field so that onCancelled and onPostExecute, which get no document
			// argument, can update it.
			_document = params[0];
			try {
				DocumentRequest(_document);
			}catch (SocketException e) {
				_status=STATUS_INTERRUPTED;
				// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so _status
				// must already be set.
				cancel(false);

				MyLogs.write("SOCKET", MyLogs.TITLE);
				e.printStackTrace();
			}catch (MalformedURLException e) {
				_status=STATUS_ERROR;
				cancel(false);
				e.printStackTrace();
			}catch (IOException e) {
				MyLogs.write("IO DETECTED", MyLogs.TITLE);
				_status=STATUS_INTERRUPTED;
				cancel(false);

				e.printStackTrace();
			}catch(Exception e)
			{
				_status=STATUS_ERROR;
				cancel(false);

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Document... values) {
			Document doc = values[0];
			// Notifie les observateurs tous les 5 % //
			if(doc._statusProgress>=_progress+5){
				// Observers are notified only after a gain of at least 5 points. From 0, updates
				// 3, 4 and 7 notify only at 7, and the next notification needs 12 or more.
				_progress=doc._statusProgress;
				RequestManager.this.setChanged();
				RequestManager.this.notifyObservers(doc);
			}

		}

		/**
		 * cancel(false) does not interrupt the thread; the loop ends through _status, and the
		 * partial file is kept so that a later download can resume it.
		 */
		public void pause()
		{
			_status=STATUS_PAUSED;
			cancel(false);
		}

		public void stop()
		{
			_status=STATUS_STOPPED;
			cancel(false);
		}

		public void interrupt()
		{
			_status=STATUS_INTERRUPTED;
			cancel(false);
		}

		@Override
		protected void onCancelled() {

			// STATUS_RUNNING has no case, so a cancel that sets no reason changes no Document
			// status.
			switch(_status)
			{
			case STATUS_PAUSED:
				_document._status=Document.STATUS_DOWNLOAD_PAUSED;
				MyLogs.write("DOWNLOAD PAUSED : ", MyLogs.TITLE);
				break;

			case STATUS_STOPPED:
				// A stopped document goes back to not downloaded, or to available when an update
				// exists, and its progress resets to 0.
				if(!_document._updateAvailable)_document._status=Document.STATUS_NOT_DOWNLOADED;
				else _document._status=Document.STATUS_AVAILABLE;

				_document._statusProgress=0;

				MyLogs.write("DOWNLOAD CANCELLED : ", MyLogs.TITLE);
				break;

			case STATUS_ERROR:
				_document._status=Document.STATUS_DOWNLOAD_ERROR;
				_document._statusProgress=0;
				MyLogs.write("DOWNLOAD ERROR : ", MyLogs.TITLE);
				break;
				
			case STATUS_INTERRUPTED:
				_document._status=Document.STATUS_DOWNLOAD_INTERRUPTED;
				break;
			}

			// Every cancel reason is reported to the observers, even the unhandled ones.
			RequestManager.this.setChanged();
			RequestManager.this.notifyObservers(_document);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Also reached when the loop ended normally at the end of the stream.
			_document._status=Document.STATUS_DOWNLOADED;
			RequestManager.this.setChanged();
			RequestManager.this.notifyObservers(_document);

		}


		/**
		 * Télécharge l'archive du document, en reprenant un téléchargement partiel s'il existe.
		 * @param document
		 * @throws SocketException 
		 * @throws MalformedURLException 
		 */
		public int DocumentRequest(Document document) throws SocketException, MalformedURLException, IOException
		{
			int count;
			long total, temp;
			URL url = new URL(document._downloadUrl);

			// The connection is opened lazily; the request headers below must be set before
			// getHeaderField or getResponseCode sends the request.
			HttpURLConnection conection = (HttpURLConnection) url.openConnection();

			temp=0;
			MyLogs.t("Start document Download : "+document._id);

			File file = new File(document._tmpArchivePath);
			// The existing file's size is where the resume starts. If-Range sends the stored
			// Last-Modified, so the server returns the rest only if the file has not changed.
			if(file.exists())
			{
				MyLogs.write("Reprise",MyLogs.ERROR);
				temp=file.length();
				conection.setRequestProperty("Range", "bytes="+file.length()+"-");
				conection.setRequestProperty("If-Range", _document._headerLastModified);
				MyLogs.write("Last modified from doc : "+_document._headerLastModified,MyLogs.ERROR);
			}

			// Saves this answer's Last-Modified for the next resume; reading it sends the request.
			_document._headerLastModified=conection.getHeaderField("Last-Modified");
			// Any answer but 206 (the range ignored, or If-Range no longer matching) is the whole
			// file, written again from the start.
			if(conection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)temp=0;
			// total is the whole archive size. With 4000 bytes on disk and a 206 carrying 6000
			// bytes, total is 10000 and progress starts at 40.
			total=temp+conection.getContentLength();

			// download the file
			InputStream input = new BufferedInputStream(conection.getInputStream());
			FileOutputStream fos;

			// temp is 0 for a fresh or restarted download, which truncates the file; otherwise the
			// data is appended after the existing bytes.
			if(temp==0)
			{
				fos = new FileOutputStream(document._tmpArchivePath);
			}
			else 
			{
				fos = new FileOutputStream(document._tmpArchivePath,true);
			}

			BufferedOutputStream output = new BufferedOutputStream(fos, 1024);

			byte data[] = new byte[1024];

			try
			{
				// Ends at the end of the stream, when read returns -1, or once _status leaves
				// STATUS_RUNNING.
				while ((count = input.read(data, 0, 1024)) >= 0 && _status == STATUS_RUNNING) {

					output.write(data, 0, count);
					temp+=count;

					try
					{
						// Long arithmetic before formatting: temp 2500 of total 10000 gives 25. A
						// format that fails to parse leaves the previous progress value.
						document._statusProgress=Integer.parseInt(_decimalFormartter.format(100*temp/total));
					}catch(NumberFormatException e){}
					publishProgress(document);

				}

				output.flush();
			}
			finally
			{
				// Also on a socket or IO error, which ends the download as interrupted.
				output.close();
				fos.close();
				input.close();
			}

			// The return value is not used; doInBackground always returns null.
			return 1;
		}
	}
}
