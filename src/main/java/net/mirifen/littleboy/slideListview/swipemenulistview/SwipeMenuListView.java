package net.mirifen.littleboy.slideListview.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import net.mirifen.littleboy.slideListview.XListView.XListView;

/**
 * An XListView whose rows open a menu (made by the SwipeMenuCreator) when swiped left. A tap on
 * a menu item calls onMenuItemClick with the row's adapter (data) index, not the list position
 * that counts the refresh header. A touch on another row closes the open one.
 */
public class SwipeMenuListView extends XListView {

    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;

    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mTouchState = TOUCH_STATE_NONE;
    // The row under the finger, or the last one touched (which may be open).
    private SwipeMenuLayout mTouchView;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new SwipeMenuAdapter(adapter, this));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    void createMenu(SwipeMenu menu) {
        if (mMenuCreator != null) {
            mMenuCreator.create(menu);
        }
    }

    /**
     * The menu closes after the tap unless the listener answers true.
     */
    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        boolean keepOpen = false;
        if (mOnMenuItemClickListener != null) {
            keepOpen = mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        }
        if (!keepOpen) {
            layout.close();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_STATE_NONE;
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                View view = getChildAt(position - getFirstVisiblePosition());
                SwipeMenuLayout touched = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
                if (mTouchView != null && mTouchView != touched && mTouchView.isOpen()) {
                    mTouchView.close();
                }
                mTouchView = touched;
                if (mTouchView != null) {
                    mTouchView.beginSwipe();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (mTouchState == TOUCH_STATE_X) {
                    mTouchView.swipe(dx);
                    return true;
                }
                if (mTouchState == TOUCH_STATE_NONE) {
                    if (Math.abs(dy) > mTouchSlop) {
                        mTouchState = TOUCH_STATE_Y;
                    } else if (Math.abs(dx) > mTouchSlop && mTouchView != null && mTouchView.hasMenu()) {
                        mTouchState = TOUCH_STATE_X;
                        // The list drops its own handling of this gesture (press, pull) from here.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        mTouchView.swipe(dx);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_X) {
                    mTouchState = TOUCH_STATE_NONE;
                    mTouchView.settle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnMenuItemClickListener {
        /**
         * @param position the row's index in the adapter's data
         * @param menu the row's menu
         * @param index the tapped item's index in the menu
         * @return true to leave the menu open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
