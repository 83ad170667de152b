/*
 * Lists TranRecord entries as rows of time, id, amount and status, reusing each row through a
 * ViewHolder in its tag. The status view and the record's status go to
 * StyleUtils.setRecordsStatus, and the string it returns is then set on that same view. setNewList
 * swaps the data reference and redraws.
 */
package com.beldalia.logistics.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.bean.TranRecord;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.List;

public class TranRecordsAdapter extends BaseAdapter {
    private Context context;
    private List<TranRecord> list;

    public TranRecordsAdapter(Context context, List<TranRecord> list) {
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        // A null list reads as zero rows; getItem indexes the list directly.
        return list == null ? 0 : list.size();
    }

    @Override
    public TranRecord getItem(int position) {
        return list.get(position);
    }

    public void setNewList(List<TranRecord> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TranRecord obj = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_tranrecords, null);
            holder = new ViewHolder();
            holder.tranId=(TextView) convertView.findViewById(R.id.tranId);
            holder.amount=(TextView) convertView.findViewById(R.id.amount);
            holder.status=(TextView) convertView.findViewById(R.id.status);
            holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.create_time.setText(obj.getCtime());
        holder.tranId.setText(obj.getId());
        // The unit is added by concatenation, e.g. amount "50" shows as "50 (元)".
        holder.amount.setText(obj.getAmount() + " (元)");
        // The returned string is set after the call finishes, so it replaces any text the call
        // itself put on the view.
        holder.status.setText(StyleUtils.setRecordsStatus(context,holder.status,obj.getStatus()));
        return convertView;
    }

    private class ViewHolder {
        private TextView create_time, tranId, amount,status;
    }

}
