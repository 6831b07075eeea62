package com.veltatro.setting.data;

import android.os.Parcel;
import android.os.Parcelable;

/** The lock screen settings as they travel between LockService and MainService (Bundle key "lock_settings"). */
public class LockSettingPreferences implements Parcelable {
    public int lockMode;
    public boolean stealthMode;
    public boolean randomKeyboard;
    public boolean tactileFeedback;

    public LockSettingPreferences() {
    }

    /**
     * Reads must follow the order of writeToParcel exactly. A new field goes in the same place in
     * both.
     */
    protected LockSettingPreferences(Parcel in) {
        lockMode = in.readInt();
        stealthMode = in.readInt() != 0;
        randomKeyboard = in.readInt() != 0;
        tactileFeedback = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lockMode);
        // Booleans travel as ints, 1 for true; any non-zero value reads back as true.
        dest.writeInt(stealthMode ? 1 : 0);
        dest.writeInt(randomKeyboard ? 1 : 0);
        dest.writeInt(tactileFeedback ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LockSettingPreferences> CREATOR = new Creator<LockSettingPreferences>() {
        @Override
        public LockSettingPreferences createFromParcel(Parcel in) {
            return new LockSettingPreferences(in);
        }

        @Override
        public LockSettingPreferences[] newArray(int size) {
            return new LockSettingPreferences[size];
        }
    };
}
