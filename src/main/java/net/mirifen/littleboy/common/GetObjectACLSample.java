package net.mirifen.littleboy.common;

import android.app.Activity;
import android.util.Log;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.GetObjectACLRequest;
import com.tencent.cos.xml.model.object.GetObjectACLResult;

/**
 * Reads the ACL of the configured upload path in the object test bucket, either blocking or
 * through a callback.
 */
public class GetObjectACLSample {

    GetObjectACLRequest  getObjectACLRequest;
    QServiceCfg qServiceCfg;

    public GetObjectACLSample(QServiceCfg qServiceCfg) {
        this.qServiceCfg = qServiceCfg;
    }

    /**
     * Blocks until the service answers; only one of the three result fields is set.
     */
    public ResultHelper start() {
        ResultHelper resultHelper = new ResultHelper();

        String bucket = qServiceCfg.getBucketForObjectAPITest();
        String srcPath = qServiceCfg.getUploadCosPath();

        // The request is kept in a field that is replaced on every call, so overlapping calls
        // share it.
        getObjectACLRequest = new GetObjectACLRequest(bucket, srcPath);

        // The request signature is valid for 600 seconds.
        getObjectACLRequest.setSign(600, null, null);

        try {
            GetObjectACLResult getObjectACLResult = qServiceCfg.cosXmlService.getObjectACL(getObjectACLRequest);
            Log.w("XIAO", "success");
            resultHelper.cosXmlResult = getObjectACLResult;
        } catch (CosXmlClientException clientException) {
            Log.w("XIAO", "QCloudException =" + clientException.getMessage());
            resultHelper.qCloudException = clientException;
        } catch (CosXmlServiceException serviceException) {
            Log.w("XIAO", "QCloudServiceException =" + serviceException.toString());
            resultHelper.qCloudServiceException = serviceException;
        }
        return resultHelper;
    }

    public void startAsync(Activity activity) {

        String bucket = qServiceCfg.getBucketForObjectAPITest();
        String srcPath = qServiceCfg.getUploadCosPath();

        getObjectACLRequest = new GetObjectACLRequest(bucket, srcPath);

        getObjectACLRequest.setSign(600, null, null);

        // Results are only logged; nothing is passed back to the caller.
        qServiceCfg.cosXmlService.getObjectACLAsync(getObjectACLRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                // The logged text is the whole printed result.
                String printedResult = result.printResult();
                Log.w("XIAO", "success = " + printedResult);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                StringBuilder stringBuilder = new StringBuilder();
                // A null client exception is taken to mean the service exception is set.
                if (exception != null) stringBuilder.append(exception.getMessage());
                else {
                    stringBuilder.append(serviceException.toString());
                }
                Log.w("XIAO", "failed = " + stringBuilder.toString());
            }
        });
    }
}
