package net.mirifen.littleboy.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import net.mirifen.littleboy.R;

/**
 * The "loading" spinner shown while a request runs; the caller shows and dismisses it. A touch
 * outside does not close it.
 */
public class Loading_view extends Dialog {

    public Loading_view(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.loading_view_dialog);
        setCanceledOnTouchOutside(false);
    }
}
