/*
 * Callback for opening a bookmark, given its document content id and bookmark id.
 */
package com.dortario.scenari_reader;

public interface Interface_BookmarkListActionListener
{
    void actionOpen(String document_content_id, int bookmark_id);
}
