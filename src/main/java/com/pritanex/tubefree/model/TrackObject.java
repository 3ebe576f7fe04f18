/*
 * Describes one audio track and carries all sixteen of its fields across a Parcel, for example
 * inside an intent. Many accessor pairs alias a single field, so writing through one name changes
 * what every other name for that field returns. The id is kept as an int. getId returns it as
 * text, while getTrackId returns the int. writeToParcel fixes the Parcel order, and the Parcel
 * constructor mirrors it.
 */
package com.pritanex.tubefree.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio track (search result, podcast episode or stored row of TrackTable). Where callers use
 * several names for one value, the names share one field: id/trackId, title/name,
 * artist/author, artworkUrl/image, streamUrl/url/urlMp3/mp3Url, filePath/path,
 * downloadStatus/status, sourceType/siteType/type, key/trackIdNameSite, favoriteOrder/favorite,
 * historyIndex/history. The id is set as a number and read as text by getId().
 */
public class TrackObject implements Parcelable {

    /**
     * Stored as an int; getId turns it into decimal text, so 42 becomes "42".
     */
    private int id;
    private String title;
    private String artist;
    private String image;
    private String description;
    private String url;
    private String path;
    /**
     * Shared by the status and downloadStatus accessors; it stays 0 until either setter runs.
     */
    private int status;
    private int type;
    private String key;
    private int favorite;
    private int history;
    private int artistId;
    /**
     * Has a setter but no getter here. It is still written to and read from the Parcel, so its
     * value survives the trip.
     */
    private int podcastId;
    private int playlistId;
    private int duration;

    public TrackObject() {
    }

    /**
     * Reads sixteen values in writeToParcel's order. Ints and strings interleave, so a mismatch
     * would read a string slot as an int and scramble every field after it.
     */
    protected TrackObject(Parcel in) {
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        image = in.readString();
        description = in.readString();
        url = in.readString();
        path = in.readString();
        status = in.readInt();
        type = in.readInt();
        key = in.readString();
        favorite = in.readInt();
        history = in.readInt();
        artistId = in.readInt();
        podcastId = in.readInt();
        playlistId = in.readInt();
        duration = in.readInt();
    }

    /**
     * This order is the contract the Parcel constructor follows: id, title, artist, image,
     * description, url, path, status, type, key, favorite, history, artistId, podcastId,
     * playlistId, duration.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(image);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeInt(status);
        dest.writeInt(type);
        dest.writeString(key);
        dest.writeInt(favorite);
        dest.writeInt(history);
        dest.writeInt(artistId);
        dest.writeInt(podcastId);
        dest.writeInt(playlistId);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrackObject> CREATOR = new Creator<TrackObject>() {
        @Override
        public TrackObject createFromParcel(Parcel in) {
            return new TrackObject(in);
        }

        @Override
        public TrackObject[] newArray(int size) {
            return new TrackObject[size];
        }
    };

    /**
     * Returns String.valueOf(id), so a track never given an id reads as "0", not null.
     */
    public String getId() { return String.valueOf(id); }
    public void setId(int id) { this.id = id; }
    public int getTrackId() { return id; }
    public void setTrackId(int trackId) { this.id = trackId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getName() { return title; }
    public void setName(String name) { this.title = name; }

    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public String getAuthor() { return artist; }
    public void setAuthor(String author) { this.artist = author; }

    /**
     * getArtworkUrl has no setter of its own; setImage fills the field it reads.
     */
    public String getArtworkUrl() { return image; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    /**
     * Four getters read the same url field. setUrlMp3 and setMp3Url both write it, and the last
     * call wins.
     */
    public String getStreamUrl() { return url; }
    public String getUrl() { return url; }
    public String getUrlMp3() { return url; }
    public void setUrlMp3(String urlMp3) { this.url = urlMp3; }
    public String getMp3Url() { return url; }
    public void setMp3Url(String mp3Url) { this.url = mp3Url; }

    public String getFilePath() { return path; }
    public void setFilePath(String filePath) { this.path = filePath; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    public int getDownloadStatus() { return status; }
    public void setDownloadStatus(int downloadStatus) { this.status = downloadStatus; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    /**
     * getSourceType, getSiteType and getType return one int. For example, setSiteType(2) followed
     * by getSourceType() yields 2.
     */
    public int getSourceType() { return type; }
    public int getSiteType() { return type; }
    public void setSiteType(int siteType) { this.type = siteType; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    /**
     * getKey and getTrackIdNameSite share one string, which stays null until set.
     */
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getTrackIdNameSite() { return key; }
    public void setTrackIdNameSite(String trackIdNameSite) { this.key = trackIdNameSite; }

    /**
     * favoriteOrder and favorite, like historyIndex and history below, are single ints written and
     * read under two names.
     */
    public int getFavoriteOrder() { return favorite; }
    public void setFavoriteOrder(int favoriteOrder) { this.favorite = favoriteOrder; }
    public int getFavorite() { return favorite; }
    public void setFavorite(int favorite) { this.favorite = favorite; }

    public int getHistoryIndex() { return history; }
    public void setHistoryIndex(int historyIndex) { this.history = historyIndex; }
    public int getHistory() { return history; }
    public void setHistory(int history) { this.history = history; }

    public int getArtistId() { return artistId; }
    public void setArtistId(int artistId) { this.artistId = artistId; }

    public void setPodcastId(int podcastId) { this.podcastId = podcastId; }

    public int getPlaylistId() { return playlistId; }
    public void setPlaylistId(int playlistId) { this.playlistId = playlistId; }

    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
}
