/*
 * Carries one finding in public fields and moves it between components as a Parcelable.
 * writeToParcel and the Parcel constructor handle four strings, then two string arrays, in the
 * same order. A new field must go at the same place in both.
 */
package com.dravabex.security.scan.result.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One virus found on the device: the app (or file) it is in and what the scan says of it.
 */
public class VirusBean implements Parcelable {
    public String packageName;
    public String appName;
    public String virusName;
    public String path;
    public String[] categories;
    public String[] permissions;

    public VirusBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Null strings and null arrays come back as
     * null, because Parcel records them as null.
     */
    protected VirusBean(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        virusName = in.readString();
        path = in.readString();
        categories = in.createStringArray();
        permissions = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeString(virusName);
        dest.writeString(path);
        dest.writeStringArray(categories);
        dest.writeStringArray(permissions);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<VirusBean> CREATOR = new Creator<VirusBean>() {
        @Override
        public VirusBean createFromParcel(Parcel in) {
            return new VirusBean(in);
        }

        @Override
        public VirusBean[] newArray(int size) {
            return new VirusBean[size];
        }
    };
}
