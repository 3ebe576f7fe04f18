/*
 * Carries an artist's id, name and image through a Parcel so the object can travel between
 * screens; writeToParcel and the Parcel constructor handle the three fields in one fixed order.
 */
package com.pritanex.tubefree.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Travels in the intent that opens its detail screen: id, name and image.
 */
public class ArtistObject implements Parcelable {

    private int id;
    private String name;
    private String image;

    public ArtistObject() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: int id, then name, then
     * image. Reordering either side would shift every later read.
     */
    protected ArtistObject(Parcel in) {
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
     * The framework uses this to rebuild one object from a Parcel, or to allocate an empty array
     * of the given size for a parceled list.
     */
    public static final Creator<ArtistObject> CREATOR = new Creator<ArtistObject>() {
        @Override
        public ArtistObject createFromParcel(Parcel in) {
            return new ArtistObject(in);
        }

        @Override
        public ArtistObject[] newArray(int size) {
            return new ArtistObject[size];
        }
    };

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
