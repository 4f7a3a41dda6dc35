/*
 * Checks FileUtils.cutFile, which copies a file's bytes from a given offset onward into a sibling
 * file ending in ".tmp", and the file digests made by MD5Utils.
 */
package net.mirifen.littleboy.base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FileUtils.cutFile and MD5Utils, which the resumable upload rests on. */
@RunWith(RobolectricTestRunner.class)
public class CutFileAndMD5UtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cutFileKeepsTheBytesFromTheOffsetOn() throws Exception {
        byte[] bytes = new byte[250000]; // more than one 100 KB buffer
        // Random bytes make any misplaced buffer offset show up in the comparison.
        new Random().nextBytes(bytes);
        File file = tmp.newFile("a.bin");
        Files.write(file.toPath(), bytes);

        String cut = FileUtils.cutFile(file.getPath(), 1000);
        assertEquals(file.getPath() + ".tmp", cut);
        // The copy holds exactly bytes 1000 to 249999, which runs across the buffer boundary.
        assertArrayEquals(Arrays.copyOfRange(bytes, 1000, bytes.length), Files.readAllBytes(new File(cut).toPath()));

        // An offset equal to the file's length leaves nothing to copy and gives null, and so does
        // offset 0.
        assertNull(FileUtils.cutFile(file.getPath(), bytes.length));
        assertNull(FileUtils.cutFile(file.getPath(), 0));
    }

    @Test
    public void md5AndShaOfAFile() throws Exception {
        File abc = tmp.newFile("abc.txt");
        Files.write(abc.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        // The expected values are the well-known MD5 and SHA digests of the three bytes "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.getFileMD5String(abc.getPath()));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", MD5Utils.getFileSHAString(abc));
        // An empty file still has a digest, while a missing path gives null.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Utils.getFileMD5String(tmp.newFile("empty")));
        assertNull(MD5Utils.getFileMD5String(tmp.getRoot() + "/missing"));
    }
}
