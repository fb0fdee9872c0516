/*
 * Plain bean for one feed row that is Serializable, so a whole item can travel as an Intent extra
 * and be read back with getSerializableExtra. Gson fills the video fields from the server. Rows
 * the app adds itself carry only a slot, set through the one-argument constructor.
 */
package com.allerex.videostatusmedia.model;

import java.io.Serializable;

/**
 * One entry of a feed. Server videos are filled by Gson; the slot marks the rows the app adds itself:
 * 1 is the loading row, 3 a banner ad, 4 an app-install ad, 5 a content ad, anything else a video.
 */
public class VideoItem implements Serializable {

    private String id;
    private String title;
    private String thumb;
    private String video;
    private int likes;
    private int favorites;
    private int unlikes;
    private int viewCount;
    // Row id of the downloaded_video table, set only for records read back from the database.
    private int localFlag;
    /**
     * Has no setter, so only the constructor or Gson can set it. The no-argument constructor
     * leaves 0, which falls in the video case.
     */
    private int slot;

    public VideoItem() {
    }

    /**
     * Used for rows the app adds itself, such as loading and ad rows, so their id, title, thumb
     * and video stay null and their counters stay 0.
     */
    public VideoItem(int slot) {
        this.slot = slot;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getFavorites() {
        return favorites;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    public int getUnlikes() {
        return unlikes;
    }

    public void setUnlikes(int unlikes) {
        this.unlikes = unlikes;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getLocalFlag() {
        return localFlag;
    }

    public void setLocalFlag(int localFlag) {
        this.localFlag = localFlag;
    }

    public int getSlot() {
        return slot;
    }
}
