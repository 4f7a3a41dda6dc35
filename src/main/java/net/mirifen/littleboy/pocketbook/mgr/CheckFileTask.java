/*
 * Asks the server how much of a local file, identified by its MD5, it already holds, and writes
 * the answer into the same File object the task was built with. initAction gives the endpoint,
 * initParams builds the JSON body by hand with an empty TokenId, and parseResponse reads ResCode.
 * FileTransferImpl calls exec on it before each upload to learn where to resume.
 */
package net.mirifen.littleboy.pocketbook.mgr;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.base.http.HttpJsonSyncOverrideTask;
import net.mirifen.littleboy.base.utils.JsonUtils;
import net.mirifen.littleboy.pocketbook.vo.File;

import org.json.JSONObject;

/**
 * check remote file
 */
public class CheckFileTask extends HttpJsonSyncOverrideTask<File> {
    private final int RES_CODE_SUCCESS = 0;

    private File uploadFile;


    public CheckFileTask(File uploadFile){
        super();
        this.uploadFile = uploadFile;
    }

    @Override
    protected String initAction() {
        return LittleBoyConfig.BASE.HTTP_SERVER_URL+"EfficiencyNotes/GetRemoteFileSize";
    }

    @Override
    protected String initParams() {
        StringBuffer params = new StringBuffer();
        String tokenId="";
        params.append("{").append("\"TokenId\"").append(":").append("\"").append(tokenId).append("\"").append(",")
                .append("\"FileMd5\"").append(":").append("\"").append(this.uploadFile.getLocalFileMD5()).append("\"")
                .append("}");
        return params.toString();
    }

    @Override
    protected File parseResponse(JSONObject object) {
        File remoteFile = null;
        int resCode = JsonUtils.getIntFromJson(object,"ResCode");
        // Any non-zero ResCode returns null and leaves uploadFile unchanged, so the caller keeps
        // whatever remote size it had.
        if(resCode==RES_CODE_SUCCESS){
            String smallUrl = JsonUtils.getStringFromJson(object,"SmallUrl");
            String url = JsonUtils.getStringFromJson(object,"Url");
            long fileSize = JsonUtils.getLongFromJson(object,"FileSize");
            this.uploadFile.setThumbnail(smallUrl);
            this.uploadFile.setRemoteFileUrl(url);
            this.uploadFile.setRemoteFileSize(fileSize);
            // The returned object is the caller's own instance, already updated, not a copy.
            remoteFile = this.uploadFile;
        }
        return remoteFile;
    }
}
