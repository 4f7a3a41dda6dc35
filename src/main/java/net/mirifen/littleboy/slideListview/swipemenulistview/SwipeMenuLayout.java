package net.mirifen.littleboy.slideListview.swipemenulistview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of SwipeMenuListView: the adapter's row view with the menu items lined up behind its
 * right edge. Swiping moves the row left by up to the menu's width and uncovers the menu.
 */
class SwipeMenuLayout extends FrameLayout {

    private View mContentView;
    private LinearLayout mMenuView;
    private SwipeMenu mMenu;
    private int mPosition;
    private int mMenuWidth;
    // How far the row is moved left: 0 closed, mMenuWidth open.
    private int mOffset;
    private int mDownOffset;

    SwipeMenuLayout(View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
        super(contentView.getContext());
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        mContentView = contentView;
        mMenu = menu;
        ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
                contentParams != null ? contentParams.height : LayoutParams.WRAP_CONTENT));

        mMenuView = new LinearLayout(getContext());
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView itemView = new TextView(getContext());
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackground(item.getBackground());
            itemView.setText(item.getTitle());
            itemView.setTextSize(item.getTitleSize());
            itemView.setTextColor(item.getTitleColor());
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT));
            mMenuWidth += item.getWidth();
        }
        addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.RIGHT));
        setOffset(0);
    }

    View getContentView() {
        return mContentView;
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    /**
     * The adapter (data) index of the row now shown here.
     */
    int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    boolean hasMenu() {
        return mMenuWidth > 0;
    }

    boolean isOpen() {
        return mOffset > 0;
    }

    /**
     * Remembers where the row stood when the finger went down, so a swipe can start on an open row.
     */
    void beginSwipe() {
        mDownOffset = mOffset;
    }

    /**
     * Follows the finger: dx is the horizontal distance from where it went down, negative leftward.
     */
    void swipe(float dx) {
        setOffset(Math.max(0, Math.min(mMenuWidth, mDownOffset - (int) dx)));
    }

    /**
     * At the end of a swipe the row opens when more than half the menu shows, else closes.
     */
    void settle() {
        if (mOffset > mMenuWidth / 2) {
            open();
        } else {
            close();
        }
    }

    void open() {
        setOffset(mMenuWidth);
    }

    void close() {
        setOffset(0);
    }

    private void setOffset(int offset) {
        mOffset = offset;
        mContentView.setTranslationX(-offset);
        mMenuView.setTranslationX(mMenuWidth - offset);
    }
}
