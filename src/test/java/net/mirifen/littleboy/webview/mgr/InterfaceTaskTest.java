/*
 * Tests InterfaceTask against local HTTP servers. Each test builds a task whose callbacks record
 * the outcome in an AtomicReference, calls exec, and then pumps the Robolectric main looper
 * through await until that reference is set. The first test uses StubServer, first for a known
 * interface and then for an unknown one. The second test points the global HTTP_SERVER_URL at a
 * server that answers with HTML, and restores it in finally. Both callbacks write to the same
 * reference, so a test that reuses it must clear it before the next exec.
 */
package net.mirifen.littleboy.webview.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterfaceTaskTest {

    /** Runs the main looper until the task has answered (onSuccess or onError). */
    static void await(AtomicReference<?> answer) throws InterruptedException {
        // The loop ends when an answer is recorded or after 20 seconds. A timeout does not fail
        // here: the reference stays null, and the test's next assertion fails instead.
        for (long end = System.currentTimeMillis() + 20000; answer.get() == null && System.currentTimeMillis() < end; ) {
            // Idling the main looper runs the callbacks that the task posted from its worker
            // thread; without it, no answer would ever be recorded.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static InterfaceTask task(String name, String params, final AtomicReference<Object> answer,
                              final AtomicReference<Thread> thread) {
        InterfaceTask task = new InterfaceTask() {
            @Override
            public void onSuccess(String s) {
                thread.set(Thread.currentThread());
                // A null result is stored as the text "null", because a null reference would mean
                // no answer yet and await would keep waiting.
                answer.set(s == null ? "null" : s);
            }

            @Override
            public void onError(Throwable t, int errorNo, String strMsg) {
                // Errors store the Integer errorNo, so assertions compare with an int such as 404
                // rather than with text.
                answer.set(errorNo);
            }
        };
        task.setName(name);
        task.setParams(params);
        return task;
    }

    @Test
    public void postReachesTheServerAndAnswersOnTheMainThread() throws Exception {
        StubServer.start();
        AtomicReference<Object> answer = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        task("Update/GetAppLastVersion", "{\"Source\":\"LittleBoy\"}", answer, thread).exec();
        await(answer);

        JSONObject json = new JSONObject((String) answer.get());
        assertEquals(0, json.getInt("ResCode"));
        assertEquals("LittleBoy", json.getJSONObject("ResData").getString("Source"));
        // The callback must have run on the main looper's thread, not on the thread that did the
        // request.
        assertSame(Looper.getMainLooper().getThread(), thread.get());

        // Clearing the reference makes await wait for the second task instead of returning at once
        // with the first answer.
        answer.set(null);
        task("No/SuchInterface", "{}", answer, thread).exec();
        await(answer);
        assertEquals(404, answer.get());
    }

    @Test
    public void anAnswerThatIsNotJsonGivesNullWithTheNetworkErrorText() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] page = "<html>busy</html>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        String serverUrl = LittleBoyConfig.BASE.HTTP_SERVER_URL;
        // HTTP_SERVER_URL is shared static state, so the finally block puts the old value back and
        // later tests still reach StubServer.
        LittleBoyConfig.BASE.HTTP_SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            AtomicReference<Object> answer = new AtomicReference<>();
            InterfaceTask task = task("Any", "not json", answer, new AtomicReference<Thread>());
            task.exec();
            await(answer);
            // The HTML body reaches onSuccess as null, recorded as "null", while the task's result
            // code is -1 and its description holds the network error text.
            assertEquals("null", answer.get());
            assertEquals(-1, task.getResCode());
            assertEquals("网络连接失败，请检查网络", task.getResDesc());
        } finally {
            LittleBoyConfig.BASE.HTTP_SERVER_URL = serverUrl;
            server.stop(0);
        }
    }
}
