/*
 * Lists Address names in city_item rows for picking a city, drawing the "全部" entry in black and
 * every other name in grey1. The list comes from the constructor or from setNewList, and row views
 * are reused through a ViewHolder kept in each view's tag.
 */
package com.beldalia.logistics.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.bean.Address;

import java.util.List;

public class CityItemAdapter extends BaseAdapter {
    private Context context;
    private List<Address> list;
    public CityItemAdapter(Context context, List<Address> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return list == null ? 0 : list.size();
    }

    @Override
    public Address getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the given list reference and tells the ListView to rebind every visible row.
     */
    public void setNewList(List<Address> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Address address = list.get(position);
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.city_item,null);
            holder = new ViewHolder();
            holder.tv_select = (TextView) convertView.findViewById(R.id.tv_select);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_select.setText(address.getName());
        // The color is set in both branches because a recycled row that showed "全部" would
        // otherwise stay black. A null name makes this equals call throw.
        if(address.getName().equals("全部")){
            holder.tv_select.setTextColor(context.getResources().getColor(R.color.black));
        }else {
            holder.tv_select.setTextColor(context.getResources().getColor(R.color.grey1));
        }
        return convertView;
    }
    private class ViewHolder{
        private TextView tv_select;
    }
}
