/*
 * Drives an on-screen KeyboardView in place of the system keyboard, writing each key into one
 * EditText at its cursor. The constructor loads either the phone or the number layout plus the
 * province layout, finds the companion views by id in the activity and attaches both the delete
 * button and the key listener. onKey edits the text under input rules, mirrors it into number_edit
 * on the UI thread and sends the caller's Handler one Message per key. showKeyboard and
 * hideKeyboard switch the keyboard and its companion views together, and hideSoftInputMethod stops
 * the system keyboard from opening for the field.
 */
package net.mirifen.littleboy.base.utils;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.mirifen.littleboy.R;

public class NumberKeyboard {
    /**
     * The field that every key and the delete button edit at its current cursor position;
     * number_edit mirrors its text.
     */
    private EditText mEdit;
    private Context mContext;

    /**
     * Looked up by id in the activity, so the activity's layout must contain keyboard_view.
     */
    private KeyboardView mKeyboardView;
    //数字键盘
    private Keyboard number_keyboar;
    /**
     * Shown only through changeKeyboard; onKey has no branch of its own for it, so its key codes
     * go through the same character rules as the number layout.
     */
    private Keyboard province_keyboard;

    //是否改变过键盘  初始值是true
    private boolean isChange = true;
    //中文正则
    private String reg = "[\\u4e00-\\u9fa5]";
    /**
     * mfl, marrowdown and mrl are only shown or hidden alongside the keyboard by showKeyboard and
     * hideKeyboard.
     */
    private FrameLayout mfl;
    private ImageView marrowdown;
    /**
     * Receives one Message per key press or delete click; onKey sets the codes it carries.
     */
    private Handler mHandler;
    /**
     * A mirror of mEdit's text that is refreshed after each edit.
     */
    private TextView number_edit;
    private ImageView deleteNumber;
    /**
     * Fixed at construction; it selects both the key layout and the input rules used in onKey.
     */
    private boolean isPhonekey;
    private Activity mActivity;
    private RelativeLayout mrl;

    /**
     * Must run on the UI thread after the activity's content view is set, since it calls
     * findViewById and changes visibility. isPhonekey is a Boolean, so passing null throws
     * NullPointerException when it is unboxed. The keyboard starts on number_keyboar.
     */
    public NumberKeyboard(Activity activity, EditText edittext, FrameLayout fl, ImageView down, Handler handler, Boolean isPhonekey) {
        this.mActivity = activity;
        this.mContext = activity;
        this.mEdit = edittext;
        this.mfl = fl;
        this.marrowdown = down;
        this.mHandler = handler;
        this.isPhonekey = isPhonekey;
        if (isPhonekey) {
            number_keyboar = new Keyboard(mContext, R.xml.phone);
        } else {
            number_keyboar = new Keyboard(mContext, R.xml.number);
        }
        province_keyboard = new Keyboard(mContext, R.xml.plate_province);
        mKeyboardView = activity.findViewById(R.id.keyboard_view);
        mKeyboardView.setKeyboard(number_keyboar);
        mrl = activity.findViewById(R.id.bg_relativelayout);
        down.setVisibility(View.GONE);
        marrowdown.setVisibility(View.GONE);
        number_edit = activity.findViewById(R.id.number_edit);
        number_edit.setVisibility(View.VISIBLE);
        deleteNumber = activity.findViewById(R.id.deleteNumber);
        deleteNumber.setVisibility(View.VISIBLE);
        // Works like the -1 key in onKey: it removes the character before the cursor, refreshes
        // the mirror and sends what = -1, but it never hides the keyboard.
        deleteNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = mEdit.getText();
                int start = mEdit.getSelectionStart();
                Message msg = new Message();
                if (editable != null && editable.length() > 0) {
                    // A cursor at 0, or -1 when there is no selection, deletes nothing, yet the
                    // message is still sent.
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                }
                msg.what = -1;
                // runOnUiThread runs the Runnable at once on the UI thread, where click callbacks
                // arrive, so the mirror is updated before the message is sent.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        number_edit.setText("" + mEdit.getText().toString());
                    }
                });
                mHandler.sendMessage(msg);
            }
        });
        //开启数字键盘
        mKeyboardView.setEnabled(true);
        //屏蔽预览图
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(listener);
    }


    /*数字键盘*************************************************************************/
    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Codes -1, -2 and -3 are the control keys; any other code is cast to a char and
            // checked before it is inserted.
            Editable editable = mEdit.getText();
            int start = mEdit.getSelectionStart();
            // msg.what stays 0 for character keys, and msg.obj is set only when the character is
            // inserted, so a null obj means the key was rejected.
            Message msg = new Message();
            if (primaryCode == -1) {// 回退
                if (editable != null && editable.length() > 0) {
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                }
                msg.what = -1;
            } else if (primaryCode == -2) {// 清空
                // Clear also hides the keyboard, so by the time the handler gets what = -2 the
                // views are already hidden.
                if (editable != null) {
                    editable.clear();
                }
                msg.what = -2;
                //隐藏键盘
                hideKeyboard();
            } else if (primaryCode == -3) {// 完成
                // Done changes no text; it only hides the keyboard and reports -3.
                msg.what = -3;
                hideKeyboard();
            } else {
                if (isPhonekey) {
                    // The key code is taken as a UTF-16 char, so the '0' key arrives as code 48.
                    char c = (char) primaryCode;
                    String nums = Character.toString(c);//强制int转string
                    // Phone rule: an empty field rejects '0', so typing 0 and then 1 leaves just
                    // "1".
                    if (editable.length() == 0) {//第一个输入不能是0
                        if (!nums.equals("0")) {
                            editable.insert(start, nums);
                            msg.obj = Character.toString(c);
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    number_edit.setText("" + mEdit.getText().toString());
                                }
                            });
                        }
                    } else if (editable.length() != 11) {//只能11位
                        // Inserts while the length is not 11, so once 11 characters are reached
                        // every further key is dropped. The check uses the length, not the cursor
                        // position.
                        editable.insert(start, nums);
                        msg.obj = Character.toString(c);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                number_edit.setText("" + mEdit.getText().toString());
                            }
                        });
                    }
                } else {
                    // Decimal rules: no leading dot, no leading zeros, at most two digits after
                    // the dot, and a minus sign only as the first character.
                    char c = (char) primaryCode;
                    String nums = Character.toString(c);//强制int转string

                    // An empty field accepts any key but '.', including '-'; this is the only
                    // place a minus sign can enter, since the outer else-if below refuses '-' on a
                    // non-empty field.
                    if (editable.length() == 0) {//第一个输入不能是小数点
                        if (!nums.equals(".")) {
                            editable.insert(start, nums);
                            msg.obj = Character.toString(c);
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    number_edit.setText("" + mEdit.getText().toString());
                                }
                            });
                        }
                    } else if (!nums.equals("-")) {
                        //判断有没有负号
                        String mu = editable.toString().trim().substring(0);
                        // substring(0) returns the whole string, so this matches only the text
                        // "-". After it any digit may follow but not '.', so "-.5" cannot be
                        // started.
                        if (mu.equals("-")) {
                            if (!nums.equals(".")) {
                                editable.insert(start, nums);
                                msg.obj = Character.toString(c);
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        number_edit.setText("" + mEdit.getText().toString());
                                    }
                                });
                            }
                        } else if (editable.toString().trim().substring(0).equals("0") ||
                                editable.toString().trim().equals("-0")) {
                            //判断是否是第一个0   也就是不能输入两个0  不能输入00.00
                            if (nums.equals(".")) {//第一个小数点
                                // Here the text is "0" or "-0". Only "." is accepted, so "00" and
                                // "-05" cannot be typed.
                                editable.insert(start, nums);
                                msg.obj = Character.toString(c);
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        number_edit.setText("" + mEdit.getText().toString());
                                    }
                                });
                            }
                        } else {//不是0打头的

                            // With no dot yet and no leading zero, any key is accepted, including
                            // the first '.', for example "12" followed by "." gives "12.".
                            if (editable.toString().indexOf(".") == -1) {
                                editable.insert(start, nums);
                                msg.obj = Character.toString(c);
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        number_edit.setText("" + mEdit.getText().toString());
                                    }
                                });
                            } else if (!nums.equals(".") && editable.length() - 1 - editable.toString().indexOf(".") < 2) {
                                //编辑框中是否已经有小数点，如果有则最多限定两位小数点
                                //判断 0.00 类似此种格式
                                if (!editable.toString().startsWith("0.00") && !editable.toString().startsWith("-0.00")) {
                                    // The count is the digits already after the dot: "1.2" gives 3
                                    // - 1 - 1 = 1, so a digit goes in only while there are fewer
                                    // than two.
                                    editable.insert(start, nums);
                                    msg.obj = Character.toString(c);
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            number_edit.setText("" + mEdit.getText().toString());
                                        }
                                    });
                                } else if (nums.equals("0")) {
                                    //如果是0.00打头只能输入0
                                    editable.insert(start, nums);
                                    msg.obj = Character.toString(c);
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            number_edit.setText("" + mEdit.getText().toString());
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
            // Sent for every key, accepted or not; key callbacks arrive on the UI thread, so the
            // mirror Runnable has already run.
            mHandler.sendMessage(msg);
        }

        // The remaining callbacks are required by the interface and left empty, so presses,
        // releases, swipes and onText input have no effect.
        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int i) {

        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void onText(CharSequence charSequence) {
        }

        @Override
        public void swipeRight() {
        }
    };

    /**
     * 切换键盘
     */
    public void changeKeyboard() {
        // isChange starts true, so the first call sets number_keyboar, which the constructor
        // already set, and later calls alternate with province_keyboard.
        if (isChange) {
            mKeyboardView.setKeyboard(number_keyboar);
        } else {
            mKeyboardView.setKeyboard(province_keyboard);
        }
        isChange = !isChange;
    }

    /**
     * 切换键盘
     *
     * @param isnumber_keyboard true:切换为数字键盘
     */
    public void changeKeyboard(boolean isnumber_keyboard) {
        // Leaves isChange untouched, so a later call without an argument may select the layout
        // already on screen.
        if (isnumber_keyboard) {
            mKeyboardView.setKeyboard(number_keyboar);
        } else {
            mKeyboardView.setKeyboard(province_keyboard);
        }
    }

    /**
     * 判断键盘是否显示
     *
     * @return true:显示 ， false:隐藏
     */
    public boolean isShow() {
        // hideKeyboard sets INVISIBLE, so after a hide this returns false while the view still
        // takes up its space.
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示键盘
     */
    public void showKeyboard() {
        // Acts only when hidden, and shows number_edit and deleteNumber again after hideKeyboard.
        int visibility = mKeyboardView.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            mKeyboardView.setVisibility(View.VISIBLE);

            mfl.setVisibility(View.VISIBLE);
            mrl.setVisibility(View.VISIBLE);
            marrowdown.setVisibility(View.VISIBLE);
            number_edit.setVisibility(View.VISIBLE);
            deleteNumber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        int visibility = mKeyboardView.getVisibility();
        if (visibility == View.VISIBLE) {

            // INVISIBLE keeps the keyboard's space in the layout, while the companion views are
            // removed from it with GONE.
            mKeyboardView.setVisibility(View.INVISIBLE);
            mfl.setVisibility(View.GONE);
            mrl.setVisibility(View.GONE);
            marrowdown.setVisibility(View.GONE);
            number_edit.setVisibility(View.GONE);
            deleteNumber.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏系统键盘
     */
    public void hideSoftInputMethod() {
        // First hides the system keyboard for the whole window, then stops mEdit itself from
        // opening it on focus.
        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        String methodName = null;
        int currentVersion = Build.VERSION.SDK_INT;
        // API level 16 and up look up setShowSoftInputOnFocus, and 14 and 15 look up
        // setSoftInputShownOnFocus; when no name is set, as below 14, the input type is set to
        // TYPE_NULL instead.
        if (currentVersion >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            mEdit.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName,
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                // Invoking with false leaves mEdit's input type unchanged, unlike the TYPE_NULL
                // fallback.
                setShowSoftInputOnFocus.invoke(mEdit, false);
            } catch (NoSuchMethodException e) {
                // Only a missing method falls back to TYPE_NULL; the other failures are printed
                // and leave the field as it was.
                mEdit.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

}
