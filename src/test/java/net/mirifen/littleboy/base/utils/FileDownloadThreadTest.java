/*
 * Runs six FileDownloadThread instances against a local HTTP server that honours single byte
 * ranges, and checks that their parts, written into one file, rebuild the served bytes. Each
 * thread gets the URL, the target file, a block size and a 1-based index. After joining the
 * threads, the test reads isCompleted and getDownloadLength from each. The server always answers
 * from the content field, which each loop pass replaces before it makes any request.
 */
package net.mirifen.littleboy.base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadThreadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private byte[] content;

    /** Serves {@link #content} with Range support, as the release file server does. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/LittleBoy2.zip", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Only "bytes=start-" or "bytes=start-end" is understood; any other header, or none,
            // gets the whole file with status 200.
            Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
            if (m == null || !m.matches()) {
                exchange.sendResponseHeaders(200, content.length);
                exchange.getResponseBody().write(content);
            } else {
                int start = Integer.parseInt(m.group(1));
                // An open end means the last byte, and an end past the file is clipped to it, so
                // for 5 bytes "bytes=2-9" serves bytes 2 to 4.
                int end = m.group(2).isEmpty() ? content.length - 1
                        : Math.min(Integer.parseInt(m.group(2)), content.length - 1);
                // A start at or past the end is answered with 416 and no body, which is what the
                // sixth thread gets when the file has 5 bytes.
                if (start >= content.length) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
                    exchange.sendResponseHeaders(416, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Range",
                            "bytes " + start + "-" + end + "/" + content.length);
                    exchange.sendResponseHeaders(206, end - start + 1);
                    exchange.getResponseBody().write(content, start, end - start + 1);
                }
            }
            // Closing ends the exchange so the client sees a finished response.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Six ranged parts, split as the upgrade screens split them, join into the served bytes. */
    @Test
    public void rangedPartsJoinIntoTheServedFile() throws Exception {
        // 100003 leaves a short last block; 5 bytes leave the sixth block past the file's end
        for (int size : new int[]{100003, 5}) {
            content = new byte[size];
            // Seeding with the size makes each pass's bytes repeatable.
            new Random(size).nextBytes(content);
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/LittleBoy2.zip");
            int fileSize = url.openConnection().getContentLength();
            int threadNum = 6;
            // The block size rounds up: 100003 / 6 gives 16668, so five blocks cover 83340 bytes
            // and the last gets 16663. With 5 bytes each block is 1 byte, and block six starts at
            // byte 5.
            int blockSize = (fileSize % threadNum) == 0 ? fileSize / threadNum : fileSize / threadNum + 1;
            File file = new File(tmp.getRoot(), "part" + size + ".zip");

            FileDownloadThread[] threads = new FileDownloadThread[threadNum];
            for (int i = 0; i < threadNum; i++) {
                threads[i] = new FileDownloadThread(url, file, blockSize, i + 1);
                threads[i].start();
            }
            int total = 0;
            for (FileDownloadThread thread : threads) {
                // The join is bounded, so a stuck thread fails the assertion instead of hanging
                // the run.
                thread.join(20000);
                assertTrue(thread.isCompleted());
                total += thread.getDownloadLength();
            }
            // The lengths add up to the size, so the thread answered with 416 counts nothing.
            assertEquals(size, total);
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        }
    }
}
