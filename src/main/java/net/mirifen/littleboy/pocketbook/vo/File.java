/*
 * A File row (ORMLite table "file") pairs a local file with the name, URL, size and MD5 the server
 * assigned to it, plus upload progress, status and the host item it belongs to. The same fields
 * also go into an Android Parcel, so the object can be passed between components. writeToParcel
 * and CREATOR.createFromParcel must handle the fields in the same order and with the same types.
 * The local MD5 is computed lazily from localFileUrl and cached in memory only. The local size is
 * read from disk on every call.
 */
package net.mirifen.littleboy.pocketbook.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.mirifen.littleboy.base.utils.FileUtils;
import net.mirifen.littleboy.base.utils.MD5Utils;
import net.mirifen.littleboy.base.vo.BaseVO;

/**
 * 文件对象，用于本地文件上传到远程服务器时所使用的对象
 * 此对象的含义是本地文件及远程服务器文件的共同对象属性，即包含了本地文件的属性，也包含了反馈到远程服务器后的分配的对应属性
 */
@DatabaseTable(tableName = "file")
public class File extends BaseVO {
	/**
	 * generatedId lets ORMLite assign the key on insert, so a File built in memory keeps id 0
	 * until it is stored.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	private int	id;

	@DatabaseField(columnName = "type")
	private int	type;					// 文件类型

	@DatabaseField(columnName = "thumbnail")
	private String thumbnail;				// 获取的缩略图只存地址url

	@DatabaseField(columnName = "local_file_name")
	private String	localFileName;		// 本地文件名称

	@DatabaseField(columnName = "local_file_url")
	private String	localFileUrl;		// 本地文件路径

	@DatabaseField(columnName = "remote_file_name")
	private String	remoteFileName;		// 远程文件名称

	@DatabaseField(columnName = "remote_file_url")
	private String	remoteFileUrl;		// 远程资源目录

	@DatabaseField(columnName = "remote_file_size")
	private long	remoteFileSize;		// 远端文件大小

	@DatabaseField(columnName = "remote_file_md5")
	private String remoteFileMd5;		// 远端Md5码

	/**
	 * Expected to hold 0 to 100, but no setter enforces that range.
	 */
	@DatabaseField(columnName = "uploaded_percent")
	private int		uploadedPercent;	// 当前上传百分比

	@DatabaseField(columnName = "last_update_time")
	private long	lastUpdateTime;		// 上一条更新状态时间

	@DatabaseField(columnName = "status")
	private int		status;				// 上传状态

	/**
	 * Together with hostType, this identifies the item that owns the file; neither value is
	 * checked against anything here.
	 */
	@DatabaseField(columnName = "host_id")
	private int	hostId;				// 对应目录／章节下的宿主ID，如上一级目录／章节的id

	@DatabaseField(columnName = "host_type")
	private int	hostType;			// 宿主类型

	@DatabaseField(columnName = "icon_res_id")
	private int	iconResid;			// 图标资源id


	@DatabaseField(columnName = "desc")
	private String desc;			//备注


	/**
	 * Reads the 16 values in exactly the order writeToParcel writes them (int, int, five strings
	 * with a long after the fifth, and so on). Adding, removing or reordering a field on one side
	 * only shifts every later value into the wrong setter.
	 */
	public static final Parcelable.Creator<File> CREATOR = new Parcelable.Creator<File>() {
		public File createFromParcel(Parcel in) {
			File handwrittingFile = new File();
			handwrittingFile.setId(in.readInt());
			handwrittingFile.setType(in.readInt());
			handwrittingFile.setThumbnail(in.readString());
			handwrittingFile.setLocalFileName(in.readString());
			handwrittingFile.setLocalFileUrl(in.readString());
			handwrittingFile.setRemoteFileName(in.readString());
			handwrittingFile.setRemoteFileUrl(in.readString());
			handwrittingFile.setRemoteFileSize(in.readLong());
			handwrittingFile.setRemoteFileMd5(in.readString());
			handwrittingFile.setUploadedPercent(in.readInt());
			handwrittingFile.setLastUpdateTime(in.readLong());
			handwrittingFile.setStatus(in.readInt());
			handwrittingFile.setHostId(in.readInt());
			handwrittingFile.setHostType(in.readInt());
			handwrittingFile.setIconResid(in.readInt());
			handwrittingFile.setDesc(in.readString());
			return handwrittingFile;
		}

		// Used by the Parcel framework to build typed arrays; the slots start as null.
		public File[] newArray(int size) {
			return new File[size];
		}
	};

	/**
	 * Zero means the parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * localFileMD5 is not written, so a File rebuilt from a Parcel recomputes it on first use.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.getId());
		dest.writeInt(this.getType());
		dest.writeString(this.getThumbnail());
		dest.writeString(this.getLocalFileName());
		dest.writeString(this.getLocalFileUrl());
		dest.writeString(this.getRemoteFileName());
		dest.writeString(this.getRemoteFileUrl());
		dest.writeLong(this.getRemoteFileSize());
		dest.writeString(this.getRemoteFileMd5());
		dest.writeInt(this.getUploadedPercent());
		dest.writeLong(this.getLastUpdateTime());
		dest.writeInt(this.getStatus());
		dest.writeInt(this.getHostId());
		dest.writeInt(this.getHostType());
		dest.writeInt(this.getIconResid());
		dest.writeString(this.getDesc());
	}

    /**
     * 获取文件MD5码
     */
    public String getLocalFileMD5() {
        // Both null and "" count as missing, so an empty result from MD5Utils is never kept and
        // the hash is computed again on the next call.
        if (TextUtils.isEmpty(localFileMD5)) {
            localFileMD5 = MD5Utils.getFileMD5String(localFileUrl);
        }
        return localFileMD5;
    }


    /**
     * 获取文件长度
     */
    public long getLocalFileSize() {
        // Not cached, so the result follows the current file on disk rather than remoteFileSize.
        return FileUtils.getSize(localFileUrl);
    }

    private String localFileMD5;


    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}

	public String getLocalFileUrl() {
		return localFileUrl;
	}

	public void setLocalFileUrl(String localFileUrl) {
		this.localFileUrl = localFileUrl;
	}

	public String getRemoteFileName() {
		return remoteFileName;
	}

	public void setRemoteFileName(String remoteFileName) {
		this.remoteFileName = remoteFileName;
	}

	public String getRemoteFileUrl() {
		return remoteFileUrl;
	}

	public void setRemoteFileUrl(String remoteFileUrl) {
		this.remoteFileUrl = remoteFileUrl;
	}

	public long getRemoteFileSize() {
		return remoteFileSize;
	}

	public void setRemoteFileSize(long remoteFileSize) {
		this.remoteFileSize = remoteFileSize;
	}

	public int getUploadedPercent() {
		return uploadedPercent;
	}

	public void setUploadedPercent(int uploadedPercent) {
		this.uploadedPercent = uploadedPercent;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getHostId() {
		return hostId;
	}

	public void setHostId(int hostId) {
		this.hostId = hostId;
	}

	public int getHostType() {
		return hostType;
	}

	public void setHostType(int hostType) {
		this.hostType = hostType;
	}

	public int getIconResid() {
		return iconResid;
	}

	public void setIconResid(int iconResid) {
		this.iconResid = iconResid;
	}

	public String getRemoteFileMd5() {
		return remoteFileMd5;
	}

	public void setRemoteFileMd5(String remoteFileMd5) {
		this.remoteFileMd5 = remoteFileMd5;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
