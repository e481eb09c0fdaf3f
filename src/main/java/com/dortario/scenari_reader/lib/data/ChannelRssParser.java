/*
 * Parses an RSS feed with a pull parser in a single pass. Elements inside <item> fill a Document,
 * which is saved at the item's end tag. Inside <image> only the url is read, and it becomes the
 * channel's thumbnail URL. Other known elements fill the channel. After the last event, the item
 * count and the channel fields are written to the channel's row in one update.
 */
package com.dortario.scenari_reader.lib.data;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Xml;

import com.dortario.scenari_reader.lib.util.StringOperation;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads a channel's RSS 2.0 feed: the channel row is updated and each item is stored as a
 * document of that channel, in feed order.
 */
public abstract class ChannelRssParser
{
	public static void ParseData (Context context, Channel channel, InputStream input) throws Exception
	{
		ContentResolver contentResolver = context.getContentResolver();
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser take the charset from the XML declaration.
		parser.setInput(input, null);

		// document is non-null only between an item's start and end tags, and inImage is true only
		// inside image.
		Document document = null;
		boolean inImage = false;
		int nbDoc = 0;
		// Any exception, such as a bad date, stops the parse. Items saved before it stay stored,
		// but the channel row is not updated.
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
		{
			String name = parser.getName();
			// The event type is tested before the name, so text events, whose name is null, never
			// reach equals.
			if (event == XmlPullParser.END_TAG && name.equals("image"))
			{
				inImage = false;
			}
			else if (event == XmlPullParser.END_TAG && name.equals("item"))
			{
				// The search field joins title, summary, keywords and author, removes accents,
				// then lowercases with Locale.ROOT so the device language cannot change the
				// letters.
				document._normalizedSearchFields = StringOperation.sansAccent(document._title + " " + document._summary + " "
						+ document._keywords + " " + document._author).toLowerCase(Locale.ROOT);
				// Saving at the end tag means every child element has been read first.
				document.saveDocument(contentResolver, context);
				document = null;
			}
			else if (event != XmlPullParser.START_TAG)
			{
				continue;
			}
			else if (name.equals("image"))
			{
				inImage = true;
			}
			else if (name.equals("item"))
			{
				document = new Document(context);
				document._channelId = channel._id;
				// Items are numbered from 0 in feed order; the third item gets 2, and nbDoc ends
				// as the item count.
				document._rssPos = nbDoc++;
			}
			else if (document != null)
			{
				// Inside an item, tags such as title fill the document and never the channel.
				readItemElement(parser, name, document);
			}
			else if (inImage)
			{
				// Within image only url is read, so the image's own title cannot replace the
				// channel title.
				if (name.equals("url")) channel._thumbUrl = parser.nextText().trim();
			}
			else if (name.equals("title")) channel._title = parser.nextText().trim();
			else if (name.equals("description")) channel._summary = parser.nextText().trim();
			else if (name.equals("copyright")) channel._legalInfos = parser.nextText().trim();
			else if (name.equals("lastBuildDate")) channel._lastBuildDate = parseDate(parser.nextText());
			else if (name.equals("pubDate")) channel._publicationDate = parseDate(parser.nextText());
		}

		channel._nbDoc = nbDoc;
		channel.updateChannel(contentResolver);
	}

	private static void readItemElement (XmlPullParser parser, String name, Document document) throws Exception
	{
		if (name.equals("enclosure"))
		{
			// The enclosure's URL is an attribute, and the early return skips nextText, which is
			// only used for text elements.
			String url = parser.getAttributeValue(null, "url");
			if (url != null) document._downloadUrl = url.trim();
			return;
		}
		if (name.equals("title")) document._title = parser.nextText().trim();
		else if (name.equals("description")) document._summary = parser.nextText().trim();
		else if (name.equals("author")) document._author = parser.nextText().trim();
		else if (name.equals("category")) document._category = parser.nextText().trim();
		else if (name.equals("guid")) document._guid = parser.nextText().trim();
		else if (name.equals("link")) document._onlineUrl = parser.nextText().trim();
		else if (name.equals("pubDate")) document._publicationDate = parseDate(parser.nextText());
		else if (name.equals("lastBuildDate")) document._lastBuildDate = parseDate(parser.nextText());
		else if (name.equals("keywords")) document._keywords = parser.nextText().trim();
		else if (name.equals("version")) document._version = parser.nextText().trim();
		else if (name.equals("copyright")) document._legalInfos = parser.nextText().trim();
		else if (name.equals("thumbnail")) document._smallThumbUrl = parser.nextText().trim();
		else if (name.equals("thumbnailLarge")) document._largeThumbUrl = parser.nextText().trim();
		else if (name.equals("type"))
		{
			String type = parser.nextText().trim();
			// Any type other than the two known ones is stored as DOCUMENT_TYPE_OTHER.
			document._documentType = (type.equals(Document.DOCUMENT_TYPE_OPALE) || type.equals(Document.DOCUMENT_TYPE_TOPAZE)) ? type : Document.DOCUMENT_TYPE_OTHER;
		}
	}

	// RFC 822 date, e.g. "Tue, 01 Dec 2026 10:00:00 +0100", to epoch milliseconds
	private static long parseDate (String date) throws Exception
	{
		// Locale.US lets English day and month names parse on any device; a string in another
		// layout throws a ParseException.
		return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(date.trim()).getTime();
	}
}
