/*
 * Carries a podcast's id, title and image through a Parcel between screens; writeToParcel and the
 * Parcel constructor use one fixed order for the three fields.
 */
package com.pritanex.tubefree.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Travels in the intent that opens its detail screen: id, title and image.
 */
public class Podcast implements Parcelable {

    private int id;
    private String title;
    private String image;

    public Podcast() {
    }

    /**
     * Reads in writeToParcel's order: int id, then title, then image. Reordering either side alone
     * would shift every later read.
     */
    protected Podcast(Parcel in) {
        id = in.readInt();
        title = in.readString();
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework uses this to rebuild one Podcast from a Parcel, or to allocate an array of the
     * given size for a parceled list.
     */
    public static final Creator<Podcast> CREATOR = new Creator<Podcast>() {
        @Override
        public Podcast createFromParcel(Parcel in) {
            return new Podcast(in);
        }

        @Override
        public Podcast[] newArray(int size) {
            return new Podcast[size];
        }
    };

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
