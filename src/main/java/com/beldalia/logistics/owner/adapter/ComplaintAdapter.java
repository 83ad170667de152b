/*
 * Lists Complaint beans in adapter_complaint rows showing title, respondent, time and reply, plus
 * a delete button. The adapter holds the ComplaintActivity itself rather than a plain Context, so
 * a tap on delete can call the activity's deleteTip with the complaint id. The activity also
 * supplies the inflater and the color resources. setNewList swaps the list and redraws, and rows
 * reuse their views through a ViewHolder tag.
 */
package com.beldalia.logistics.owner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.activity.ComplaintActivity;
import com.beldalia.logistics.owner.bean.Complaint;

import java.util.List;

public class ComplaintAdapter extends BaseAdapter {
    private ComplaintActivity context;
    private List<Complaint> list;
    public ComplaintAdapter(ComplaintActivity context, List<Complaint> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Complaint getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the given list reference and tells the ListView to rebind every visible row.
     */
    public void setNewList(List<Complaint> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Complaint complaint = list.get(position);
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_complaint,null);
            holder = new ViewHolder();
            holder.complaint_title = (TextView) convertView.findViewById(R.id.complaint_title);
            holder.complaint_name = (TextView) convertView.findViewById(R.id.complaint_name);
            holder.complaint_date = (TextView) convertView.findViewById(R.id.complaint_date);
            holder.complaint_replay = (TextView) convertView.findViewById(R.id.complaint_replay);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.complaint_title.setText(complaint.getTitle());
        holder.complaint_name.setText(complaint.getRespondent_name());
        holder.complaint_date.setText(complaint.getCtime());
        // A null reply shows "未回复" in the more color. Any non-null reply, even an empty string, is
        // shown as it is in black1.
        if(complaint.getReply() == null){
            holder.complaint_replay.setText("未回复");
            holder.complaint_replay.setTextColor(context.getResources().getColor(R.color.more));
        }else {
            holder.complaint_replay.setText(complaint.getReply());
            holder.complaint_replay.setTextColor(context.getResources().getColor(R.color.black1));
        }
        // A new listener is set on every bind and captures this call's complaint. A recycled row
        // therefore deletes the complaint it now shows, not the one it was first built for.
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.deleteTip(complaint.getId());
            }
        });
        return convertView;
    }
    private class ViewHolder{
        private TextView complaint_title, complaint_name, complaint_date,
                complaint_replay,tv_delete;
    }
}
