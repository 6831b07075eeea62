/*
 * Holds one entry of the game boost app list (package name, display name, sort letters, a selected
 * flag, an open count and an id) and lets it travel through Intents or Bundles as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the six fields in the same order and with
 * the same types. A field added to one but not the other makes every later field read from the
 * wrong position.
 */
package com.lorvaria.wifi.gamesboost.data;

import android.os.Parcel;
import android.os.Parcelable;

public class GameBoostAppInfo implements Parcelable {
    private String packageName;
    private String appName;
    private String sortLetters;
    private boolean isSelect;
    private int openTimes;
    private int _id;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getOpenTime() {
        return openTimes;
    }

    public void setOpenTime(int openTime) {
        this.openTimes = openTime;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeString(this.appName);
        dest.writeString(this.sortLetters);
        // The flag is written as one byte, 1 for true and 0 for false. The reader below treats any
        // nonzero byte as true.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.openTimes);
        dest.writeInt(this._id);
    }

    public GameBoostAppInfo() {
    }

    protected GameBoostAppInfo(Parcel in) {
        this.packageName = in.readString();
        this.appName = in.readString();
        this.sortLetters = in.readString();
        this.isSelect = in.readByte() != 0;
        this.openTimes = in.readInt();
        this._id = in.readInt();
    }

    /**
     * Android finds this static field by its name CREATOR to rebuild instances. createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<GameBoostAppInfo> CREATOR = new Parcelable.Creator<GameBoostAppInfo>() {
        @Override
        public GameBoostAppInfo createFromParcel(Parcel source) {
            return new GameBoostAppInfo(source);
        }

        @Override
        public GameBoostAppInfo[] newArray(int size) {
            return new GameBoostAppInfo[size];
        }
    };
}
