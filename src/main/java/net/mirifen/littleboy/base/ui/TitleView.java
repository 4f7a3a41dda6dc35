package net.mirifen.littleboy.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.mirifen.littleboy.R;

/**
 * Title bar of the message screens, built from the title_view layout: back button on the left,
 * the title with the chosen message type (cityTitle) and its "more" button in the middle, and the
 * edit text on the right, hidden until a screen shows it. Screens set the listeners themselves.
 */
public class TitleView extends LinearLayout {

    public Button btnBack;
    public Button btnMore;
    public TextView txtEdit;
    public TextView cityTitle;
    private TextView titleText;

    public TitleView(Context context) {
        super(context);
        init(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.title_view, this, true);
        btnBack = findViewById(R.id.btnBack);
        btnMore = findViewById(R.id.btnMore);
        txtEdit = findViewById(R.id.txtEdit);
        cityTitle = findViewById(R.id.cityTitle);
        titleText = findViewById(R.id.titleText);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
