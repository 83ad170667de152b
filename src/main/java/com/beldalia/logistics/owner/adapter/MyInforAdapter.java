/*
 * Lists common addresses as area and address text, with an edit label on each row that calls back
 * to MyInforActivity.editLink with the adapter's current flag and the row position. setNewList
 * replaces the flag and the list together and then redraws, so the rebound rows report the new
 * flag.
 */
package com.beldalia.logistics.owner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.activity.MyInforActivity;
import com.beldalia.logistics.owner.bean.CommonAddress;

import java.util.List;

public class MyInforAdapter extends BaseAdapter {
    private MyInforActivity context;
    private List<CommonAddress> list;
    private String flag;

    public MyInforAdapter(MyInforActivity context,
                          List<CommonAddress> list, String flag) {
        super();
        this.context = context;
        this.list = list;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public CommonAddress getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The flag is stored before the redraw, so listeners made during the rebind capture the new
     * flag.
     */
    public void setNewList(String flag, List<CommonAddress> list) {
        this.flag = flag;
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonAddress ad = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the parent's layout params are not applied to the
            // row root.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_address, null);
            holder = new ViewHolder();

            holder.addArea = (TextView) convertView.findViewById(R.id.addArea);
            holder.addAddress = (TextView) convertView.findViewById(R.id.addAddress);
            holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.addArea.setText(ad.getArea_name());
        holder.addAddress.setText(ad.getAddress());
        // The listener is replaced on each bind, so a recycled row passes its present position to
        // editLink and not an earlier one.
        holder.tv_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                context.editLink(flag, position);
            }
        });
        return convertView;
    }

    @SuppressWarnings("hiding")
    private class ViewHolder {
        private TextView addArea, addAddress;
        private TextView tv_edit;
    }
}
