/*
 * Inflates its layout in the constructor and exposes the buttons and message view, so callers can
 * set texts and click listeners before or after show(). The constructor sets no listeners, so what
 * each button does, closing the dialog included, is up to the caller.
 */
package net.mirifen.littleboy.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.mirifen.littleboy.R;

/**
 * A title, a message and two buttons. The views exist as soon as the dialog is made, so callers may
 * set their texts before show().
 */
public class CommonAlertPrivacyDialog extends Dialog {
    public Button btnSure, btnCancle;
    public TextView messageText;
    private TextView titleText;

    public CommonAlertPrivacyDialog(Context context) {
        super(context);
        // Must come before setContentView: a window feature cannot be requested once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_alert_privacy);
        titleText = findViewById(R.id.privacy_dialog_title);
        messageText = findViewById(R.id.privacy_dialog_message);
        btnCancle = findViewById(R.id.privacy_dialog_cancle);
        btnSure = findViewById(R.id.privacy_dialog_sure);
    }

    public void setOnSureListener(View.OnClickListener listener) {
        btnSure.setOnClickListener(listener);
    }

    public void setOnCanlceListener(View.OnClickListener listener) {
        btnCancle.setOnClickListener(listener);
    }

    public void setTile(String title) {
        titleText.setText(title);
    }

    public void setMessageText(String message) {
        messageText.setText(message);
    }
}
