/*
 * One kiosque entry as TWKiosqueManager parses it: the publication, its content package, the page
 * used for its thumbnail, and its type.
 */
package com.ixtazo.twpublishing.api.model;

public class TWKiosquePublication {

    public long publicationId;
    public long contentPackageId;
    public long thumbnailPublicationPageId;
    public String publicationType;

    @Override
    public String toString() {
        return "TWKiosquePublication{publicationId=" + publicationId + ", contentPackageId=" + contentPackageId
                + ", thumbnailPublicationPageId=" + thumbnailPublicationPageId + ", publicationType=" + publicationType + "}";
    }
}
