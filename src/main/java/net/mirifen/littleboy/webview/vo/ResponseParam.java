/*
 * Holds the four string parts of a server reply and carries them across a Parcel: a result code, a
 * message, the result data and the request data. writeToParcel and the private Parcel constructor,
 * which is reached through CREATOR, walk the fields in the same order. A change to one must
 * therefore be made to the other.
 */
package net.mirifen.littleboy.webview.vo;

import android.os.Parcel;
import android.os.Parcelable;

import net.mirifen.littleboy.base.vo.BaseVO;

public class ResponseParam extends BaseVO {

    private String ResCode;
    private String ResMsg;
    private String ResData;
    private String ReqData;

    /**
     * The public no-argument constructor leaves every field null until its setter runs.
     */
    public ResponseParam() { }


    /**
     * Parcelable要求的CREATOR,用于从Parcel反序列化
     */
    public static final Parcelable.Creator<ResponseParam> CREATOR = new Creator<ResponseParam>() {
        @Override
        public ResponseParam createFromParcel(Parcel source) {
            return new ResponseParam(source);
        }

        @Override
        public ResponseParam[] newArray(int size) {
            return new ResponseParam[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order ResCode, ResMsg, ResData, ReqData is the wire format that the private
        // constructor reads back.
        dest.writeString(ResCode);
        dest.writeString(ResMsg);
        dest.writeString(ResData);
        dest.writeString(ReqData);
    }

    /**
     * This constructor is private, so only CREATOR builds an instance from a Parcel. Each
     * readString consumes the next string in the order it was written.
     */
    private ResponseParam(Parcel in) {
        ResCode = in.readString();
        ResMsg = in.readString();
        ResData = in.readString();
        ReqData = in.readString();
    }

    public void setResCode(String ResCode) {
        this.ResCode = ResCode;
    }

    public void setResMsg(String ResMsg) {
        this.ResMsg = ResMsg;
    }

    public void setResData(String ResData) {
        this.ResData = ResData;
    }

    public void setReqData(String ReqData) {
        this.ReqData = ReqData;
    }

    public String getResCode() {
        return ResCode;
    }

    public String getResMsg() {
        return ResMsg;
    }

    public String getResData() {
        return ResData;
    }

    public String getReqData() {
        return ReqData;
    }

}
