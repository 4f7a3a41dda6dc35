/*
 * Checks the edge rules of several small utilities. These are the results of FileUtils' write,
 * read, copy, create, mkdirs and delete; the fallback values of JsonUtils; WidgetController's
 * margins, worked out from a point and the view's size; and EquipmentUtill's check against the
 * device model that Robolectric reports.
 */
package net.mirifen.littleboy.base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** FileUtils (besides cutFile and unzip), JsonUtils, WidgetController and EquipmentUtill. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileUtilsWriteReadCopyAndCreate() throws Exception {
        String path = tmp.getRoot() + "/new/dir/a.bin";
        // An empty array is refused with false, and the three-byte write then succeeds even though
        // the folders new/dir do not exist yet.
        assertFalse(FileUtils.write(path, new byte[0]));
        assertTrue(FileUtils.write(path, new byte[]{1, 2, 3}));
        assertArrayEquals(new byte[]{1, 2, 3}, FileUtils.read(path));
        assertNull(FileUtils.read(tmp.getRoot() + "/missing"));
        // The first inner stream ends after one byte, so read must keep reading until the whole
        // sequence is drained.
        assertArrayEquals("a stream that has not all its bytes at hand", new byte[]{1, 2, 3}, FileUtils.read(
                new SequenceInputStream(new ByteArrayInputStream(new byte[]{1}), new ByteArrayInputStream(new byte[]{2, 3}))));
        // A missing file has size 0 instead of raising an error.
        assertEquals(0L, FileUtils.getSize(tmp.getRoot() + "/missing"));

        File out = new File(tmp.getRoot(), "out.bin");
        FileUtils.write(out.getPath(), new byte[2000]);
        // The target first holds 2000 zero bytes and afterwards only the 3 source bytes, so
        // copying replaces the old content.
        assertTrue(FileUtils.copyFile(new File(path), out));
        assertArrayEquals(new byte[]{1, 2, 3}, FileUtils.read(out.getPath()));
        assertFalse(FileUtils.copyFile(new File(tmp.getRoot(), "missing"), out));

        // createFile on a path that held three bytes leaves a file of length 0.
        assertEquals(0L, FileUtils.createFile(path).length());
        assertFalse("an existing folder is not made again", FileUtils.mkdirs(tmp.getRoot().getPath()));
        assertTrue(FileUtils.delete(path));
        // A second delete of the same path finds nothing and answers false.
        assertFalse(FileUtils.delete(path));
    }

    @Test
    public void jsonUtilsFallBackToDefaults() throws Exception {
        JSONObject json = new JSONObject("{\"n\":\"12\",\"bad\":\"abc\",\"s\":5}");
        // A numeric string is parsed, while a non-numeric one, a null object and an empty key all
        // fall back to 0.
        assertEquals(12, JsonUtils.getIntFromJson(json, "n"));
        assertEquals(0, JsonUtils.getIntFromJson(json, "bad"));
        assertEquals(0L, JsonUtils.getLongFromJson(null, "n"));
        assertEquals(0.0, JsonUtils.getDoubleFromJson(json, ""), 0.0);
        // A number asked for as a string comes back as its text, and a missing key comes back as
        // null.
        assertEquals("5", JsonUtils.getStringFromJson(json, "s"));
        assertNull(JsonUtils.getStringFromJson(json, "missing"));
    }

    @Test
    public void widgetControllerSetsMarginsFromTheGivenPoint() {
        View v = new View(RuntimeEnvironment.getApplication());
        v.setLayoutParams(new ViewGroup.LayoutParams(50, 20));

        WidgetController.setLayoutX(v, 100);
        // The plain layout params have been replaced by RelativeLayout params, which this cast
        // depends on.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
        assertEquals(100, p.leftMargin);
        // The right margin is x plus the width 50 from the layout params: 100 + 50 = 150.
        assertEquals(150, p.rightMargin);

        WidgetController.setLayoutY(v, 30);
        p = (RelativeLayout.LayoutParams) v.getLayoutParams();
        assertEquals(30, p.topMargin);
        // In the same way the bottom margin is 30 + 20 = 50.
        assertEquals(50, p.bottomMargin);

        v.setMinimumWidth(80);
        v.setMinimumHeight(40);
        WidgetController.setLayout(v, 200, 100);
        p = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // setLayout centres the view on the point using its minimum size: 200 - 80/2 = 160, 100 -
        // 40/2 = 80, 200 + 40 = 240 and 100 + 20 = 120.
        assertArrayEquals(new int[]{160, 80, 240, 120},
                new int[]{p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin});
    }

    @Test
    public void equipmentUtillKnowsOnlyThePlkTl01h() {
        ShadowBuild.setModel("PLK-TL01H");
        assertTrue(new EquipmentUtill().CheckPLKTL01H());
        ShadowBuild.setModel("PLK-TL01");
        // A model that lacks the final H is not accepted.
        assertFalse(new EquipmentUtill().CheckPLKTL01H());
    }
}
