/*
 * Holds one wallpaper's image address, filled by Gson from the "source" key and passed between
 * screens as a Parcelable.
 */
package cn.m15.demo.wpalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 壁纸
 */
public class Wallpaper implements Parcelable {

    // 图片地址，不含宽度后缀
    @SerializedName("source")
    public String mSource;

    /**
     * Reads in the order writeToParcel writes; both must change together.
     */
    protected Wallpaper(Parcel in) {
        mSource = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSource);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {
        @Override
        public Wallpaper createFromParcel(Parcel in) {
            return new Wallpaper(in);
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };
}
