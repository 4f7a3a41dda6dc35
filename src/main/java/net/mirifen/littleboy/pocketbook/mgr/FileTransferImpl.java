/*
 * Uploads one stored file record to the upload server, resuming from the byte count the server
 * reports it already holds. load must run before transfer: it keeps the TransferData and listener
 * and reads the File row named by the transfer id. transfer checks that the local file exists,
 * asks CheckFileTask for the remote size, and picks either the whole file or a cut part. It then
 * posts a multipart body with sizes, name and MD5 in the query string, and reports status and
 * progress through transferData to the listener.
 */
package net.mirifen.littleboy.pocketbook.mgr;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.net.URLEncoder;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.base.utils.FileUtils;
import net.mirifen.littleboy.base.utils.JsonUtils;
import net.mirifen.littleboy.pocketbook.vo.File;
import net.mirifen.littleboy.transfer.mgr.ITransfer;
import net.mirifen.littleboy.transfer.mgr.TransferListener;
import net.mirifen.littleboy.transfer.vo.TransferData;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * file transfer implement
 */
public class FileTransferImpl implements ITransfer {
    private String uploadUrl=LittleBoyConfig.BASE.HTTP_UPLOAD_URL;
    private SharedPreferences sharedPreferences;

    private File uploadFile;

    private long remoteSize;
    private long totalSize;

    private TransferData transferData;
    private TransferListener transferListener;

    @Override
    public void load(TransferData transferData, TransferListener transferListener) {
        // A null transferData leaves every field unset.
        if( transferData!=null){
            this.transferData = transferData;
            this.transferListener = transferListener;
            // A missing row gives a null uploadFile, which transfer turns into an error status.
            this.uploadFile = FileMgr.getFileById(transferData.getTransferId());
        }
    }


    @Override
    public void transfer() {
        // START is published before any check, so the listener sees it even when the file turns
        // out to be missing.
        transferData.setStatus(LittleBoyConfig.FILEMANAGE.TRANSFER_STATUS_START);
        transferListener.publishProgress(transferData);
        if (uploadFile != null && FileUtils.exists(uploadFile.getLocalFileUrl())) {
            HttpClient httpClient = getHttpClient();
            try {
                FileMultiPartEntity multipartContent = new FileMultiPartEntity(new FileMultiPartEntity.ProgressListener() {

                    // These two fields throttle progress callbacks for this one upload.
                    private int period=1;
                    private int progressTmp=0;
                    @Override
                    public void transferred(long num) {
                        // num counts bytes sent in this request only; adding remoteSize gives the
                        // position in the whole file, e.g. remote 400, num 100 of total 1000 gives
                        // 500 bytes, 50%.
                        long uploadedBytes = num + remoteSize;
                        int progress = (int) ((float) uploadedBytes / totalSize * 100);
                        // progressTmp rises by only 1 per publish, so a jump publishes on each
                        // later callback until it catches up: with progressTmp 0, progress 2
                        // publishes and sets 1; progress 2 again does not (2-1 is not above 1);
                        // progress 3 publishes and sets 2.
                        if(progress - period > progressTmp){
                            progressTmp +=period;
                            uploadFile.setUploadedPercent(progress);
                            uploadFile.setStatus(LittleBoyConfig.FILEMANAGE.TRANSFER_STATUS_PROCESSING);
                            transferData.setProgress(progress);
                            transferData.setStatus(LittleBoyConfig.FILEMANAGE.TRANSFER_STATUS_PROCESSING);
                            transferListener.publishProgress(transferData);
                        }
                    }
                });
                // These fields are set after the listener is built but before the post runs, so
                // the listener reads the final values when bytes start to flow.
                this.totalSize = uploadFile.getLocalFileSize();
                this.remoteSize=uploadFile.getRemoteFileSize();
                //上传文件名称
                String uploadFileName = uploadFile.getLocalFileName();
                //MD5校验
                String md5Str = uploadFile.getLocalFileMD5();
                // On ResCode 0 CheckFileTask has already written these values onto uploadFile; on
                // null the stored remote size is kept.
                File tmpRemoteFile = new CheckFileTask(uploadFile).exec();
                if(tmpRemoteFile!=null) {
                    uploadFile.setThumbnail(tmpRemoteFile.getThumbnail());
                    uploadFile.setRemoteFileUrl(tmpRemoteFile.getRemoteFileUrl());
                    uploadFile.setRemoteFileSize(tmpRemoteFile.getRemoteFileSize());
                }
                this.remoteSize = uploadFile.getRemoteFileSize();
                // A negative remote size stops the upload with an error status that is published
                // but not saved to the row.
                if(remoteSize<0){
                    uploadFile = FileMgr.getFileById(uploadFile.getId());
                    uploadFile.setStatus(LittleBoyConfig.FILEMANAGE.TRANSFER_STATUS_ERROR);
                    transferData.setStatus(LittleBoyConfig.FILEMANAGE.TRANSFER_STATUS_ERROR);
                    transferListener.publishProgress(transferData);
                    return;
                }
                // A remote size larger than or equal to the local size means the whole file is
                // sent again, e.g. 1000 of 1000 becomes 0.
                if(this.remoteSize > totalSize ) this.remoteSize=0;
                if(this.remoteSize==totalSize) this.remoteSize=0;

                String tmpCutFile = null;
                if(this.remoteSize >0 ){
                    // The part is built by FileUtils.cutFile from the local path and the offset;
                    // its path is kept so the finally block can delete it.
                    tmpCutFile = FileUtils.cutFile(uploadFile.getLocalFileUrl(),this.remoteSize);
                    multipartContent.addPart("uploadFile",new FileBody(new java.io.File(tmpCutFile)));
                }else{
                    this.remoteSize = 0;
                    multipartContent.addPart("uploadFile",new FileBody(new java.io.File(uploadFile.getLocalFileUrl())));
                }
                String userName =  "";
                StringBuffer uploadUrlSb = new StringBuffer();
                // Only the file name is URL-encoded as UTF-8; the other query values are appended
                // as they are.
                String encodeUploadFileName = URLEncoder.encode(uploadFileName,"UTF-8");
                uploadUrlSb.append(this.uploadUrl).append("?remoteSize=").append(this.remoteSize)
                        .append("&totalSize=").append(this.totalSize)
                        .append("&uploadFileName=").append(encodeUploadFileName)
                        .append("&md5=").append(md5Str)
                        .append("&userId=").append(userName)
                        .append("&fileType=").append(uploadFile.getType())
                        .append("&hostType=").append(uploadFile.getHostType());

                HttpPost httpPost = new HttpPost(uploadUrlSb.toString());
                try {
                    httpPost.setEntity(multipartContent);
                    // A body that is not JSON throws here and ends on the error path below.
                    String serverResponse = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
                    JSONObject jsonObject = new JSONObject(serverResponse);
                    int resCode = JsonUtils.getIntFromJson(jsonObject,"ResCode");
                    String smallUrl = JsonUtils.getStringFromJson(jsonObject,"SmallUrl");
                    String url = JsonUtils.getStringFromJson(jsonObject,"Url");
                    // The row is read again so that the stored record, not the in-memory copy,
                    // gets the new URLs and status.
                    uploadFile = FileMgr.getFileById(uploadFile.getId());
                    uploadFile.setThumbnail(smallUrl);
                    uploadFile.setRemoteFileUrl(url);
                    // Any other ResCode leaves the try and reaches the error path, which reloads
                    // the row, so the URLs set above are not saved.
                    if(resCode==0){
                        uploadFile.setStatus(LittleBoyConfig.FILEMANAGE.TRANSFER_STATUS_SUCCESS);
                        FileMgr.saveFile(uploadFile);
                        transferData.setStatus(LittleBoyConfig.FILEMANAGE.TRANSFER_STATUS_SUCCESS);
                        transferListener.publishProgress(transferData);
                        return;
                    }
                }finally{
                    //删除缓存文件
                    if(!TextUtils.isEmpty(tmpCutFile)){
                        // The finally block also runs on the success return, so the cut file is
                        // always removed once the post ends.
                        FileUtils.delete(tmpCutFile);
                    }
                    // The client is shut down here because it is not reused after this call.
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after a non-zero ResCode or any exception; unlike the negative-size case,
            // this error status is saved to the row.
            uploadFile = FileMgr.getFileById(uploadFile.getId());
            uploadFile.setStatus(LittleBoyConfig.FILEMANAGE.TRANSFER_STATUS_ERROR);
            FileMgr.saveFile(uploadFile);
            transferData.setStatus(LittleBoyConfig.FILEMANAGE.TRANSFER_STATUS_ERROR);
            transferListener.publishProgress(transferData);
        }else{
            // If the row or the local file is missing, status 5 is published and nothing is sent.
            transferData.setStatus(LittleBoyConfig.FILEMANAGE.TRANSFER_STATUS_ERROR);
            transferListener.publishProgress(transferData);
        }

    }

    private HttpClient getHttpClient(){
        // 600000 ms is ten minutes, used for the pool wait, read and connect timeouts alike.
        int timeout = 600000; //超时时间
        //创建httpParams以用来设置http客户端 的参数
        HttpParams httpParams = new BasicHttpParams();
        //设置从connManager获取Connection 超时
        ConnManagerParams.setTimeout(httpParams, timeout);
        //设置读取数据超时
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        //设置连接超时
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        //设置每个路由及总的最大连接数
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(10));
        ConnManagerParams.setMaxTotalConnections(httpParams, 10);
        //关闭Nagle算法，小数据包立即发送
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        //缓存字节
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        //创建一个httpClient实例
        // A new client is built on every transfer call.
        return new DefaultHttpClient(httpParams);
    }

}
