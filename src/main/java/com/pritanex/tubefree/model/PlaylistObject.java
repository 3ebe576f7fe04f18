/*
 * Carries a playlist's id, name and image through a Parcel between screens; writeToParcel and the
 * Parcel constructor keep the three fields in the same order.
 */
package com.pritanex.tubefree.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Travels in the intent that opens its detail screen: id, name and image.
 */
public class PlaylistObject implements Parcelable {

    private int id;
    private String name;
    private String image;

    public PlaylistObject() {
    }

    /**
     * Mirrors writeToParcel exactly: int id, then name, then image. A change in order on one side
     * alone would misread every later field.
     */
    protected PlaylistObject(Parcel in) {
        id = in.readInt();
        name = in.readString();
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework uses this to rebuild one object from a Parcel, or to allocate an array of the
     * given size for a parceled list.
     */
    public static final Creator<PlaylistObject> CREATOR = new Creator<PlaylistObject>() {
        @Override
        public PlaylistObject createFromParcel(Parcel in) {
            return new PlaylistObject(in);
        }

        @Override
        public PlaylistObject[] newArray(int size) {
            return new PlaylistObject[size];
        }
    };

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
