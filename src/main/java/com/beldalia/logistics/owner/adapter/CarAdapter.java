/*
 * Shows a list of Car beans in a ListView, one adapter_car row per car with its number, type name,
 * length in 米, the value of getCar_height in 吨 and the logistics company name. Callers pass the
 * list in the constructor and can swap it through setList, which redraws the list. getView reads
 * each row through getItem and reuses row views by keeping their TextViews in a ViewHolder stored
 * as the view's tag.
 */
package com.beldalia.logistics.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.bean.Car;

import java.util.List;

public class CarAdapter extends BaseAdapter {
    private Context context;
    private List<Car> list;
    public CarAdapter(Context context, List<Car> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows and getItem is not
        // reached.
        return list == null ? 0 : list.size();
    }

    @Override
    public Car getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the given list reference itself and notifies the ListView so it rebinds the visible
     * rows.
     */
    public void setList(List<Car> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Car car = getItem(position);
        // Only a fresh row inflates and looks up its views; a recycled row gets its holder back
        // from the tag, so every field below must be set on each bind or it keeps the previous
        // car's text.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_car,null);
            holder = new ViewHolder();
            holder.tv_carNum = (TextView) convertView.findViewById(R.id.tv_carNum);
            holder.tv_carType = (TextView) convertView.findViewById(R.id.tv_carType);
            holder.tv_carLength = (TextView) convertView.findViewById(R.id.tv_carLength);
            holder.tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);
            holder.companyName = (TextView) convertView.findViewById(R.id.companyName);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_carNum.setText(car.getCar_num());
        holder.tv_carType.setText(car.getCar_type_name());
        holder.tv_carLength.setText(car.getCar_length() + "米");
        holder.tv_weight.setText(car.getCar_height() + "吨");
        holder.companyName.setText(car.getLogistic_name());
        return convertView;
    }
    private class ViewHolder {
        private TextView tv_carNum, tv_carType, tv_carLength, tv_weight, companyName;
    }
}
