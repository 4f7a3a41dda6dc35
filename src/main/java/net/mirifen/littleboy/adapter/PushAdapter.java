package net.mirifen.littleboy.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.mirifen.littleboy.R;
import net.mirifen.littleboy.model.PushMsgObject;

/**
 * Rows of the message list: title, content as plain text, and a mark on unread messages.
 * update() takes the caller's list itself, so later changes to it show on the next update.
 */
public class PushAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PushMsgObject> list = new ArrayList<PushMsgObject>();

    public PushAdapter(Context context) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.push_list_item, parent, false);
            holder = new ViewHolder(convertView);
            holder.check.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(list.get(position));
        return convertView;
    }

    static class ViewHolder {
        CheckBox check;
        TextView title;
        TextView content;
        View unread;

        ViewHolder(View row) {
            check = row.findViewById(R.id.push_item_check);
            title = row.findViewById(R.id.push_item_title);
            content = row.findViewById(R.id.push_item_content);
            unread = row.findViewById(R.id.push_item_unread);
        }

        void bind(PushMsgObject msg) {
            title.setText(msg.getTitle());
            // The content may be HTML (the detail screen renders it); the row shows its text.
            content.setText(msg.getContent() == null ? "" : Html.fromHtml(msg.getContent()).toString());
            unread.setVisibility(msg.getRead() == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
