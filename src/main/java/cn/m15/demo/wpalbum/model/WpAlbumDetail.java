/*
 * One album with its wallpaper list, built by Gson from JSON together with the nested Wallpaper
 * objects, and Parcelable so it can travel between screens. The test checks that the list keeps
 * its size and order through a parcel round trip.
 */
package cn.m15.demo.wpalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 壁纸专辑详情
 */
public class WpAlbumDetail implements Parcelable {

    @SerializedName("id")
    public int mId;
    @SerializedName("package_name")
    public String mPackageName;
    // 描述，可以为空
    @SerializedName("detail")
    public String mDetail;
    // 封面地址，不含宽度后缀
    @SerializedName("cover")
    public String mCover;
    @SerializedName("wallpapers")
    public ArrayList<Wallpaper> mWallpapers;

    /**
     * Order must match writeToParcel: the int first, then three strings, then the typed list,
     * which Wallpaper.CREATOR rebuilds element by element.
     */
    protected WpAlbumDetail(Parcel in) {
        mId = in.readInt();
        mPackageName = in.readString();
        mDetail = in.readString();
        mCover = in.readString();
        mWallpapers = in.createTypedArrayList(Wallpaper.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mPackageName);
        dest.writeString(mDetail);
        dest.writeString(mCover);
        // A null list is written as such, and createTypedArrayList then returns null, so a missing
        // list stays null after unparcelling.
        dest.writeTypedList(mWallpapers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WpAlbumDetail> CREATOR = new Creator<WpAlbumDetail>() {
        @Override
        public WpAlbumDetail createFromParcel(Parcel in) {
            return new WpAlbumDetail(in);
        }

        @Override
        public WpAlbumDetail[] newArray(int size) {
            return new WpAlbumDetail[size];
        }
    };
}
