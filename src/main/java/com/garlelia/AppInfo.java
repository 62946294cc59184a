/*
 * Carries five descriptive strings for an app (name, id, version, channel, province) and lets them
 * cross Android process or component boundaries as a Parcel. The Parcel constructor, writeToParcel
 * and CREATOR form one round trip: writeToParcel writes the fields in a fixed order,
 * CREATOR.createFromParcel calls the Parcel constructor, and that constructor reads them back in
 * the same order. The setters and getters give plain mutable access, and toString prints all five
 * fields for logging.
 */
package com.garlelia;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable {
    /**
     * Each constant's value is the snake_case form of one field name; nothing in this class reads
     * them.
     */
    public static final String APP_NAME = "app_name";
    public static final String APP_ID = "app_id";
    public static final String APP_VERSION = "app_version";
    public static final String APP_CHANNEL = "app_channel";
    public static final String APP_PROVINCE = "app_province";

    private String appName;
    private String appId;
    private String appVersion;
    private String appChannel;
    private String appProvince;

    public AppInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering one side without the other puts
     * each value into the wrong field.
     */
    public AppInfo(Parcel in) {
        appName = in.readString();
        appId = in.readString();
        appVersion = in.readString();
        appChannel = in.readString();
        appProvince = in.readString();
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppProvince(String appProvince) {
        this.appProvince = appProvince;
    }

    public String getAppProvince() {
        return appProvince;
    }

    @Override
    public int describeContents() {
        // Zero means no field holds a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(appName);
        out.writeString(appId);
        out.writeString(appVersion);
        out.writeString(appChannel);
        out.writeString(appProvince);
    }

    /**
     * The platform finds this field by the exact name CREATOR to rebuild instances; newArray
     * supplies a typed array of the requested size.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR =
            new Parcelable.Creator<AppInfo>() {
                @Override
                public AppInfo createFromParcel(Parcel in) {
                    return new AppInfo(in);
                }

                @Override
                public AppInfo[] newArray(int size) {
                    return new AppInfo[size];
                }
            };

    @Override
    public String toString() {
        // Unset fields print as "null", so setting only the name gives "[Name: X, AppId: null,
        // Version: null, Channel: null, Province: null]".
        StringBuilder result = new StringBuilder();
        result.append("[Name: " + appName)
              .append(", AppId: " + appId)
              .append(", Version: " + appVersion)
              .append(", Channel: " + appChannel)
              .append(", Province: " + appProvince)
              .append("]")
              ;
        return result.toString();
    }
}
