/*
 * Margin and height are set on the layout params of the inner content view, so the footer row
 * keeps its place in the list while its content grows or folds. XListView reads the margin back
 * while the list is pulled up and again on release, when it decides whether to load more.
 */
package net.mirifen.littleboy.slideListview.XListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.mirifen.littleboy.R;

/**
 * The load-more footer of XListView: a hint ("查看更多") that turns into a spinner while the next
 * page loads. Pulling up past the last row lifts it by a bottom margin.
 */
public class XListViewFooter extends LinearLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    private View mContent;
    private ProgressBar mProgressBar;
    private TextView mHintView;

    public XListViewFooter(Context context) {
        super(context);
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        addView(moreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContent = moreView.findViewById(R.id.xlistview_footer_content);
        mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }

    public void setState(int state) {
        // STATE_LOADING shows only the spinner. Any other value shows only the hint: READY with
        // its own text, NORMAL and every other value with the normal text.
        mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mHintView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
        mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                : R.string.xlistview_footer_hint_normal);
    }

    public void setBottomMargin(int height) {
        // A negative value is ignored, not clamped, so the margin keeps its previous value.
        if (height < 0) {
            return;
        }
        // The cast to LinearLayout.LayoutParams holds only while the content view's parent in the
        // inflated layout is a LinearLayout.
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        lp.bottomMargin = height;
        mContent.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * Folds the footer to no height, for a list that loads no more.
     */
    public void hide() {
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        // The view stays attached with zero height, so the footer is still the list's last row;
        // show() puts WRAP_CONTENT back.
        lp.height = 0;
        mContent.setLayoutParams(lp);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        mContent.setLayoutParams(lp);
    }
}
