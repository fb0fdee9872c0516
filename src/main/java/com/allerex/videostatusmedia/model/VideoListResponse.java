/*
 * Gson target for one paged video-list reply. Because total spans all pages, it can exceed the
 * size of data, and data stays null when the reply lacks it.
 */
package com.allerex.videostatusmedia.model;

import java.util.List;

/**
 * One page of videos. success is sent as a string; total counts every video of the list, not only
 * this page.
 */
public class VideoListResponse {

    private String success;
    private int total;
    private List<VideoItem> data;

    public String getSuccess() {
        return success;
    }

    public int getTotal() {
        return total;
    }

    public List<VideoItem> getData() {
        return data;
    }
}
