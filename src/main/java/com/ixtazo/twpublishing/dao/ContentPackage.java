/*
 * Immutable row of the content_package table as ContentPackageHelper reads it back: id, name,
 * publication date and format. The date is rebuilt from the stored milliseconds, so it is the same
 * instant that storeContentPackage wrote. SideMenuMainActivity passes the id to the cover fragment
 * to choose which package it shows.
 */
package com.ixtazo.twpublishing.dao;

import java.util.Date;

public class ContentPackage {

    private final long mContentPackageId;
    private final String mContentPackageName;
    private final Date mContentPackagePublicationDate;
    private final String mContentPackageFormat;

    public ContentPackage(long contentPackageId, String contentPackageName, Date contentPackagePublicationDate, String contentPackageFormat) {
        mContentPackageId = contentPackageId;
        mContentPackageName = contentPackageName;
        mContentPackagePublicationDate = contentPackagePublicationDate;
        mContentPackageFormat = contentPackageFormat;
    }

    public long getContentPackageId() {
        return mContentPackageId;
    }

    public String getContentPackageName() {
        return mContentPackageName;
    }

    public Date getContentPackagePublicationDate() {
        return mContentPackagePublicationDate;
    }

    public String getContentPackageFormat() {
        return mContentPackageFormat;
    }
}
