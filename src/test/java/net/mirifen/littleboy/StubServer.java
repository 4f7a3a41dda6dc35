package net.mirifen.littleboy;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stub server (stubs/server/StubServer.java) for the tests, once per JVM: as a
 * subprocess run from the project root, only when port 50102 doesn't answer yet, stopped when the
 * JVM exits. Robolectric loads this class again in each sandbox, so the port check (not a static
 * flag) is what keeps a second copy from starting. Its output goes to target/stub-server.log.
 */
public final class StubServer {

    private static final int PORT = 50102;

    private StubServer() {
    }

    public static synchronized void start() {
        if (answers()) {
            return;
        }
        File root = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (!new File(root, "stubs/server/StubServer.java").isFile()) {
            root = root.getParentFile();
            if (root == null) {
                throw new IllegalStateException("stubs/server/StubServer.java not found above " + System.getProperty("user.dir"));
            }
        }
        File log = new File(root, "target/stub-server.log");
        log.getParentFile().mkdirs();
        try {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            final Process server = new ProcessBuilder(java, "stubs/server/StubServer.java")
                    .directory(root).redirectErrorStream(true).redirectOutput(log).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (long end = System.currentTimeMillis() + 60000; !answers(); Thread.sleep(200)) {
                if (!server.isAlive() || System.currentTimeMillis() > end) {
                    server.destroy();
                    throw new IllegalStateException("stub server did not start, see " + log);
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
