/*
 * Describes one video and carries its eleven fields across a Parcel between screens. Alias
 * accessors write to shared fields, so setKey replaces what getVideoId returns and setPlayOrder
 * replaces what getHistoryIndex returns. The Parcel constructor and writeToParcel must walk the
 * fields in the same order.
 */
package com.pritanex.tubefree.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video (search or trending result, or a stored row of VideoTable). Names of one value share
 * one field: videoId/key, title/name, author/channelTitle, thumbnailUrl/image,
 * historyIndex/playOrder/history, favoriteOrder/favorite.
 */
public class VideoObject implements Parcelable {

    private String videoId;
    private String title;
    private String author;
    private String image;
    private int duration;
    /**
     * A long, so counts above Integer.MAX_VALUE (2147483647) fit. It is parceled with writeLong
     * and readLong so the widths match on both sides.
     */
    private long viewCount;
    private String publishedDate;
    /**
     * Starts as "" rather than null. The Parcel constructor and setLiveStatus can still store
     * null, which the getter maps back to "".
     */
    private String liveStatus = "";
    private int history;
    private int favorite;
    private int playlistId;

    public VideoObject() {
    }

    /**
     * Field order must match writeToParcel exactly: videoId, title, author, image, duration,
     * viewCount, publishedDate, liveStatus, history, favorite, playlistId.
     */
    protected VideoObject(Parcel in) {
        videoId = in.readString();
        title = in.readString();
        author = in.readString();
        image = in.readString();
        duration = in.readInt();
        viewCount = in.readLong();
        publishedDate = in.readString();
        liveStatus = in.readString();
        history = in.readInt();
        favorite = in.readInt();
        playlistId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(image);
        dest.writeInt(duration);
        dest.writeLong(viewCount);
        dest.writeString(publishedDate);
        dest.writeString(liveStatus);
        dest.writeInt(history);
        dest.writeInt(favorite);
        dest.writeInt(playlistId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoObject> CREATOR = new Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel in) {
            return new VideoObject(in);
        }

        @Override
        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };

    /**
     * videoId doubles as the key; for example, setKey("x") makes getVideoId() return "x".
     */
    public String getVideoId() { return videoId; }
    public void setVideoId(String videoId) { this.videoId = videoId; }
    public String getKey() { return videoId; }
    public void setKey(String key) { this.videoId = key; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getName() { return title; }
    public void setName(String name) { this.title = name; }

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getChannelTitle() { return author; }
    public void setChannelTitle(String channelTitle) { this.author = channelTitle; }

    /**
     * getThumbnailUrl and getImage read one field; only setImage writes it.
     */
    public String getThumbnailUrl() { return image; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }

    public long getViewCount() { return viewCount; }
    public void setViewCount(long viewCount) { this.viewCount = viewCount; }

    public String getPublishedDate() { return publishedDate; }
    public void setPublishedDate(String publishedDate) { this.publishedDate = publishedDate; }

    /** Never null: VideoAdapter reads it with contains(). */
    public String getLiveStatus() { return liveStatus == null ? "" : liveStatus; }
    /**
     * Accepts null; the getter above turns it back into "" on read.
     */
    public void setLiveStatus(String liveStatus) { this.liveStatus = liveStatus; }

    /**
     * setHistoryIndex and setPlayOrder both write history, so whichever runs last decides what
     * getHistoryIndex returns.
     */
    public int getHistoryIndex() { return history; }
    public void setHistoryIndex(int historyIndex) { this.history = historyIndex; }
    public void setPlayOrder(int playOrder) { this.history = playOrder; }

    public int getFavoriteOrder() { return favorite; }
    public void setFavoriteOrder(int favoriteOrder) { this.favorite = favoriteOrder; }

    public int getPlaylistId() { return playlistId; }
    public void setPlaylistId(int playlistId) { this.playlistId = playlistId; }
}
