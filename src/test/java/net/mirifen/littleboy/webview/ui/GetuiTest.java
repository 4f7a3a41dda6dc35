/*
 * Starts the Getui activity against StubServer and waits, through Page.await, until its private
 * paySignTask has a result description. It then reads the task's private Params field to check the
 * order number that the sign request carried.
 */
package net.mirifen.littleboy.webview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.mirifen.littleboy.StubServer;
import net.mirifen.littleboy.webview.mgr.InterfaceTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GetuiTest {

    @Test
    public void createsAnOrderThenAsksTheWeChatSignForItsNumber() throws Exception {
        StubServer.start();
        Getui getui = Robolectric.buildActivity(Getui.class).setup().get();
        InterfaceTask sign = ReflectionHelpers.getField(getui, "paySignTask");
        Page.await(() -> sign.getResDesc() != null);
        // Params is a private field holding the request JSON, reached by reflection; OrderNo must
        // be exactly 18 digits, and it is passed as the assertion message so a failure shows the
        // value.
        String orderNo = new JSONObject((String) ReflectionHelpers.getField(sign, "Params")).getString("OrderNo");
        assertTrue(orderNo, orderNo.matches("\\d{18}"));
        assertEquals(0, sign.getResCode()); // the server knew the order (an unknown one answers -1)
    }
}
