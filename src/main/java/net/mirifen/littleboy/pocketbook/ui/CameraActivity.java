package net.mirifen.littleboy.pocketbook.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.base.ui.BaseActivity;
import net.mirifen.littleboy.base.utils.FileUtils;
import net.mirifen.littleboy.pocketbook.mgr.FileMgr;

/**
 * Launches the system camera to take a picture.
 */
public class CameraActivity extends BaseActivity {

    private String pic;

    //请求标识
    private int requestCode = 16;
    private int resultCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        if(bundle!= null){
            // Bundle.getInt gives 0 when the key is absent. Inside onActivityResult the parameter
            // of the same name shadows this field.
            resultCode = bundle.getInt("resultCode");
        }
        // A millisecond timestamp keeps each capture's file name distinct.
        String fileName  = System.currentTimeMillis()+".jpg";
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // pic keeps the full path. The directory is created before the camera is asked to write
        // there.
        String createDirStr = FileUtils.getSDPath() + "littleboy/image/orig/";
        pic = createDirStr + fileName;
        //if directory is not exist, Then create it
        FileUtils.mkdirs(createDirStr);
        File out = new File(createDirStr,fileName);
        Uri uri = Uri.fromFile(out);
        //设置系统相机拍摄照片完成后图片文件的存放地址
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The same requestCode must be matched in onActivityResult.
        startActivityForResult(cameraIntent, requestCode);

        LittleBoyConfig.BASE.ATTACHMENT_TAG = "SelectDialog";
    }

    /**
     * 调用相机拍摄完成的回调
     * @param requestCode 该requestCode是启动activity指定的
     * @param resultCode 该resultCode是activity指定并返回的
     * @param data 该data类型是Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the photo is recorded and the caller gets the resultCode it passed in; any
        // other result, including a cancelled capture, only finishes the activity.
        if( requestCode == this.requestCode && resultCode == RESULT_OK){
            if(this.pic != null){
                String picPath = this.pic;
                // A new record is built from the path alone, with type 1 and host type 3333, and
                // saved with the same name used as both local and remote file name.
                net.mirifen.littleboy.pocketbook.vo.File pic = new net.mirifen.littleboy.pocketbook.vo.File();
                pic.setLocalFileUrl(picPath);
                pic.setType(1);
                pic.setHostType(3333);
                String fileName = FileUtils.getName(picPath);
                pic.setLocalFileName(fileName);
                pic.setRemoteFileName(fileName);
                FileMgr.saveFile(pic);
            }
            setResult(this.resultCode);
            finish();
        }else{
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
