/*
 * Drives KeyboardUtil over the real activity_web_view layout. setUp inflates the layout, wires a
 * Handler that records each message as "what:obj", and shows the custom keyboard. press finds a
 * key by its label on whichever keyboard is currently shown and hands it to KeyboardView's
 * listener as a touch would. It then runs the main looper so the posted messages reach the list
 * before the next press. The test checks both the EditText text and the exact order of messages.
 */
package net.mirifen.littleboy.webview.ui;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.mirifen.littleboy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KeyboardUtilTest {

    /**
     * Messages in order of arrival, compared as a whole through toString at the end of the test.
     */
    private final List<String> sent = new ArrayList<>();
    private KeyboardView keyboardView;
    private EditText edit;
    private ImageView arrow;
    private KeyboardUtil keyboard;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_web_view);
        edit = activity.findViewById(R.id.ed);
        arrow = activity.findViewById(R.id.arrowdown);
        keyboardView = activity.findViewById(R.id.keyboard_view);
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.what + ":" + msg.obj);
            }
        };
        keyboard = new KeyboardUtil(activity, edit, (FrameLayout) activity.findViewById(R.id.fl), arrow, handler);
        keyboard.hideSoftInputMethod();
        keyboard.showKeyboard();
    }

    /** Presses the key of the shown keyboard that carries this label, as KeyboardView does. */
    private void press(String label) throws Exception {
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            // Keyboard.Key.label is a CharSequence, so it is compared by content rather than with
            // equals.
            if (label.contentEquals(key.label)) {
                // getOnKeyboardActionListener is not public in KeyboardView, so it is reached by
                // reflection.
                Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
                m.setAccessible(true);
                ((KeyboardView.OnKeyboardActionListener) m.invoke(keyboardView)).onKey(key.codes[0], key.codes);
                // Idling delivers the handler message for this key before the next press, which
                // keeps the recorded order the same as the press order.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reaching here means the keyboard now shown has no such label, for example a letter
        // pressed while the province keyboard is up.
        throw new AssertionError("no key " + label);
    }

    @Test
    public void keysGoToTheHandlerAsCodesOrCharacters() throws Exception {
        assertTrue(keyboard.isShow());
        press("京");
        press("ABC");                  // -4 switches to the letter keyboard
        press("A");
        press("8");
        assertEquals("京A8", edit.getText().toString());
        press("删除");
        assertEquals("京A", edit.getText().toString());
        press("省份");                 // back to the provinces
        press("清空");
        assertEquals("", edit.getText().toString());
        press("完成");
        assertFalse(keyboard.isShow());
        keyboard.showKeyboard();
        arrow.performClick();          // the arrow closes it as done does
        ShadowLooper.idleMainLooper();
        assertFalse(keyboard.isShow());
        // Traced from the presses: 京, A and 8 send 0 with their character; ABC and 省份 send -4; 删除
        // sends -1; 清空 sends -2; 完成 and the arrow each send -3.
        assertEquals("[0:京, -4:null, 0:A, 0:8, -1:null, -4:null, -2:null, -3:null, -3:null]", sent.toString());
    }
}
