/*
 * Read-only holder filled by Gson; MainActivity hands a list of these to AppsAdapter for its
 * dialog.
 */
package com.allerex.videostatusmedia.model;

/**
 * An entry of the more-apps list.
 */
public class ContentItem {

    private String image;
    private String title;
    private String description;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
