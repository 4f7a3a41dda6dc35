package net.mirifen.littleboy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mirifen.littleboy.R;
import net.mirifen.littleboy.model.PushMsgObject;

/**
 * Rows of the message list in edit mode: each row has a check box. map records the boxes ticked,
 * keyed by the row index as text ("0", "1", ...) with true for a ticked row.
 */
public class EditPushAdapter extends BaseAdapter {

    public Map<String, Boolean> map = new HashMap<String, Boolean>();

    private LayoutInflater inflater;
    private List<PushMsgObject> list = new ArrayList<PushMsgObject>();

    public EditPushAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void update(List<PushMsgObject> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PushAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.push_list_item, parent, false);
            holder = new PushAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PushAdapter.ViewHolder) convertView.getTag();
        }
        holder.bind(list.get(position));
        final CheckBox check = holder.check;
        Boolean checked = map.get(String.valueOf(position));
        check.setChecked(checked != null && checked);
        // A click listener (not a checked-change one) so that setChecked on a reused row does not
        // write into map.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.put(String.valueOf(position), check.isChecked());
            }
        });
        return convertView;
    }
}
