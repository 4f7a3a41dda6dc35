/*
 * Checks CameraActivity's round trip through the system camera under Robolectric. The activity
 * starts an ACTION_IMAGE_CAPTURE intent whose EXTRA_OUTPUT points under littleboy/image/orig/ on
 * the SD path, and the test replays the camera's answer with receiveResult. RESULT_OK must add one
 * file row for that path and finish with the resultCode extra as the activity's result.
 * RESULT_CANCELED must finish without adding a row.
 */
package net.mirifen.littleboy.pocketbook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.List;

import net.mirifen.littleboy.base.db.DaoHelper;
import net.mirifen.littleboy.base.utils.FileUtils;
import net.mirifen.littleboy.pocketbook.vo.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * The system's media provider, which sdk 35 asks to scan the file:// EXTRA_OUTPUT of a
     * target-23 app; it answers the file's own address.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The other operations are not used here and answer null or 0.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void mediaProvider() {
        // Registering before each test lets every activity built during the test reach this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void recordsThePhotoOnResultOkAndHandsTheCallerItsResultCode() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("resultCode", 7);
        // setup() takes the activity through create, start and resume, and by then it has asked
        // for the camera.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, start).setup().get();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        String path = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The output file lies under the original-image folder on the SD path.
        assertTrue(path.startsWith(FileUtils.getSDPath() + "littleboy/image/orig/"));

        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The row is found by the local_file_url column, which holds the full path.
        List<File> rows = DaoHelper.getInstance().getFileDao().queryForEq("local_file_url", path);
        assertEquals(1, rows.size());
        File row = rows.get(0);
        String name = FileUtils.getName(path);
        assertEquals(1, row.getType());
        // Type 1 and host type 3333 are the values written for a camera photo.
        assertEquals(3333, row.getHostType());
        assertEquals(name, row.getLocalFileName());
        assertEquals(name, row.getRemoteFileName());
        assertTrue(activity.isFinishing());
        // The result code handed back is the 7 given in the start intent's resultCode extra.
        assertEquals(7, shadowOf(activity).getResultCode());
    }

    @Test
    public void closesWithoutRecordOnCancel() throws Exception {
        // Without a resultCode extra the activity still starts the camera.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        String path = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();

        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        // No row names the path that would have held the cancelled photo.
        assertEquals(0, DaoHelper.getInstance().getFileDao().queryForEq("local_file_url", path).size());
    }
}
