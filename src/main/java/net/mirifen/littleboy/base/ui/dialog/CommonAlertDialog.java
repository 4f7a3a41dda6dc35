/*
 * A dialog whose view is built in code when it is first shown, and whose texts, type and button
 * state are kept in fields. Each setter stores its value and calls refresh, which copies the
 * fields onto the views once they exist, so calls made before show() take effect at onCreate. Only
 * PROGRESS_TYPE changes the layout in refresh: it shows the spinner and hides both buttons, while
 * other types show the confirm button. Button clicks go to the listeners set, or close the dialog
 * when none is set.
 */
package net.mirifen.littleboy.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's alert: a title, a content line and confirm / cancel buttons. Type 3 asks (confirm,
 * and cancel when showCancelButton(true)); type 5 shows progress and no buttons. The setters
 * return the dialog, so calls can be chained.
 */
public class CommonAlertDialog extends Dialog implements View.OnClickListener {

    public static final int NORMAL_TYPE = 0;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    public interface OnSweetClickListener {
        void onClick(CommonAlertDialog sweetAlertDialog);
    }

    private int alertType;
    private String titleText;
    private String contentText;
    private String confirmText = "确定";
    private boolean showCancel;
    private OnSweetClickListener confirmClickListener;
    private OnSweetClickListener cancelClickListener;

    private TextView titleView;
    private TextView contentView;
    private ProgressBar progressBar;
    private Button confirmButton;
    private Button cancelButton;

    public CommonAlertDialog(Context context, int alertType, boolean canceledOnTouchOutside) {
        super(context);
        this.alertType = alertType;
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 16 dp in pixels; with density 2.0 that is 32 px on each side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(context);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        contentView = new TextView(context);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(this);
        confirmButton = new Button(context);
        confirmButton.setOnClickListener(this);
        // Cancel is added first, so it sits left of confirm.
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        root.addView(progressBar);
        root.addView(titleView);
        root.addView(contentView);
        root.addView(buttons);
        setContentView(root);
        // Applies whatever the setters stored before the views existed.
        refresh();
    }

    private void refresh() {
        // Before onCreate the views are null; the fields keep the values until then.
        if (titleView == null) {
            return;
        }
        boolean progress = alertType == PROGRESS_TYPE;
        progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        titleView.setText(titleText);
        contentView.setText(contentText);
        // Hidden when the content is null or empty.
        contentView.setVisibility(TextUtils.isEmpty(contentText) ? View.GONE : View.VISIBLE);
        confirmButton.setText(confirmText);
        confirmButton.setVisibility(progress ? View.GONE : View.VISIBLE);
        // Example: WARNING_TYPE with showCancelButton(true) shows both buttons; PROGRESS_TYPE
        // hides both whatever showCancel is.
        cancelButton.setVisibility(!progress && showCancel ? View.VISIBLE : View.GONE);
    }

    public void changeAlertType(int alertType) {
        this.alertType = alertType;
        refresh();
    }

    public CommonAlertDialog setTitleText(String text) {
        titleText = text;
        refresh();
        return this;
    }

    public CommonAlertDialog setContentText(String text) {
        contentText = text;
        refresh();
        return this;
    }

    public CommonAlertDialog setConfirmText(String text) {
        confirmText = text;
        refresh();
        return this;
    }

    public CommonAlertDialog showCancelButton(boolean isShow) {
        showCancel = isShow;
        refresh();
        return this;
    }

    public CommonAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public CommonAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the confirm button counts as cancel.
        OnSweetClickListener listener = v == confirmButton ? confirmClickListener : cancelClickListener;
        if (listener != null) {
            // A set listener replaces the default close; the dialog stays open unless the listener
            // dismisses it.
            listener.onClick(this);
        } else if (v == confirmButton) {
            dismiss();
        } else {
            // cancel() also runs any OnCancelListener of the dialog, which dismiss() does not.
            cancel();
        }
    }
}
