/*
 * Shows Driver beans in adapter_driver rows with name, mobile, car number, car type and tonnage,
 * plus location and last update time when a district is known. The flag given to the constructor
 * switches between two modes: true shows getCar_type and a delete button, false shows
 * getCar_type_name and hides delete. Delete taps go to a DListener, which must be set through
 * setListener before any tap. setNewList swaps the list and redraws, and rows reuse their views
 * through a ViewHolder tag.
 */
package com.beldalia.logistics.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.bean.Driver;

import java.util.List;

public class DriverAdapter extends BaseAdapter {
    private Context context;
    private List<Driver> list;
    private boolean flag;
    private DListener listener;
    public DriverAdapter(Context context, List<Driver> list, boolean flag) {
        this.context = context;
        this.list = list;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Driver getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    public void setNewList(List<Driver> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Driver driver = getItem(position);
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_driver,null);
            holder = new ViewHolder();
            holder.driverName = (TextView) convertView.findViewById(R.id.driverName);
            holder.driverMobile = (TextView) convertView.findViewById(R.id.driverMobile);
            holder.carNums = (TextView) convertView.findViewById(R.id.carNums);
            holder.carTypeName = (TextView) convertView.findViewById(R.id.carTypeName);
            holder.carHeight = (TextView) convertView.findViewById(R.id.carHeight);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.updataTime = (TextView) convertView.findViewById(R.id.updataTime);
            holder.driver_delete = (TextView) convertView.findViewById(R.id.driver_delete);
            holder.ll_location = (LinearLayout) convertView.findViewById(R.id.ll_location);
            holder.ll_updateTime = (LinearLayout) convertView.findViewById(R.id.ll_updateTime);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.driverName.setText(driver.getDriver_name());
        holder.driverMobile.setText(driver.getDriver_mobile());
        holder.carNums.setText(driver.getCar_num());
        holder.carTypeName.setText(flag?driver.getCar_type():driver.getCar_type_name());
        // getCar_height is shown with the 吨 suffix, so "10" becomes "10吨".
        holder.carHeight.setText(driver.getCar_height() + "吨");
        // The location row and the update-time row both depend only on the district. A null or
        // empty district hides both, so a driver with a last time but no district shows neither.
        holder.ll_location.setVisibility(driver.getDistrict() == null || driver.getDistrict().length() == 0?View.GONE:View.VISIBLE);
        holder.ll_updateTime.setVisibility(driver.getDistrict() == null || driver.getDistrict().length() == 0?View.GONE:View.VISIBLE);
        holder.location.setText(driver.getDistrict());
        holder.updataTime.setText(driver.getLast_time());
        // The delete button shows only when flag is true, but the listener is set either way. It
        // captures this bind's driver, so a recycled row deletes the driver it now shows.
        holder.driver_delete.setVisibility(flag?View.VISIBLE:View.GONE);
        holder.driver_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.deleteDriver(driver.getId());
            }
        });
        return convertView;
    }
    /**
     * Gets the id of the driver whose delete button was tapped.
     */
    public interface DListener{
        void deleteDriver(String driver_id);
    }
    public void setListener(DListener listener){
        this.listener = listener;
    }
    private class ViewHolder {
        private TextView driverName, driverMobile, carNums, carTypeName, carHeight, updataTime, location, driver_delete;
        private LinearLayout ll_location, ll_updateTime;
    }
}
