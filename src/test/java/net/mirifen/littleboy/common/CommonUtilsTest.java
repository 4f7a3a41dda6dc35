/*
 * Checks that Identifier makes a random id once and keeps it in the default shared preferences.
 * Also checks where FileUtilcll.saveFile puts images and bytes, and which path it answers.
 */
package net.mirifen.littleboy.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Identifier and FileUtilcll. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void identifierIsMadeOnceIn20BitsThenReused() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        int made = Identifier.getIdentifier(app);
        assertTrue(made >= 0 && made <= 0xFFFFF);
        // The new id is stored under the key "identity".
        assertEquals(made, prefs.getInt("identity", -1));

        prefs.edit().putInt("identity", 42).commit();
        // Once a value is stored it is returned as it is, and no new id is drawn.
        assertEquals(42, Identifier.getIdentifier(app));
    }

    @Test
    public void saveFileUsesTheDatedFolderNamesNullAndReportsFailureEmpty() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        String saved = FileUtilcll.saveFile(app, "a.jpg", bitmap);
        String folder = Environment.getExternalStorageDirectory() + "/LittleBoy/";
        // A bitmap is saved under LittleBoy/ on external storage, in a folder named with 14
        // digits, keeping the given file name.
        assertTrue(saved, saved.startsWith(folder) && saved.substring(folder.length()).matches("\\d{14}/a\\.jpg"));
        // The written bytes are the same as bitmapToBytes gives for the bitmap.
        assertArrayEquals(FileUtilcll.bitmapToBytes(bitmap), Files.readAllBytes(new File(saved).toPath()));

        String dir = tmp.getRoot() + "/photos";
        // A null name is joined into the path as the text "null".
        assertEquals(dir + "/null", FileUtilcll.saveFile(app, dir, null, new byte[]{7}));

        File plainFile = tmp.newFile("plain");
        // A folder cannot be made under a plain file, and the failure is reported as an empty
        // string.
        assertEquals("", FileUtilcll.saveFile(app, plainFile + "/sub", "b.jpg", new byte[]{7}));
    }
}
