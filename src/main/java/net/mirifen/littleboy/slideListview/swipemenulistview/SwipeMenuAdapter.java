/*
 * A new SwipeMenuLayout is built only for a fresh row, and a recycled one is reused with its
 * content view refilled by the wrapped adapter. Every other call is passed straight to the wrapped
 * adapter. Because view types are forwarded, a recycled layout comes back only for a row of the
 * same type, so the menu built for that type still fits.
 */
package net.mirifen.littleboy.slideListview.swipemenulistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the adapter given to SwipeMenuListView: every row view of it is put in a SwipeMenuLayout
 * with a menu made by the list's creator. Positions are the wrapped adapter's own.
 */
class SwipeMenuAdapter implements WrapperListAdapter {

    private ListAdapter mAdapter;
    private SwipeMenuListView mListView;

    SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
        mAdapter = adapter;
        mListView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout;
        if (convertView == null) {
            // Passing null makes the wrapped adapter build a new content view. The menu gets this
            // row's view type before the list's creator fills it.
            View contentView = mAdapter.getView(position, null, parent);
            SwipeMenu menu = new SwipeMenu(mAdapter.getItemViewType(position));
            mListView.createMenu(menu);
            layout = new SwipeMenuLayout(contentView, menu, mListView);
        } else {
            // A reused row shows another item, so it starts closed.
            layout = (SwipeMenuLayout) convertView;
            layout.close();
            // The returned view is ignored, so the wrapped adapter has to bind the new item into
            // the view it is given.
            mAdapter.getView(position, layout.getContentView(), parent);
        }
        // This is set on every call, because a recycled layout would otherwise keep the position
        // of the item it showed before.
        layout.setPosition(position);
        return layout;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go straight to the wrapped adapter, so its change notices reach the list
        // without passing through this wrapper.
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }
}
