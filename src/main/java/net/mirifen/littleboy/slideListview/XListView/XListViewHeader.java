package net.mirifen.littleboy.slideListview.XListView;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.mirifen.littleboy.R;

/**
 * The pull-to-refresh header of XListView. Its visible height grows with the pull; the content
 * (hint, spinner, last refresh time) sits at the bottom of that visible part.
 */
public class XListViewHeader extends LinearLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    private LinearLayout mContainer;
    private View mContent;
    private ProgressBar mProgressBar;
    private TextView mHintTextView;
    private TextView mTimeTextView;
    private int mState = STATE_NORMAL;

    public XListViewHeader(Context context) {
        super(context);
        // The header starts folded: the container has no height until the list is pulled.
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);

        mContent = mContainer.findViewById(R.id.xlistview_header_content);
        mProgressBar = mContainer.findViewById(R.id.xlistview_header_progressbar);
        mHintTextView = mContainer.findViewById(R.id.xlistview_header_hint_textview);
        mTimeTextView = mContainer.findViewById(R.id.xlistview_header_time);
    }

    public void setState(int state) {
        if (state == mState) {
            return;
        }
        mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_READY:
                mHintTextView.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_REFRESHING:
                mHintTextView.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                mHintTextView.setText(R.string.xlistview_header_hint_normal);
                break;
        }
        mState = state;
    }

    public void setVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }

    /**
     * The fixed height of the content (from the layout): pulling past it makes the header ready to
     * refresh, and a refreshing header stays open at it.
     */
    public int getContentHeight() {
        return mContent.getLayoutParams().height;
    }

    public void setContentVisibility(int visibility) {
        mContent.setVisibility(visibility);
    }

    public void setTime(String time) {
        mTimeTextView.setText(getResources().getString(R.string.xlistview_header_last_time) + time);
    }
}
