package net.mirifen.littleboy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.HashMap;
import java.util.Map;

/**
 * Rows of the message list in edit mode: each row has a check box. map records the boxes ticked,
 * keyed by the row index as text ("0", "1", ...) with true for a ticked row.
 */
public class EditPushAdapter extends PushAdapter {

    public Map<String, Boolean> map = new HashMap<String, Boolean>();

    public EditPushAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.check.setVisibility(View.VISIBLE);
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
