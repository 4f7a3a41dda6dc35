/*
 * Drives FileTransferImpl against a local stub server that starts once for the class, using file
 * rows saved through FileMgr from temp files. A transfer either runs directly on the test thread
 * while every status its listener gets is collected, or starts through TransferHelper while the
 * main looper is idled until the last status reaches 4 or more. To stage resumed uploads, part of
 * a file is first posted under its MD5, and the fetched remote URL is then compared with the local
 * bytes. One test points LittleBoyConfig.BASE.HTTP_SERVER_URL elsewhere and restores it in
 * finally, because later tests share that field.
 */
package net.mirifen.littleboy.pocketbook.mgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.StubServer;
import net.mirifen.littleboy.base.utils.MD5Utils;
import net.mirifen.littleboy.pocketbook.vo.File;
import net.mirifen.littleboy.transfer.mgr.TransferHelper;
import net.mirifen.littleboy.transfer.vo.TransferData;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTransferImplTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void uploadsAFreshFileThenTheRestOfAPartOne() throws Exception {
        byte[] fresh = randomBytes(150000);
        File file = row(fresh);
        // A file the server has never seen is sent in full, and the transfer ends at status 4.
        assertEquals(4, startAndWait(file));
        assertArrayEquals(fresh, fetch(FileMgr.getFileById(file.getId()).getRemoteFileUrl()));

        byte[] part = randomBytes(150000);
        file = row(part);
        // The server already holds the first 60000 of 150000 bytes, and the size check reports
        // exactly that.
        serverHolds(file.getLocalFileMD5(), Arrays.copyOf(part, 60000), part.length);
        assertEquals(60000, new CheckFileTask(file).exec().getRemoteFileSize());
        assertEquals(4, startAndWait(file));
        File saved = FileMgr.getFileById(file.getId());
        assertEquals(4, saved.getStatus());
        // The saved row keeps status 4 and a thumbnail address that contains the file's MD5.
        assertTrue(saved.getThumbnail().contains(file.getLocalFileMD5()));
        assertArrayEquals(part, fetch(saved.getRemoteFileUrl()));
    }

    @Test
    public void remoteSizeAtOrOverLocalSizeSendsTheWholeFile() throws Exception {
        byte[] bytes = randomBytes(5000);
        File whole = row(bytes);
        serverHolds(whole.getLocalFileMD5(), bytes, bytes.length);
        // A remote copy as long as the local file still ends at status 4.
        assertEquals(4, last(run(whole)));

        File over = row(randomBytes(5000));
        byte[] more = Arrays.copyOf(Files.readAllBytes(new java.io.File(over.getLocalFileUrl()).toPath()), 8000);
        // Here the server holds 8000 bytes, more than the 5000 local ones.
        serverHolds(over.getLocalFileMD5(), more, more.length);
        assertEquals(4, last(run(over)));
        // The whole local file is sent again, so the remote copy becomes exactly the 5000 local
        // bytes.
        assertArrayEquals(Arrays.copyOf(more, 5000), fetch(FileMgr.getFileById(over.getId()).getRemoteFileUrl()));
    }

    @Test
    public void negativeRemoteSizeEndsInStatus5() throws Exception {
        File file = row(randomBytes(100));
        file.setRemoteFileSize(-1);
        FileMgr.saveFile(file);
        String serverUrl = LittleBoyConfig.BASE.HTTP_SERVER_URL;
        // While the check points at a missing path, the stored size of -1 stays, and the run
        // publishes 1 and then 5.
        LittleBoyConfig.BASE.HTTP_SERVER_URL = serverUrl + "missing/"; // the size check fails: the stored size stays
        try {
            assertEquals(Arrays.asList(1, 5), run(file));
            LittleBoyConfig.BASE.HTTP_SERVER_URL = "http://127.0.0.1:1/"; // nothing listens: the request throws
            CheckFileTask check = new CheckFileTask(file);
            assertNull(check.exec());
            // A request that throws makes exec return null and leaves -1 as the result code.
            assertEquals(-1, check.getResCode());
        } finally {
            LittleBoyConfig.BASE.HTTP_SERVER_URL = serverUrl;
        }
        // Back on the real server, a file the server has not stored reports size 0.
        assertEquals(0, new CheckFileTask(file).exec().getRemoteFileSize());
    }

    @Test
    public void missingRowOrLocalFilePublishes5WithoutARequest() throws Exception {
        File gone = row(randomBytes(100));
        assertTrue(new java.io.File(gone.getLocalFileUrl()).delete());
        // A row whose local file was deleted publishes 1 and then 5.
        assertEquals(Arrays.asList(1, 5), run(gone));

        File noRow = new File();
        // An id 1000 past an existing row names no saved row.
        noRow.setId(gone.getId() + 1000);
        assertEquals(Arrays.asList(1, 5), run(noRow));
    }

    private File row(byte[] bytes) throws IOException {
        // Adding the nano time keeps the names unique within the temp folder across calls.
        java.io.File local = tmp.newFile("photo" + System.nanoTime() + ".jpg");
        Files.write(local.toPath(), bytes);
        File file = new File();
        file.setLocalFileUrl(local.getPath());
        file.setLocalFileName(local.getName());
        file.setRemoteFileName(local.getName());
        file.setType(1);
        file.setHostType(3333);
        // saveFile returns the row with its generated id, which the transfer later looks up.
        return FileMgr.saveFile(file);
    }

    /** Runs the transfer on this thread and lists the statuses it publishes. */
    private static List<Integer> run(File file) {
        TransferData data = new TransferData();
        data.setTransferId(file.getId());
        List<Integer> statuses = new ArrayList<>();
        FileTransferImpl transfer = new FileTransferImpl();
        // The listener records each status in order, so the list is complete once transfer()
        // returns.
        transfer.load(data, d -> statuses.add(d.getStatus()));
        transfer.transfer();
        return statuses;
    }

    /** Starts the transfer as the app does and answers the status it ends with on the main thread. */
    private static int startAndWait(File file) throws InterruptedException {
        TransferData data = new TransferData();
        data.setTransferId(file.getId());
        List<Integer> statuses = new ArrayList<>();
        TransferHelper.transferStart(data, d -> statuses.add(d.getStatus()));
        // Waits up to 30 seconds, idling the main looper every 50 ms so statuses posted there
        // reach the listener; a status of 4 or above ends the wait.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!statuses.isEmpty() && last(statuses) >= 4) {
                break;
            }
        }
        // If no status arrived in time, last fails with an index error on the empty list.
        return last(statuses);
    }

    private static int last(List<Integer> statuses) {
        return statuses.get(statuses.size() - 1);
    }

    private static byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        new Random().nextBytes(bytes);
        return bytes;
    }

    /** Puts bytes on the server for an MD5, as an earlier upload would have. */
    private static void serverHolds(String md5, byte[] bytes, int total) throws IOException {
        // The query gives a remote size of 0, the total size and the MD5, so the bytes are posted
        // as the start of the file with that MD5.
        HttpURLConnection c = (HttpURLConnection) new URL(LittleBoyConfig.BASE.HTTP_UPLOAD_URL
                + "?remoteSize=0&totalSize=" + total + "&md5=" + md5).openConnection();
        // setDoOutput turns the request into a POST that carries the bytes as its body.
        c.setDoOutput(true);
        c.getOutputStream().write(bytes);
        assertEquals(200, c.getResponseCode());
        // Closing the response stream releases the connection.
        c.getInputStream().close();
    }

    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
