/*
 * Lets a Comment, a time and five strings, travel inside a Bundle or Intent. writeToParcel and
 * CREATOR must write and read the fields in the same order, so a new field has to be added at the
 * same position in both.
 */
package com.elmevel.bloodglucosemeter.models;

import android.os.Parcel;
import android.os.Parcelable;

/** An expert's comment on a question. */
public class Comment implements Parcelable {
    public long time;
    public String name;
    public String content;
    public String tag;
    public String title;
    public String value;

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            Comment comment = new Comment();
            comment.time = in.readLong();
            comment.name = in.readString();
            comment.content = in.readString();
            comment.tag = in.readString();
            comment.title = in.readString();
            comment.value = in.readString();
            return comment;
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, because the object carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(time);
        out.writeString(name);
        out.writeString(content);
        out.writeString(tag);
        out.writeString(title);
        out.writeString(value);
    }
}
