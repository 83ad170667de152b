/*
 * Shows a list of Payfor records as rows with payer, price, date and status name, and forwards two
 * row actions to a PListener set by setListener. getView reuses rows through a ViewHolder in the
 * view tag. StyleUtils.setPayforStatus styles the operation and look buttons and the icon from the
 * status name. Fresh click handlers are bound on every call, so a recycled row acts on its current
 * record; the listener must be set before any row is clicked, since the handlers call it directly.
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
import com.beldalia.logistics.owner.bean.Payfor;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.List;

public class PayforAdapter extends BaseAdapter {
    private Context context;
    private List<Payfor> list;
    private PListener listener;

    /**
     * Callback for the row buttons: modify receives the whole record from the operation button,
     * while lookDetailed receives only its fund order id from the look button.
     */
    public interface PListener {
        void modify(Payfor obj);

        void lookDetailed(String fund_order_id);
    }

    public PayforAdapter(Context context, List<Payfor> list) {
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Payfor getItem(int position) {
        return list.get(position);
    }

    public void setNewList(List<Payfor> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click handlers below can capture this row's record.
        final Payfor obj = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_payf, null);
            holder = new ViewHolder();
            holder.tv_payer = (TextView) convertView.findViewById(R.id.tv_payer);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_opera = (TextView) convertView.findViewById(R.id.tv_opera);
            holder.img_color = (ImageView) convertView.findViewById(R.id.img_color);
            holder.tv_look = (TextView) convertView.findViewById(R.id.tv_look);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_payer.setText(obj.getPayer_name());
        holder.tv_price.setText(obj.getPrice());
        holder.tv_date.setText(obj.getCtime());
        holder.tv_status.setText(obj.getStatus_name());
        StyleUtils.setPayforStatus(holder.tv_opera,holder.tv_look, obj.getStatus_name(), holder.img_color);
        // Registering again replaces the handler the recycled view held, so a click refers to the
        // record bound last, not to the row the view first showed.
        holder.tv_opera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.modify(obj);
            }
        });
        holder.tv_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.lookDetailed(obj.getFund_order_id());
            }
        });
        return convertView;
    }

    /**
     * Stored by reference and read at click time, so a later call redirects clicks on rows already
     * on screen.
     */
    public void setListener(PListener listener) {
        this.listener = listener;
    }

    private class ViewHolder {
        private TextView tv_payer, tv_price, tv_date, tv_status, tv_opera,tv_look;
        private ImageView img_color;
    }

}
