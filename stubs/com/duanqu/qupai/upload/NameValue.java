// Stand-in for the Qupai SDK's upload header/parameter pair (the SDK needs native code and its servers).
package com.duanqu.qupai.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An immutable name-value pair that parcels as two strings, name first, read back in that order.
 */
public class NameValue implements Parcelable {
    private final String name;
    private final String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<NameValue> CREATOR = new Parcelable.Creator<NameValue>() {
        @Override
        public NameValue createFromParcel(Parcel in) {
            return new NameValue(in.readString(), in.readString());
        }

        @Override
        public NameValue[] newArray(int size) {
            return new NameValue[size];
        }
    };
}
