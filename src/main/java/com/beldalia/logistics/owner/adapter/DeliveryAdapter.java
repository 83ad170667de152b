/*
 * Shows Waybill beans as waybill_route rows with the route, product, date and amount. When flag is
 * true, each row also gets a status label and dot plus three action buttons whose set and labels
 * depend on the waybill status. getView binds each row, reusing views through a ViewHolder tag,
 * then setBtnListener attaches click handlers that forward the current waybill to a
 * DeliveryCallBack. The callback must be set through setListener before any button is tapped,
 * because the handlers call it directly. setNewList swaps in a new list and redraws.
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
import com.beldalia.logistics.owner.bean.Waybill;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.List;

public class DeliveryAdapter extends BaseAdapter {
    private Context context;
    private List<Waybill> list;
    private DeliveryCallBack listener;
    /**
     * When true, rows show the operation bar with the status and buttons; when false, that bar is
     * hidden.
     */
    private boolean flag;

    public DeliveryAdapter(Context context, List<Waybill> list, boolean flag) {
        this.context = context;
        this.flag = flag;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Waybill getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setNewList(List<Waybill> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Waybill waybill = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.waybill_route, null);
            holder = new ViewHolder();
            holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
            holder.tv_to = (TextView) convertView.findViewById(R.id.tv_to);
            holder.goods = (TextView) convertView.findViewById(R.id.goods);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.waybill_status = (TextView) convertView.findViewById(R.id.waybill_status);
            holder.ctime = (TextView) convertView.findViewById(R.id.ctime);
            holder.lnsurance = (TextView) convertView.findViewById(R.id.lnsurance);
            holder.complaint = (TextView) convertView.findViewById(R.id.complaint);
            holder.evaluate = (TextView) convertView.findViewById(R.id.evaluate);
            holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
            holder.tv_look = (TextView) convertView.findViewById(R.id.tv_look);
            holder.rl_operation = (RelativeLayout) convertView.findViewById(R.id.rl_operation);
            holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Area names are set raw first, then each is handed with its view to
        // StyleUtils.subStringArea. The product goes only through StyleUtils.subStringProduct.
        holder.tv_from.setText(waybill.getFrom_area_name());
        holder.tv_to.setText(waybill.getTo_area_name());
        StyleUtils.subStringArea(waybill.getFrom_area_name(), holder.tv_from);
        StyleUtils.subStringArea(waybill.getTo_area_name(), holder.tv_to);
        StyleUtils.subStringProduct(waybill.getProduct(),holder.goods);
        holder.ctime.setText(waybill.getCdate());
        holder.num.setText(waybill.getAmount());
        // An amount of "协商" is shown without the unit label; any other amount, such as "3000",
        // keeps the unit beside it.
        if ("协商".equals(waybill.getAmount())) {
            holder.tv_unit.setVisibility(View.GONE);
        } else {
            holder.tv_unit.setVisibility(View.VISIBLE);
        }
        if (flag) {
            holder.tv_look.setVisibility(View.GONE);
            holder.rl_operation.setVisibility(View.VISIBLE);
            // A null status returns before the status styling and before setBtnListener, with the
            // three buttons hidden, so a recycled row offers none of an earlier waybill's actions.
            if(waybill.getStatus() == null){
                holder.lnsurance.setVisibility(View.GONE);
                holder.complaint.setVisibility(View.GONE);
                holder.evaluate.setVisibility(View.GONE);
                return convertView;
            }
            // Every case sets the visibility of all three buttons, because a recycled row may
            // still show the previous waybill's buttons and labels.
            switch (waybill.getStatus()) {
                // Status "0" takes its look from StyleUtils.setColor0, using status_a. A status_a
                // of "1" hides all buttons. Any other status_a, null included, shows only
                // evaluate, relabelled "取消".
                case "0":
                    StyleUtils.setColor0(waybill.getStatus_a(), holder.img_status, holder.waybill_status);
                    if ("1".equals(waybill.getStatus_a())) {
                        holder.lnsurance.setVisibility(View.GONE);
                        holder.complaint.setVisibility(View.GONE);
                        holder.evaluate.setVisibility(View.GONE);
                    } else {
                        holder.lnsurance.setVisibility(View.GONE);
                        holder.complaint.setVisibility(View.GONE);
                        holder.evaluate.setVisibility(View.VISIBLE);
                        holder.evaluate.setText("取消");
                    }
                    break;
                // Statuses "1" and "2" show all three buttons with evaluate labelled "评价". Status
                // "1" styles the status from the whole waybill through setColor1, and "2" styles
                // it from the status string through setColor.
                case "1":
                    holder.lnsurance.setVisibility(View.VISIBLE);
                    holder.complaint.setVisibility(View.VISIBLE);
                    holder.evaluate.setVisibility(View.VISIBLE);
                    holder.evaluate.setText("评价");
                    StyleUtils.setColor1(waybill, holder.img_status, holder.waybill_status);
                    break;
                case "2":
                    holder.lnsurance.setVisibility(View.VISIBLE);
                    holder.complaint.setVisibility(View.VISIBLE);
                    holder.evaluate.setVisibility(View.VISIBLE);
                    holder.evaluate.setText("评价");
                    StyleUtils.setColor(waybill.getStatus(), holder.img_status, holder.waybill_status);
                    break;
                // Status "5" is styled here with the fixed text "达成赔付" and the greencircle
                // drawable instead of a StyleUtils call, and it offers no buttons.
                case "5":
                    holder.lnsurance.setVisibility(View.GONE);
                    holder.complaint.setVisibility(View.GONE);
                    holder.evaluate.setVisibility(View.GONE);
                    holder.waybill_status.setText("达成赔付");
                    holder.img_status.setBackgroundResource(R.drawable.greencircle);
                    break;
                // Any other status hides the buttons and leaves the styling to
                // StyleUtils.setColor.
                default:
                    holder.lnsurance.setVisibility(View.GONE);
                    holder.complaint.setVisibility(View.GONE);
                    holder.evaluate.setVisibility(View.GONE);
                    StyleUtils.setColor(waybill.getStatus(), holder.img_status, holder.waybill_status);
                    break;

            }
        } else {
            holder.rl_operation.setVisibility(View.GONE);
        }
        // Listeners are attached even when flag is false and the buttons sit inside the hidden
        // bar.
        setBtnListener(holder, waybill, position);
        return convertView;
    }

    /**
     * Replaces all three click handlers on each bind, so they capture this row's waybill and
     * position rather than those of the row the view was first built for. evaluate passes the
     * button's current label, so the callback can tell a cancel ("取消", status 0) from a rating
     * ("评价", statuses 1 and 2). It also passes the position, so the callback can act on that row.
     */
    private void setBtnListener(final ViewHolder holder, final Waybill waybill, final int pos) {
        holder.lnsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.lnsurance(waybill);
            }
        });
        holder.complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.complaint(waybill);
            }
        });
        holder.evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.evaluate(waybill, holder.evaluate.getText().toString(), pos);
            }
        });
    }

    public void setListener(DeliveryCallBack listener) {
        this.listener = listener;
    }

    private class ViewHolder {
        private TextView tv_from, tv_to, goods, num, waybill_status, ctime;
        private TextView lnsurance, complaint, evaluate, tv_look, tv_unit;
        private ImageView img_status;
        private RelativeLayout rl_operation;
    }

    /**
     * Receives button taps from rows; each method gets the waybill of the row that was tapped.
     */
    public interface DeliveryCallBack {
        void lnsurance(Waybill waybill);

        void complaint(Waybill waybill);

        void evaluate(Waybill waybill, String status, int pos);
    }
}
