/*
 * Describes one upgrade entry and carries it across a Parcel. It holds an id, version text, a
 * source, a description, a file URL, a forced flag, an update time, a platform type and an
 * optional nested LastVersionFilter. writeToParcel writes these nine values in a fixed order and
 * CREATOR.createFromParcel reads them back in the same order, so adding, removing or reordering a
 * field must change both. The nested filter goes through its own Parcelable code, so its part of
 * the layout follows LastVersionFilter.
 */
package net.mirifen.littleboy.upgrade.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class UpGradeInfo implements Parcelable {

  private int id;

  private String version;

  private String verSource;

  private String versionDesc;

  private String fileUrl;

  /**
   * The forced flag is stored as an int rather than a boolean, and callers compare the number
   * themselves.
   */
  private int forcedUpdating;

  private String updateTime;

  private String platFormType;

  private LastVersionFilter lastVersionFilter;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeString(this.version);
    dest.writeString(this.verSource);
    dest.writeString(this.versionDesc);
    dest.writeString(this.fileUrl);
    dest.writeInt(this.forcedUpdating);
    dest.writeString(this.updateTime);
    dest.writeString(this.platFormType);
    // A null filter is written as a null marker and read back as null, so an entry without a
    // filter survives the round trip.
    dest.writeParcelable(lastVersionFilter, 0);

  }

  public static final Parcelable.Creator<UpGradeInfo> CREATOR
      = new Parcelable.Creator<UpGradeInfo>() {
    @Override
    public UpGradeInfo createFromParcel(Parcel source) {
      UpGradeInfo info = new UpGradeInfo();
      info.id = source.readInt();
      info.version = source.readString();
      info.verSource = source.readString();
      info.versionDesc = source.readString();
      info.fileUrl = source.readString();
      info.forcedUpdating = source.readInt();
      info.updateTime = source.readString();
      info.platFormType = source.readString();
      // The class loader lets the Parcel find LastVersionFilter and call its CREATOR. This read
      // must stay last, to match the position of the write.
      info.lastVersionFilter = source.readParcelable(LastVersionFilter.class.getClassLoader());
      return info;
    }

    @Override
    public UpGradeInfo[] newArray(int size) {
      return new UpGradeInfo[size];
    }
  };

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getVerSource() {
    return verSource;
  }

  public void setVerSource(String verSource) {
    this.verSource = verSource;
  }

  public String getVersionDesc() {
    return versionDesc;
  }

  public void setVersionDesc(String versionDesc) {
    this.versionDesc = versionDesc;
  }

  public String getFileUrl() {
    return fileUrl;
  }

  public void setFileUrl(String fileUrl) {
    this.fileUrl = fileUrl;
  }

  /**
   * Despite the is prefix, this returns the stored int unchanged, not a boolean.
   */
  public int isForcedUpdating() {
    return forcedUpdating;
  }

  public void setForcedUpdating(int forcedUpdating) {
    this.forcedUpdating = forcedUpdating;
  }

  public String getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(String updateTime) {
    this.updateTime = updateTime;
  }

  public String getPlatFormType() {
    return platFormType;
  }

  public void setPlatFormType(String platFormType) {
    this.platFormType = platFormType;
  }

  public void setLastVersionFilter(LastVersionFilter lastVersionFilter) {
    this.lastVersionFilter = lastVersionFilter;
  }

  public LastVersionFilter getLastVersionFilter() {
    return lastVersionFilter;
  }
}
