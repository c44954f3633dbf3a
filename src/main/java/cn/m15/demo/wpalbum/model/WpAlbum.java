/*
 * One entry of the album list as Gson builds it from JSON. Every field is a string, including size
 * and count, which are display text. Parcelable lets an entry travel in an Intent or Bundle.
 */
package cn.m15.demo.wpalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 专辑列表中的一个专辑
 */
public class WpAlbum implements Parcelable {

    @SerializedName("package_name")
    public String mPackageName;
    @SerializedName("name")
    public String mName;
    // 大小的文字
    @SerializedName("size")
    public String mSize;
    // 壁纸数量的文字
    @SerializedName("count")
    public String mCount;
    // 图片地址，不含宽度后缀
    @SerializedName("source")
    public String mSource;

    /**
     * Reads the five strings in exactly the order writeToParcel writes them; reordering either
     * side shifts every field into the wrong one.
     */
    protected WpAlbum(Parcel in) {
        mPackageName = in.readString();
        mName = in.readString();
        mSize = in.readString();
        mCount = in.readString();
        mSource = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        dest.writeString(mName);
        dest.writeString(mSize);
        dest.writeString(mCount);
        dest.writeString(mSource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WpAlbum> CREATOR = new Creator<WpAlbum>() {
        @Override
        public WpAlbum createFromParcel(Parcel in) {
            return new WpAlbum(in);
        }

        @Override
        public WpAlbum[] newArray(int size) {
            return new WpAlbum[size];
        }
    };
}
