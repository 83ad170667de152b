/*
 * Lists contacts from Person records for MyInforActivity in one of two modes picked by a flag
 * string: "consignor" reads the pcon_ fields, and any other flag reads the scon_ fields. setFlag
 * swaps mode and data together and redraws, while setNewList changes only the data. getView reuses
 * rows through a ViewHolder, hides the company line when it is null or empty, and joins area name
 * and address into one line. Each row's edit button calls editLink on the activity with the
 * current flag and the row position.
 */
package com.beldalia.logistics.owner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.activity.MyInforActivity;
import com.beldalia.logistics.owner.bean.Person;

import java.util.List;

/**
 * 常用联系人的适配器
 */

public class PersonAdapter extends BaseAdapter {

    /**
     * Held as the concrete activity type, not a plain Context, because the edit handler calls its
     * editLink method; it also serves as the inflation context.
     */
    private MyInforActivity context;
    private List<Person> list;
    private String flag;
    private int currentCheck=-1;

    public PersonAdapter(MyInforActivity context, List<Person> list, String flag) {
        this.flag = flag;
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Person getItem(int position) {
        return list.get(position);
    }

    public void setNewList(List<Person> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * List and flag are both assigned before the single notify, so the redraw sees the new mode
     * and the new data at once.
     */
    public void setFlag(String flag,List<Person> list) {
        this.list = list;
        this.flag = flag;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Person obj = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_person, null);
            holder = new ViewHolder();
            holder.commonName = (TextView) convertView.findViewById(R.id.commonName);
            holder.commonTel = (TextView) convertView.findViewById(R.id.commonTel);
            holder.commonCompany = (TextView) convertView.findViewById(R.id.commonCompany);
            holder.commonAddress = (TextView) convertView.findViewById(R.id.commonAddress);
            holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The flag must not be null, since equals is called on it; only the exact string
        // "consignor" picks the pcon_ fields.
        if (flag.equals("consignor")) {
            holder.commonName.setText(obj.getPcon_contact());
            holder.commonTel.setText(obj.getPcon_mobile());
            // Visibility is set in both branches because a recycled row may carry VISIBLE or GONE
            // from another contact; a null or empty company hides the line.
            if (obj.getPcon_company()!=null && !obj.getPcon_company().isEmpty()){
                holder.commonCompany.setVisibility(View.VISIBLE);
                holder.commonCompany.setText(obj.getPcon_company());
            }else {
                holder.commonCompany.setVisibility(View.GONE);
            }
            // Plain concatenation with no separator; a null area name or address shows as the text
            // "null".
            holder.commonAddress.setText(obj.getPcon_area_name() +obj.getPcon_address() );
        } else {
            holder.commonName.setText(obj.getScon_contact());
            holder.commonTel.setText(obj.getScon_mobile());
            if (obj.getScon_company()!=null && !obj.getScon_company().isEmpty()){
                holder.commonCompany.setVisibility(View.VISIBLE);
                holder.commonCompany.setText(obj.getScon_company());
            }else {
                holder.commonCompany.setVisibility(View.GONE);
            }
            holder.commonAddress.setText(obj.getScon_area_name() +obj.getScon_address());
        }

        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read when the click happens, not when the row is bound, and is
                // passed with the row position.
                context.editLink(flag,position);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private TextView commonName, commonTel, commonCompany, commonAddress, tv_edit;
    }

}
