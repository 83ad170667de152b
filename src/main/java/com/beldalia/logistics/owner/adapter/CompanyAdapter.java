/*
 * Shows Company beans in adapter_company rows: company name, contact, region and phone, a car
 * count with its icon, and a follow button. The follow button's label and style depend on the
 * follow status. getView binds each row from getItem and reuses row views through a ViewHolder
 * kept in the tag. setList swaps in a new list and redraws.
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
import com.beldalia.logistics.owner.bean.Company;

import java.util.List;

public class CompanyAdapter extends BaseAdapter {
    private Context context;
    private List<Company> list;
    private boolean flag;
    public CompanyAdapter(Context context, List<Company> list, boolean flag) {
        this.context = context;
        this.list = list;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Company getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setList(List<Company> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Company company = getItem(position);
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_company,null);
            holder = new ViewHolder();
            holder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
            holder.tv_follow = (TextView) convertView.findViewById(R.id.tv_follow);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_follow = (TextView) convertView.findViewById(R.id.tv_follow);
            holder.img_car = (ImageView) convertView.findViewById(R.id.img_car);
            holder.img_link = (ImageView) convertView.findViewById(R.id.img_link);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_company.setText(company.getCompany());
        holder.tv_name.setText(company.getContact());
        holder.tv_address.setText(company.getRegional_name());
        holder.tv_phone.setText(company.getTel());
        // car_total is a numeric string. Null, or a value that parses to 0, hides both the car
        // icon and the count: "0" or "00" hide them, while "3" shows "3辆". A non-numeric string
        // makes Integer.parseInt throw NumberFormatException.
        holder.img_car.setVisibility(company.getCar_total()==null || Integer.parseInt(company.getCar_total()) == 0?View.GONE:View.VISIBLE);
        holder.tv_num.setVisibility(company.getCar_total()==null || Integer.parseInt(company.getCar_total()) == 0?View.GONE:View.VISIBLE);
        holder.tv_num.setText(company.getCar_total()+"辆");
        // Only the exact string "0" counts as not followed and shows "关注" in orange1 on the role
        // drawable. Any other value, null included, shows "取消关注" in the more color on blue6. Text,
        // color and background are set in both branches, so a recycled row keeps none of the
        // previous company's look.
        if("0".equals(company.getStatus_follow())){
            holder.tv_follow.setText("关注");
            holder.tv_follow.setTextColor(context.getResources().getColor(R.color.orange1));
            holder.tv_follow.setBackgroundResource(R.drawable.role);
        }else {
            holder.tv_follow.setText("取消关注");
            holder.tv_follow.setTextColor(context.getResources().getColor(R.color.more));
            holder.tv_follow.setBackgroundResource(R.drawable.blue6);
        }
        return convertView;
    }

    private class ViewHolder {

        private TextView tv_company, tv_name, tv_address, tv_phone, tv_num, tv_follow;
        private ImageView img_car, img_link;

    }
}
