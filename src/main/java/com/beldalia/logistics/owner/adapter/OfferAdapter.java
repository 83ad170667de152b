/*
 * Shows offers as rows. The heading depends on the flag: the logistics name, the driver name with
 * the car type, or the net name. Each row also has status text styled through StyleUtils, a price
 * block, a remark and a choice circle. pos holds a locally picked row. setPosition, setFlag and
 * setList each change state and then redraw. The offer's status string also drives the display:
 * "1" forces the filled circle, and "-2", "-1" and "0" hide the circle, the price block and the
 * remark.
 */
package com.beldalia.logistics.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.bean.Offer;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.List;

public class OfferAdapter extends BaseAdapter {

    /**
     * The values are compile-time constants, so getView's switch can use them as case labels;
     * callers pass one of them as flag.
     */
    public static final String FLAG3 = "netList";//物流信息
    public static final String FLAG1 = "organList";//机构信息
    public static final String FLAG2 = "driverList";//司机信息


    private Context context;
    private List<Offer> list;
    /**
     * -1 means no row is picked, because positions start at 0.
     */
    private int pos = -1;
    private String flag;

    public OfferAdapter(Context context, List<Offer> list, String flag) {
        super();
        this.context = context;
        this.list = list;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Offer getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * flag and list are replaced before one notify, so the rebind uses the new heading rule for
     * the new data.
     */
    public void setList(List<Offer> list, String flag) {
        this.flag = flag;
        this.list = list;
        notifyDataSetChanged();
    }

    public void setPosition(int pos) {
        this.pos = pos;
        notifyDataSetChanged();
    }

    public void setFlag(String flag) {
        this.flag = flag;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Offer offer = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_offer, null);
            holder = new ViewHolder();

            holder.offer_company = (TextView) convertView.findViewById(R.id.offer_company);
            holder.offer_remark = (TextView) convertView.findViewById(R.id.offer_remark);
            holder.offer_price = (TextView) convertView.findViewById(R.id.offer_price);
            holder.offer_date = (TextView) convertView.findViewById(R.id.offer_date);
            holder.img_choice = (ImageView) convertView.findViewById(R.id.img_choice);
            holder.listStatus = (TextView) convertView.findViewById(R.id.listStatus);
            holder.rl_price = (RelativeLayout) convertView.findViewById(R.id.rl_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (flag) {
            case FLAG1:
                holder.offer_company.setText(offer.getLogistic_name());
                break;
            case FLAG2:
                // For example, driver name A and car type B give the heading "A(B)".
                holder.offer_company.setText(offer.getDriver_name() + "(" + offer.getCar_type() + ")");
                break;
            case FLAG3:
                holder.offer_company.setText(offer.getNet_name());
                break;
        }
        StyleUtils.setOfferStatus(context, offer.getStatus(), holder.listStatus);
        holder.offer_remark.setText(offer.getRemark());
        holder.offer_price.setText(offer.getPrice());
        holder.offer_date.setText(offer.getCdate());

        // Status "1" is checked before pos, so such a row stays filled whatever is picked. For
        // example, with row 0 at status "1" and pos = 2, rows 0 and 2 both show the filled circle.
        if ("1".equals(offer.getStatus())) {
            holder.img_choice.setBackgroundResource(R.mipmap.blue_c);
        } else if (pos == position) {
            holder.img_choice.setBackgroundResource(R.mipmap.blue_c);
        } else {
            holder.img_choice.setBackgroundResource(R.drawable.grey_circle);
        }
        // Visibility is set in both branches because rows are recycled; otherwise a view hidden
        // for one of these statuses would stay hidden for the next offer bound to it.
        if ("-2".equals(offer.getStatus()) || "-1".equals(offer.getStatus()) || "0".equals(offer.getStatus())) {
            holder.img_choice.setVisibility(View.GONE);
            holder.rl_price.setVisibility(View.GONE);
            holder.offer_remark.setVisibility(View.GONE);
        } else {
            holder.img_choice.setVisibility(View.VISIBLE);
            holder.rl_price.setVisibility(View.VISIBLE);
            holder.offer_remark.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @SuppressWarnings("hiding")
    private class ViewHolder {
        private TextView offer_company, offer_remark, offer_price, offer_date, listStatus;
        private ImageView img_choice;
        private RelativeLayout rl_price;
    }
}
