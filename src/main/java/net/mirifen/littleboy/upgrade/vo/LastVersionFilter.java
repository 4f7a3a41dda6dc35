/*
 * Holds four version strings and carries them across a Parcel. Two are for Android and two for
 * iOS, and each pair is split into a device version and an app version. writeToParcel and
 * CREATOR.createFromParcel work as a pair: both walk the fields in one fixed order (android
 * device, android app, ios device, ios app), so a change to one must be made to the other. The
 * getters and setters only read and write the fields and check nothing, so any field may be null.
 */
package net.mirifen.littleboy.upgrade.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class LastVersionFilter implements Parcelable {
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This write order is the wire format: createFromParcel reads the strings back by position,
    // not by name.
    dest.writeString(android_device_version);
    dest.writeString(android_app_version);
    dest.writeString(ios_device_version);
    dest.writeString(ios_app_version);
  }

  private String android_device_version;

  private String android_app_version;

  private String ios_device_version;

  private String ios_app_version;

  public void setAndroid_device_version(String android_device_version) {
    this.android_device_version = android_device_version;
  }

  public String getAndroid_device_version() {
    return android_device_version;
  }

  public void setAndroid_app_version(String android_app_version) {
    this.android_app_version = android_app_version;
  }

  public String getAndroid_app_version() {
    return android_app_version;
  }

  public void setIos_app_version(String ios_app_version) {
    this.ios_app_version = ios_app_version;
  }

  public String getIos_app_version() {
    return ios_app_version;
  }

  public void setIos_device_version(String ios_device_version) {
    this.ios_device_version = ios_device_version;
  }

  public String getIos_device_version() {
    return ios_device_version;
  }

  public static final Creator<LastVersionFilter> CREATOR
      = new Creator<LastVersionFilter>() {
    @Override
    public LastVersionFilter createFromParcel(Parcel source) {
      // The no-argument constructor leaves all four fields null. Each is then filled straight from
      // the Parcel in the order they were written.
      LastVersionFilter p = new LastVersionFilter();
      p.android_device_version = source.readString();
      p.android_app_version = source.readString();
      p.ios_device_version = source.readString();
      p.ios_app_version = source.readString();
      return p;
    }

    @Override
    public LastVersionFilter[] newArray(int size) {
      return new LastVersionFilter[size];
    }
  };
}
