/*
 * Holds one channels row: it is filled from a cursor, a Parcel or a default title, and written
 * back through a ContentResolver. saveChannel finds a row by feed URL or inserts one, and
 * updateChannel writes every column back by _id. The Parcelable form lets RequestManager put a
 * channel in a Message Bundle for the activity.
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

/**
 * Plain data holder for one row of the channels table, written to that table through a
 * ContentResolver; it travels in the request Handler's Bundle as a Parcelable.
 */
public class Channel implements Parcelable
{
	/**
	 * Starts at 0 and gets its real value from the matching row or from the URI returned by
	 * insert.
	 */
	public int _id;
	public String _title = "";
	public String _summary = "";
	public String _rssUrl = "";
	public String _legalInfos = "";
	public String _thumbUrl = "";
	public String _thumbLocalUri = "";
	/**
	 * The dates are epoch milliseconds, as the RSS parser writes them.
	 */
	public long _lastBuildDate = 0;
	public long _publicationDate = 0;
	public int _nbDoc = 0;

	// Static inner class for channels table column name constants.
	public static final class Channels implements BaseColumns
	{
		/**
		 * The URI of the provider's channels table; every query, insert and update in this class
		 * uses it.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + DataContentProvider.AUTHORITY + "/channels");
		public static final String CHANNEL_ID = "_id";
		public static final String TITLE = "ch_title";
		public static final String SUMMARY = "summary";
		public static final String RSS_URL = "rss_url";
		public static final String LEGAL_INFOS = "legal";
		public static final String THUMB_URL = "thumb_url";
		public static final String THUMB_LOCAL_URI = "thumb_local_uri";
		public static final String LAST_BUILD_DATE = "last_build_date";
		public static final String PUBLICATION_DATE = "pub_date";
		public static final String NB_DOCS = "nb_docs";

		/**
		 * The private constructor means this class only holds constants.
		 */
		private Channels() {}
	}

	/*
	 * Creates a Channel with the default title and description
	 */
	public Channel (Context context)
	{
		_title = context.getString(R.string.channel_default_title);
		_summary = context.getString(R.string.channel_default_summary);
	}

	/**
	 * The cursor must already be on a row that has every channel column.
	 */
	public Channel (Cursor cursor)
	{
		initDataWithCursor(cursor);
	}

	/**
	 * Used only by CREATOR when a channel is rebuilt from a Bundle.
	 */
	private Channel (Parcel in)
	{
		readFromParcel(in);
	}

	/*
	 * Stores this channel, found by its rss_url: a known feed is loaded from its row, a new one is inserted.
	 */
	public void saveChannel (ContentResolver contentResolver)
	{
		// Only the first row with this feed URL is used. A match replaces every field, including a
		// title set before the call.
		Cursor cursor = contentResolver.query(Channels.CONTENT_URI, null, Channels.RSS_URL + "=?", new String[] { _rssUrl }, null);
		if (cursor.moveToNext())
		{
			initDataWithCursor(cursor);
		}
		else
		{
			Uri inserted_channel_uri = contentResolver.insert(Channels.CONTENT_URI, getContentValues());
			// The provider's URI ends with the new id; for example ".../channels/5" gives 5.
			_id = Integer.parseInt(inserted_channel_uri.getLastPathSegment());
		}
		cursor.close();
	}

	/**
	 * _id is left out, so an insert lets the provider assign it and an update never changes it.
	 */
	private ContentValues getContentValues ()
	{
		ContentValues values = new ContentValues();
		values.put(Channels.TITLE, _title);
		values.put(Channels.SUMMARY, _summary);
		values.put(Channels.RSS_URL, _rssUrl);
		values.put(Channels.LEGAL_INFOS, _legalInfos);
		values.put(Channels.THUMB_URL, _thumbUrl);
		values.put(Channels.THUMB_LOCAL_URI, _thumbLocalUri);
		values.put(Channels.LAST_BUILD_DATE, _lastBuildDate);
		values.put(Channels.PUBLICATION_DATE, _publicationDate);
		values.put(Channels.NB_DOCS, _nbDoc);
		return values;
	}

	public void initDataForId (ContentResolver contentResolver, int channelId)
	{
		Cursor cursor = contentResolver.query(Channels.CONTENT_URI, null, Channels.CHANNEL_ID + "=?", new String[] { String.valueOf(channelId) }, null);
		// When no row has this id, the fields keep their earlier values.
		if (cursor.moveToNext())
		{
			initDataWithCursor(cursor);
		}
		cursor.close();
	}

	public void initDataWithCursor (Cursor cursor)
	{
		// Columns are found by name, so their order in the cursor does not matter.
		_id = cursor.getInt(cursor.getColumnIndex(Channels.CHANNEL_ID));
		_title = cursor.getString(cursor.getColumnIndex(Channels.TITLE));
		_summary = cursor.getString(cursor.getColumnIndex(Channels.SUMMARY));
		_rssUrl = cursor.getString(cursor.getColumnIndex(Channels.RSS_URL));
		_legalInfos = cursor.getString(cursor.getColumnIndex(Channels.LEGAL_INFOS));
		_thumbUrl = cursor.getString(cursor.getColumnIndex(Channels.THUMB_URL));
		_thumbLocalUri = cursor.getString(cursor.getColumnIndex(Channels.THUMB_LOCAL_URI));
		_lastBuildDate = cursor.getLong(cursor.getColumnIndex(Channels.LAST_BUILD_DATE));
		_publicationDate = cursor.getLong(cursor.getColumnIndex(Channels.PUBLICATION_DATE));
		_nbDoc = cursor.getInt(cursor.getColumnIndex(Channels.NB_DOCS));
	}

	/*
	 * Writes the whole row back, on the calling thread, so a read that follows sees it.
	 */
	public void updateChannel (ContentResolver contentResolver)
	{
		// Only the row with this _id changes; an id that matches no row updates nothing.
		contentResolver.update(Channels.CONTENT_URI, getContentValues(), Channels.CHANNEL_ID + "=?", new String[] { String.valueOf(_id) });
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors.
		return 0;
	}

	// The read order in readFromParcel must match this write order.
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(_id);
		out.writeString(_title);
		out.writeString(_summary);
		out.writeString(_rssUrl);
		out.writeString(_legalInfos);
		out.writeString(_thumbUrl);
		out.writeString(_thumbLocalUri);
		out.writeLong(_lastBuildDate);
		out.writeLong(_publicationDate);
		out.writeInt(_nbDoc);
	}

	public void readFromParcel(Parcel in) {
		_id = in.readInt();
		_title = in.readString();
		_summary = in.readString();
		_rssUrl = in.readString();
		_legalInfos = in.readString();
		_thumbUrl = in.readString();
		_thumbLocalUri = in.readString();
		_lastBuildDate = in.readLong();
		_publicationDate = in.readLong();
		_nbDoc = in.readInt();
	}

	/**
	 * getParcelable uses this creator to rebuild the channel that RequestManager puts in a
	 * message.
	 */
	public static final Parcelable.Creator<Channel> CREATOR
		= new Parcelable.Creator<Channel>() {

			public Channel createFromParcel(Parcel in) {
				return new Channel(in);
			}
			public Channel[] newArray(int size) {
				return new Channel[size];
			}
		};
}
