/*
 * Drives the push-message list screen under Robolectric against the stub HTTP server. The static
 * helpers post JSON straight to the server to add or look up messages. open() starts the activity,
 * and loaded() runs the main looper until the loading dialog is gone and the list has laid out.
 * Each test pushes its own messages, acts through clicks, drags and the title bar, and then checks
 * both the activity's fields (resultData, page) and the server's stored copy.
 * PushMsgDetailActivityTest reuses push, until and readOnServer.
 */
package net.mirifen.littleboy.webview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.R;
import net.mirifen.littleboy.StubServer;
import net.mirifen.littleboy.model.PushMsgObject;
import net.mirifen.littleboy.slideListview.XListView.XListViewFooter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The message list against the stub server's store. The store is shared by the whole test JVM,
 * so each test adds its own messages (newest first in the list) and looks for them by MsgID.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMsgActivityTest {

    /**
     * Writes the JSON as UTF-8 to HTTP_SERVER_URL plus the endpoint name and parses the whole
     * reply as one JSON object. setDoOutput(true) makes HttpURLConnection send a POST.
     * getInputStream throws an IOException on an HTTP error status, so a failing endpoint fails
     * the calling test.
     */
    static JSONObject post(String name, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(LittleBoyConfig.BASE.HTTP_SERVER_URL + name).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** Adds a message to the store; answers its MsgID. */
    static String push(String type, String title) throws Exception {
        // Title and Content both carry the given text. ResData of the reply is taken as the new
        // MsgID, so a reply without that key throws JSONException.
        return post("Message/PushSingleNotic", new JSONObject().put("Title", title)
                .put("Content", title).put("MsgType", type).toString()).getString("ResData");
    }

    /** The stored message, or null when the store has none with that id. */
    static JSONObject stored(String id) throws Exception {
        // A page size of 100000 asks for the whole store in one page, so the scan below sees every
        // stored message, including those pushed by other tests.
        JSONArray all = post("Message/GetNoticMsgItmes", "{\"PageSize\":\"100000\"}")
                .getJSONObject("ResData").getJSONArray("ArrayData");
        for (int i = 0; i < all.length(); i++) {
            if (id.equals(all.getJSONObject(i).getString("MsgID"))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** Runs the main looper (answers, layout) until done. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // The condition is checked first, so one that already holds returns without idling.
        // Otherwise each pass asserts the 20 s deadline, advances the paused main looper by 20 ms
        // and sleeps 10 ms of real time, which gives background HTTP threads time to post their
        // answers.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Sends down, a move to the halfway point, a move to the end, then up, with event times 10 ms
     * apart, in coordinates local to v. For example, drag(v, 50, 5, 0, 400) goes (50,5) to
     * (50,205) to (50,405).
     */
    static void drag(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Set by open(). Tests read and drive its fields directly.
     */
    PushMsgActivity a;

    @Before
    public void startServer() {
        StubServer.start();
    }

    void open() throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW).putExtra("data_key_url", "html/Main/Main.htm");
        // setup() runs create, start and resume. loaded() then waits out the first page request.
        a = Robolectric.buildActivity(PushMsgActivity.class, i).setup().get();
        loaded();
    }

    void loaded() throws Exception {
        // Both conditions are needed: the dialog hides when the answer arrives, but rows exist
        // only after the list lays out again during the looper idling.
        until(() -> !a.loading.isShowing() && !a.listView.isLayoutRequested());
    }

    List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (PushMsgObject m : a.resultData) {
            ids.add(m.getMsgID());
        }
        return ids;
    }

    /** The row of message id at data index d: list position d + 1, the refresh header being position 0. */
    View row(String id) throws Exception {
        // Waits first, because a preceding click may have started a reload that changes
        // resultData.
        loaded();
        int d = ids().indexOf(id);
        a.listView.setSelection(d + 1);
        loaded();
        // ListView children are only the visible rows, so the first visible position is
        // subtracted. For example, data index 4 is position 5, and if position 5 is first visible
        // it is child 0.
        return a.listView.getChildAt(d + 1 - a.listView.getFirstVisiblePosition());
    }

    View child(View row, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views by their text. found.get(0) throws when nothing
        // matches, so a bare child(row, text) call already asserts that the view exists.
        row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void loadMoreAppendsTheNextPageAndRefreshStartsAgain() throws Exception {
        List<String> mine = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Inserting at 0 leaves mine newest first, the list's order: mine.get(0) is "page 11".
            // The first page holds ten, so its ids are the ten newest.
            mine.add(0, push("交易", "page " + i));
        }
        open();
        assertEquals(mine.subList(0, 10), ids());
        assertEquals(View.VISIBLE, a.title.txtEdit.getVisibility());

        // getCount includes the header and footer, so getCount() - 2 is the last data row. That
        // leaves the footer as the last visible child.
        a.listView.setSelection(a.listView.getCount() - 2); // last message; the footer shows below it
        loaded();
        View footer = a.listView.getChildAt(a.listView.getChildCount() - 1);
        assertTrue(footer instanceof XListViewFooter);
        // The footer click loads page 2 and appends it. Older messages from other tests may
        // follow, so only the first 12 ids are compared.
        footer.performClick();
        loaded();
        assertEquals(2, a.page);
        assertTrue(a.resultData.size() > 10);
        assertEquals(mine, ids().subList(0, 12));

        a.listView.setSelection(0);
        loaded();
        // A 400 px downward drag with the list at its top pulls the refresh header. That reloads
        // page 1, setting page back to 1 and resultData back to the ten newest.
        drag(a.listView, 50, 5, 0, 400);
        loaded();
        assertEquals(1, a.page);
        assertEquals(mine.subList(0, 10), ids());
    }

    @Test
    public void theTypeDialogReloadsThatTypeOnly() throws Exception {
        String remind = push("提醒", "remind");
        String deal = push("交易", "deal");
        open();
        assertTrue(ids().contains(deal));

        a.title.btnMore.performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        // Picking this row closes the dialog, puts the type in the title and reloads. The loop
        // then checks that every loaded message has that type.
        types.findViewById(R.id.view_tixin).performClick();
        assertFalse(types.isShowing());
        loaded();
        assertEquals("提醒", a.title.cityTitle.getText().toString());
        assertTrue(ids().contains(remind));
        for (PushMsgObject m : a.resultData) {
            assertEquals("提醒", m.getMsgType());
        }
    }

    @Test
    public void editBarSendsTheCheckedIdsJoinedAndReloads() throws Exception {
        // Newest first, the list reads three, two, one.
        String one = push("系统", "one"), two = push("系统", "two"), three = push("系统", "three");
        open();
        a.title.txtEdit.performClick();
        assertEquals(View.VISIBLE, a.editLayout.getVisibility());
        assertEquals("完成", a.title.txtEdit.getText().toString());
        row(one).findViewById(R.id.push_item_check).performClick();
        row(three).findViewById(R.id.push_item_check).performClick();
        row(two).findViewById(R.id.push_item_check).performClick();
        // Two ticks on the same box leave it unchecked, so only one and three are sent.
        row(two).findViewById(R.id.push_item_check).performClick(); // ticked off again: left out
        a.findViewById(R.id.readAll).performClick();
        loaded();
        assertEquals(1, stored(one).getInt("Read"));
        assertEquals(1, stored(three).getInt("Read"));
        assertEquals(0, stored(two).getInt("Read"));
        assertEquals(View.GONE, a.editLayout.getVisibility());
        // The reload after readAll brings the server's Read value into resultData, and edit mode
        // has ended.
        assertEquals(1, a.resultData.get(ids().indexOf(one)).getRead());

        // Only two is ticked in this round. one and three survive the delete, which shows their
        // earlier ticks did not carry over after the reload.
        a.title.txtEdit.performClick();
        row(two).findViewById(R.id.push_item_check).performClick();
        a.findViewById(R.id.deleteAll).performClick();
        loaded();
        assertNull(stored(two));
        assertFalse(ids().contains(two));
        assertTrue(ids().contains(one) && ids().contains(three));
    }

    @Test
    public void swipeMenuAndTapActOnTheDataIndexUnderTheHeader() throws Exception {
        String gone = push("系统", "gone"), old = push("系统", "old"), last = push("系统", "last");
        open();
        View row = row(last);
        // Starts 20 px inside the row's right edge at its vertical centre and drags 300 px left.
        // The row's first child slides left, and the menu with both buttons shows.
        drag(a.listView, row.getWidth() - 20, row.getTop() + row.getHeight() / 2, -300, 0);
        assertTrue(((ViewGroup) row).getChildAt(0).getTranslationX() < 0); // swiped open
        child(row, "删除");
        child(row, "已读").performClick();
        // The local item is marked read at once, while the server update arrives later, hence the
        // until below.
        assertEquals(1, a.resultData.get(ids().indexOf(last)).getRead());
        until(() -> readOnServer(last));

        int d = ids().indexOf(old);
        // The position passed counts the header (d + 1), and the id is the data index d. The
        // assertions check that the clicked message is d in resultData and in the detail intent.
        a.listView.performItemClick(row(old), d + 1, d);
        assertEquals(1, a.resultData.get(d).getRead());
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(PushMsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(old, ((PushMsgObject) detail.getSerializableExtra("messageInfo")).getMsgID());
        until(() -> readOnServer(old));

        child(row(old), "删除").performClick();
        // The row is removed locally at once. The server delete is only confirmed by the toast,
        // after which stored returns null.
        assertFalse(ids().contains(old));
        until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(stored(old));

        // gone is deleted on the server behind the list, whose local copy still shows it. Marking
        // it read therefore ends in a toast that names the id.
        post("Message/DelSingleMsg", new JSONObject().put("MsgID", gone).toString());
        child(row(gone), "已读").performClick();
        until(() -> ("消息不存在: " + gone).equals(ShadowToast.getTextOfLatestToast()));
    }

    static boolean readOnServer(String id) {
        try {
            // A missing message makes stored return null. The NullPointerException is caught with
            // the rest and rethrown as AssertionError, so a missing message fails the test instead
            // of being waited for.
            return stored(id).getInt("Read") == 1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
