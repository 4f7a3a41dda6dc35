/*
 * Checks FileUtils.unzip on archives built during the test. Nested entries without folder entries
 * must unpack into folders that unzip makes, also over earlier output. Any entry whose path leads
 * outside the target folder must make unzip return false and leave nothing outside it.
 */
package net.mirifen.littleboy.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a zip into the temp folder in which each entry's content is its own name, adds no
     * folder entries, and returns the zip's path.
     */
    private String zip(String name, String... entries) throws Exception {
        File zip = new File(tmp.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip.getPath();
    }

    /** A bundle whose entries carry no folder entries unpacks into its nested folders, again over its own files too. */
    @Test
    public void unzipMakesTheFoldersOfNestedEntries() throws Exception {
        File out = new File(tmp.getRoot(), "asset");
        assertTrue(FileUtils.unzip(zip("bundle.zip", "Config.txt", "html/Login/Login.htm"), out.getPath()));
        // Unzipping again over the files just written must succeed as well.
        assertTrue(FileUtils.unzip(tmp.getRoot() + "/bundle.zip", out.getPath()));
        // This content check works because the helper stores each entry's name as its bytes.
        assertEquals("html/Login/Login.htm",
                new String(Files.readAllBytes(new File(out, "html/Login/Login.htm").toPath()), StandardCharsets.UTF_8));
    }

    /** An entry, file or folder, that climbs out of the target folder makes the unzip fail. */
    @Test
    public void unzipRefusesEntriesLeavingTheTarget() throws Exception {
        File out = new File(tmp.getRoot(), "a/asset");
        // From tmp/a/asset, "../../evil.txt" resolves to tmp/evil.txt, which is checked below.
        assertFalse(FileUtils.unzip(zip("file.zip", "ok.txt", "../../evil.txt"), out.getPath()));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        // A folder entry ending in "/" that climbs out would land at tmp/a/escaped.
        assertFalse(FileUtils.unzip(zip("dir.zip", "../escaped/"), out.getPath()));
        assertFalse(new File(tmp.getRoot(), "a/escaped").exists());
    }
}
