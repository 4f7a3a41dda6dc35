/*
 * Drives a custom key layout in the activity's vin_keyboard_view and turns key presses into
 * Handler messages for the caller. Keys -1 to -4 arrive as the message's what code, and every
 * other key arrives as a one-character string in obj with what left at 0. The arrow button sends
 * -5 as it hides the keyboard. The keyboard view, the frame, the linear layout and the arrow are
 * shown and hidden together, and the system soft keyboard can be kept hidden through the window.
 */
package net.mirifen.littleboy.webview.ui;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.mirifen.littleboy.R;
import net.mirifen.littleboy.base.utils.SoundPlayUtils;
import net.mirifen.littleboy.base.utils.VibratorUtil;

public class VinKeyboardUtil {

    private KeyboardView mKeyboardView;
    private Keyboard vin_keyboard;
    private Activity mActivity;
    private Context mContext;
    private ImageView marrowdown;
    private Handler mHandler;
    private LinearLayout mly;
    private FrameLayout mfl;
    private boolean isChange = false;
    private String reg = "[\\u4e00-\\u9fa5]";


    /**
     * The activity's layout must contain vin_keyboard_view, and the sound player is set up here
     * because every key press plays sound 1.
     */
    public VinKeyboardUtil(Activity mActivity ,FrameLayout fl,LinearLayout ly ,ImageView arrow_down,Handler handler){
        this.mActivity = mActivity;
        this.mContext = mActivity;
        this.mfl = fl;
        this.mly = ly;
        this.marrowdown = arrow_down;
        this.mHandler = handler;
        this.vin_keyboard = new Keyboard(mContext,R.xml.vin);
        mKeyboardView = this.mActivity.findViewById(R.id.vin_keyboard_view);
        mKeyboardView.setKeyboard(vin_keyboard);
        mKeyboardView.setEnabled(true);
        // With previews off, pressing a key shows no popup.
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(listener);

        //收键盘
        marrowdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = -5;
                mHandler.sendMessage(message);
                // The arrow hides the keyboard view as INVISIBLE while hideKeyboard uses GONE;
                // showKeyboard handles both states.
                mKeyboardView.setVisibility(View.INVISIBLE);
                mfl.setVisibility(View.GONE);
                mly.setVisibility(View.GONE);
                marrowdown.setVisibility(View.GONE);
            }
        });
        SoundPlayUtils.init(mContext);
    }


    //键盘切换
    public void changeKeyboard(){
        mKeyboardView.setKeyboard(vin_keyboard);
    }

    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {

            //键盘振动
            VibratorUtil.Vibrate(mActivity,100); //震动100ms
            //音效
            SoundPlayUtils.play(1);

            Message msg = new Message();
            // For example code 65 sends a message with obj "A" and what 0, so what 0 with a string
            // obj marks a character key.
            if(primaryCode == -1){
                msg.what = -1;
            }else if(primaryCode == -2){
                msg.what = -2;
            }else if(primaryCode == -3){
                msg.what = -3;
            }else if (primaryCode == -4){
                msg.what = -4;
            }else {
                msg.obj = Character.toString((char) primaryCode);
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
    public boolean isShow(){
        // Only VISIBLE counts as shown, so the INVISIBLE state left by the arrow counts as hidden.
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    public void showKeyboard(){
        int visibility = mKeyboardView.getVisibility();
        if(visibility == View.GONE || visibility == View.INVISIBLE){
            mKeyboardView.setVisibility(View.VISIBLE);
            mfl.setVisibility(View.VISIBLE);
            mly.setVisibility(View.VISIBLE);
            marrowdown.setVisibility(View.VISIBLE);
        }
    }
    public void hideKeyboard(){
        int visibility = mKeyboardView.getVisibility();
        // Acts only when the keyboard view is VISIBLE, so after the arrow has made it INVISIBLE
        // this call changes nothing.
        if(visibility == View.VISIBLE){
            mKeyboardView.setVisibility(View.GONE);
            mfl.setVisibility(View.GONE);
            mly.setVisibility(View.GONE);
            marrowdown.setVisibility(View.GONE);
        }
    }


    // 屏蔽系统键盘.
    public void hideSoftInputMethod() {
        // The always-hidden mode keeps the system keyboard closed when this window gains focus.
        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
