/*
 * The constructor loads both key layouts and shows the province layout first. It routes every key
 * to listener, which edits the EditText at the cursor and then posts one message to the handler.
 * changeKeyboard flips isProvince to swap layouts. showKeyboard and hideKeyboard show or hide the
 * keyboard, its container and the arrow together. hideSoftInputMethod stops the system keyboard
 * from opening for the field.
 */
package net.mirifen.littleboy.webview.ui;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.mirifen.littleboy.R;

/**
 * 车牌号键盘：驱动 activity 中的 KeyboardView R.id.keyboard_view，省份键盘 R.xml.plate_province
 * 与字母数字键盘 R.xml.plate_letter。按键写入 EditText，并发给 handler：
 * -1 删除、-2 清空、-3 完成（收起键盘）、-4 切换键盘，作为 what；其它键的字符放在 obj 中，what 为 0。
 */
public class KeyboardUtil {

    private KeyboardView mKeyboardView;
    private Keyboard province_keyboard;
    private Keyboard letter_keyboard;
    private Activity mActivity;
    private Context mContext;
    private EditText mEdit;
    private FrameLayout mfl;
    private ImageView marrowdown;
    private Handler mHandler;
    //当前是否为省份键盘
    private boolean isProvince = true;

    public KeyboardUtil(Activity activity, EditText edit, FrameLayout fl, ImageView arrow_down, Handler handler) {
        this.mActivity = activity;
        this.mContext = activity;
        this.mEdit = edit;
        this.mfl = fl;
        this.marrowdown = arrow_down;
        this.mHandler = handler;
        this.province_keyboard = new Keyboard(mContext, R.xml.plate_province);
        this.letter_keyboard = new Keyboard(mContext, R.xml.plate_letter);
        mKeyboardView = mActivity.findViewById(R.id.keyboard_view);
        mKeyboardView.setKeyboard(province_keyboard);
        mKeyboardView.setEnabled(true);
        mKeyboardView.setPreviewEnabled(false);
        // listener is a field initialiser, and field initialisers run before the constructor body,
        // so it is already set here and in the arrow's click handler.
        mKeyboardView.setOnKeyboardActionListener(listener);

        //收键盘，与“完成”键相同
        marrowdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through the same listener also posts a -3 message to the handler, so the
                // arrow and the done key behave the same way.
                listener.onKey(-3, null);
            }
        });
    }

    //省份键盘与字母数字键盘切换
    public void changeKeyboard() {
        isProvince = !isProvince;
        mKeyboardView.setKeyboard(isProvince ? province_keyboard : letter_keyboard);
    }

    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = mEdit.getText();
            // getSelectionStart returns -1 when the field has no cursor, which is why the delete
            // and insert branches guard against negative values.
            int start = mEdit.getSelectionStart();
            // A new Message has what set to 0, and character keys leave it at 0, setting only obj.
            Message msg = new Message();
            if (primaryCode == -1) {// 删除
                if (start > 0) {
                    // Removes the one character before the cursor. With the cursor at 0, or no
                    // cursor at all (-1), nothing is removed, but -1 is still sent to the handler.
                    editable.delete(start - 1, start);
                }
                msg.what = -1;
            } else if (primaryCode == -2) {// 清空
                editable.clear();
                msg.what = -2;
            } else if (primaryCode == -3) {// 完成
                msg.what = -3;
                hideKeyboard();
            } else if (primaryCode == -4) {// 切换键盘
                msg.what = -4;
                changeKeyboard();
            } else {
                // The key code is taken as a single UTF-16 char, so a key with code 65 inserts
                // "A".
                String text = Character.toString((char) primaryCode);
                // Inserts at the cursor, or at position 0 when start is -1.
                editable.insert(Math.max(start, 0), text);
                msg.obj = text;
            }
            mHandler.sendMessage(msg);
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }
    };

    //判断键盘是否正在显示
    public boolean isShow() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    public void showKeyboard() {
        int visibility = mKeyboardView.getVisibility();
        // The views change only when the keyboard is hidden, so calling this while the keyboard is
        // visible does nothing.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            mKeyboardView.setVisibility(View.VISIBLE);
            mfl.setVisibility(View.VISIBLE);
            marrowdown.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        int visibility = mKeyboardView.getVisibility();
        if (visibility == View.VISIBLE) {
            mKeyboardView.setVisibility(View.GONE);
            mfl.setVisibility(View.GONE);
            marrowdown.setVisibility(View.GONE);
        }
    }

    // 屏蔽系统键盘
    public void hideSoftInputMethod() {
        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // setShowSoftInputOnFocus exists only from API 21; older versions set TYPE_NULL on the
        // field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mEdit.setShowSoftInputOnFocus(false);
        } else {
            mEdit.setInputType(InputType.TYPE_NULL);
        }
    }
}
