/*
 * Immutable snapshot of one publication row: its id and its downloaded and read flags. The table
 * stores the flags as 0 or 1, and PublicationHelper turns them into booleans. Marks written later
 * do not change a snapshot already taken.
 */
package com.ixtazo.twpublishing.dao;

public class ContentPackagePublication {

    private final long mPublicationId;
    private final boolean mDownloaded;
    private final boolean mRead;

    public ContentPackagePublication(long publicationId, boolean downloaded, boolean read) {
        mPublicationId = publicationId;
        mDownloaded = downloaded;
        mRead = read;
    }

    public long getPublicationId() {
        return mPublicationId;
    }

    public boolean getDownloaded() {
        return mDownloaded;
    }

    public boolean getRead() {
        return mRead;
    }
}
