/*
 * Lists TypeOfCar names in item_car rows for a popup menu, styling each row by its place and its
 * name. Every row but the last shows a divider view on a white background, while the last hides
 * the divider and uses the white3_shape drawable. The entries "全部" and "状态选择" are drawn in black
 * and all others in grey1. setNewList swaps the list and redraws, and row views are reused through
 * a ViewHolder tag.
 */
package com.beldalia.logistics.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.bean.TypeOfCar;

import java.util.List;

public class CarPopupAdapter extends BaseAdapter {
    private List<TypeOfCar> list;
    private Context context;

    public CarPopupAdapter(Context context, List<TypeOfCar> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public TypeOfCar getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference and notifies the ListView; since row styling depends on
     * list.size(), the row that used to be last is restyled as well.
     */
    public void setNewList(List<TypeOfCar> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        TypeOfCar type = list.get(position);
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_car,null);
            holder = new ViewHolder();
            holder.carType = (TextView) convertView.findViewById(R.id.carType);
            holder.carView = convertView.findViewById(R.id.carView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.carType.setText(type.getName());
        // With three types, positions 0 and 1 keep the divider and position 2 alone gets the
        // closing shape. Both branches set the background and the divider visibility because views
        // are recycled.
        if(position < list.size() - 1) {
            holder.carView.setVisibility(View.VISIBLE);
            holder.carType.setBackgroundResource(R.color.white);
        }else{
            holder.carType.setBackgroundResource(R.drawable.white3_shape);
            holder.carView.setVisibility(View.GONE);
        }
        if(type.getName().equals("全部") || type.getName().equals("状态选择")){
            holder.carType.setTextColor(context.getResources().getColor(R.color.black));
        }else {
            holder.carType.setTextColor(context.getResources().getColor(R.color.grey1));
        }
        return convertView;
    }
    private class ViewHolder{
        private TextView  carType;
        private View carView;
    }
}
