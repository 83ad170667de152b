/*
 * Binds a list of PayCenter records to rows of one layout, in one of three modes chosen by the
 * flag string given to the constructor. getView reuses each row through a ViewHolder kept in the
 * view's tag, then fills the same widgets differently per mode. FLAG1 shows company, amount, count
 * and date, with a status chosen from status_ok. FLAG2 hides the count widgets and styles the row
 * by payment status. Any other flag also hides them and styles by the sell-side status. StyleUtils
 * sets the status icons and texts, and setNewList swaps the backing list and redraws.
 */
package com.beldalia.logistics.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.bean.PayCenter;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.List;

public class PayAdapter extends BaseAdapter {
    public final static String FLAG1 = "paycenter";
    public final static String FLAG2 = "orderList";
    public final static String FLAG3 = "collList";

    private Context context;
    private List<PayCenter> list;
    /**
     * Mode key compared with FLAG1 and FLAG2 in getView; any other value, FLAG3 included, selects
     * the last branch. It must not be null, since getView calls equals on it, and it has no
     * setter, so an adapter keeps one mode for its life.
     */
    private String flag;

    public PayAdapter(Context context, List<PayCenter> list, String flag) {
        this.context = context;
        this.flag = flag;
        this.list = list;
    }

    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before data arrives;
        // getItem still indexes the list directly.
        return list == null ? 0 : list.size();
    }

    @Override
    public PayCenter getItem(int position) {
        return list.get(position);
    }

    /**
     * Replaces the reference without copying the list, then notifies the view so getCount and
     * getView run again against the new data.
     */
    public void setNewList(List<PayCenter> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow order, not records, across setNewList
        // calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayCenter obj = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflation and the lookups happen only when no recycled view is passed in; the holder
            // cached in the tag spares later findViewById calls.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pay, null);
            holder = new ViewHolder();
            holder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.nums = (TextView) convertView.findViewById(R.id.nums);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.img_color = (ImageView) convertView.findViewById(R.id.img_color);
            holder.numTip = (TextView) convertView.findViewById(R.id.numTip);
            holder.tv_look = (TextView) convertView.findViewById(R.id.tv_look);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (flag.equals(FLAG1)) {
            holder.tv_company.setText(obj.getLogistic_name());
            holder.amount.setText(obj.getJs_price());
            holder.nums.setText(obj.getRecord());
            holder.tv_date.setText(obj.getAgree_date());
            // Codes "00" and "01" get the simple style with a fixed look label, while "11" hands
            // the separate status field and tv_look to setStatus11. For example, a row with
            // status_ok "11" is styled from getStatus rather than getStatus_ok.
            if ("00".equals(obj.getStatus_ok()) || "01".equals(obj.getStatus_ok())) {
                holder.tv_look.setText("查看");
                StyleUtils.setStatus(obj.getStatus_ok(), holder.img_color, holder.tv_status);
            } else if ("11".equals(obj.getStatus_ok())) {
                StyleUtils.setStatus11(obj.getStatus(), holder.img_color, holder.tv_status, holder.tv_look, true);
            } else {
                // Clears the icon and the status text, and puts back the plain label, so that a
                // recycled row does not keep another row's status or action.
                holder.img_color.setBackground(null);
                holder.tv_status.setText("");
                holder.tv_look.setText("查看");
            }

        } else if (flag.equals(FLAG2)) {
            // These stay hidden for every row of this adapter, because the flag cannot change
            // after construction and the FLAG1 branch never makes them visible.
            holder.numTip.setVisibility(View.GONE);
            holder.nums.setVisibility(View.GONE);
            holder.tv_company.setText(obj.getS_name());
            holder.amount.setText(obj.getAmt());
            holder.tv_date.setText(obj.getCtime());
            StyleUtils.setPayStatus(obj.getStatus(), holder.img_color, holder.tv_status, holder.tv_look, true);
        } else {
            holder.numTip.setVisibility(View.GONE);
            holder.nums.setVisibility(View.GONE);
            holder.tv_company.setText(obj.getB_name());
            holder.amount.setText(obj.getAmt());
            holder.tv_date.setText(obj.getCtime());
            // This mode sets the look label itself because setSellPayStatus is not given tv_look.
            holder.tv_look.setText("查看");
            StyleUtils.setSellPayStatus(obj.getStatus(), holder.img_color, holder.tv_status);
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView tv_company, amount, nums, tv_date, tv_status, numTip, tv_look;
        private ImageView img_color;
    }

}
