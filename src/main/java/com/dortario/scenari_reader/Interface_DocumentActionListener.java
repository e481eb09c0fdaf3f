/*
 * Callback for opening a document, with a flag saying whether it is a favourite.
 */
package com.dortario.scenari_reader;

import com.dortario.scenari_reader.lib.data.Document;

public interface Interface_DocumentActionListener
{
    void actionOpenDocument(Document document, boolean isFavouriteDocument) ;
}
