/*
 * Holds one playlist's id, name, cover image, item count, kind and text id, and flattens them to a
 * Parcel for passing between screens. Alias accessors map two names onto one field. So setId and
 * setPlaylistId overwrite each other, and so do setCount and setVideoCount. Writing and reading
 * the Parcel follow one fixed field order.
 */
package com.pritanex.tubefree.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of mPlaylistTable (or a fixed menu row of MoreFragment). id and playlistId are one
 * value: the playlist's own id, which rows and entries are keyed by. count and videoCount are
 * one value. type 0 is a video playlist, 1 an mp3 playlist.
 */
public class MyPlayListObject implements Parcelable {

    private int playlistId;
    private String name;
    private String image;
    private int count;
    private int type;
    private String playlistYtId;

    public MyPlayListObject() {
    }

    /**
     * Leaves type at 0 and playlistYtId null. An object built here is therefore a video playlist
     * with no text id until those setters run.
     */
    public MyPlayListObject(int playlistId, String name, String image, int count) {
        this.playlistId = playlistId;
        this.name = name;
        this.image = image;
        this.count = count;
    }

    /**
     * Reads six values in writeToParcel's order: playlistId, name, image, count, type,
     * playlistYtId. A field added to one side must go in at the same position on the other.
     */
    protected MyPlayListObject(Parcel in) {
        playlistId = in.readInt();
        name = in.readString();
        image = in.readString();
        count = in.readInt();
        type = in.readInt();
        playlistYtId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(playlistId);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeInt(count);
        dest.writeInt(type);
        dest.writeString(playlistYtId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyPlayListObject> CREATOR = new Creator<MyPlayListObject>() {
        @Override
        public MyPlayListObject createFromParcel(Parcel in) {
            return new MyPlayListObject(in);
        }

        @Override
        public MyPlayListObject[] newArray(int size) {
            return new MyPlayListObject[size];
        }
    };

    /**
     * getId and getPlaylistId return the same int; for example, after setId(7) both read 7.
     */
    public int getId() { return playlistId; }
    public void setId(int id) { this.playlistId = id; }
    public int getPlaylistId() { return playlistId; }
    public void setPlaylistId(int playlistId) { this.playlistId = playlistId; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getVideoCount() { return count; }
    public void setVideoCount(int videoCount) { this.count = videoCount; }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public String getPlaylistYtId() { return playlistYtId; }
    public void setPlaylistYtId(String playlistYtId) { this.playlistYtId = playlistYtId; }
}
