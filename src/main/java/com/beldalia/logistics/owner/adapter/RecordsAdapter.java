/*
 * Shows recharge or withdrawal records from RecordBean objects, with a boolean flag picking the
 * mode: false for withdrawals, true for recharges. getView reuses rows through a ViewHolder and
 * rewrites the tip labels for the mode. It formats amounts with a unit suffix and shows the card
 * number only through RegularUtil.encryption. In withdrawal mode, only rows in state "0" show the
 * cancel text and icon, and both forward the record to a CancelInterface set by setListener.
 * setNewList replaces data and mode together, so one adapter can switch between the two record
 * kinds.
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
import com.beldalia.logistics.owner.bean.RecordBean;
import com.beldalia.logistics.owner.utils.RegularUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.List;

/**
 * 充值和提现记录的适配器
 */

public class RecordsAdapter extends BaseAdapter {
    private CancelInterface cancelInterface;
    private Context context;
    private List<RecordBean> list;
    /**
     * False selects the withdrawal labels and cancel controls, true the recharge labels; only the
     * constructor and setNewList change it.
     */
    private boolean flag;

    public RecordsAdapter(Context context, List<RecordBean> list, boolean flag) {
        this.flag = flag;
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public RecordBean getItem(int position) {
        return list.get(position);
    }

    /**
     * The flag is set before notifying, so every redrawn row uses the new mode's labels.
     */
    public void setNewList(List<RecordBean> list, boolean flag) {
        this.flag = flag;
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RecordBean obj = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_records, null);
            holder = new ViewHolder();
            holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
            holder.cardno = (TextView) convertView.findViewById(R.id.cardno);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.fee = (TextView) convertView.findViewById(R.id.fee);
            holder.ramount = (TextView) convertView.findViewById(R.id.ramount);
            holder.status = (TextView) convertView.findViewById(R.id.status);

            holder.numTip = (TextView) convertView.findViewById(R.id.numTip);
            holder.amtTip = (TextView) convertView.findViewById(R.id.amtTip);
            holder.feeTip = (TextView) convertView.findViewById(R.id.feeTip);
            holder.amountTip = (TextView) convertView.findViewById(R.id.amountTip);
            holder.statusTip = (TextView) convertView.findViewById(R.id.statusTip);
            holder.cancel = (TextView) convertView.findViewById(R.id.cancel);
            holder.img_cancel = (ImageView) convertView.findViewById(R.id.img_cancel);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each mode sets its own labels, and only withdrawal rows may show the cancel controls.
        if (!flag) {
            holder.numTip.setText("提现卡号:");
            holder.amtTip.setText("提现金额:");
            holder.feeTip.setText("手续费:");
            holder.amountTip.setText("到账金额:");
            holder.statusTip.setText("提现状态:");
            // Only state "0" shows the cancel controls; any other state, null included, hides them
            // again so a recycled row does not keep them.
            if ("0".equals(obj.getState())){
                holder.cancel.setVisibility(View.VISIBLE);
                holder.img_cancel.setVisibility(View.VISIBLE);
            }else {
                holder.cancel.setVisibility(View.GONE);
                holder.img_cancel.setVisibility(View.GONE);
            }
            // Status text for this row comes from cashStatus, which gets the context and the
            // record's state.
            StyleUtils.cashStatus(context, holder.status, obj.getState());
        } else {
            // Only three tip labels are set in this branch; feeTip and amountTip keep whatever
            // text the view already had.
            holder.numTip.setText("充值卡号:");
            holder.amtTip.setText("充值金额:");
            holder.statusTip.setText("充值状态:");
            holder.cancel.setVisibility(View.GONE);
            holder.img_cancel.setVisibility(View.GONE);
            StyleUtils.rechargeStatus(context, holder.status, obj.getState());
        }
        holder.create_time.setText(obj.getPost_time());
        // The account number reaches the row only as returned by RegularUtil.encryption with 6 as
        // its second argument.
        holder.cardno.setText(RegularUtil.encryption(obj.getBank_accno(), 6));
        // The unit is appended by concatenation, e.g. amount "100.00" displays as "100.00 (元)",
        // and a null amount displays as "null (元)".
        holder.amount.setText(obj.getAmt() + " (元)");
        holder.fee.setText(obj.getFee() + " (元)");
        holder.ramount.setText(obj.getReal_amt() + " (元)");
        // Listeners are bound on every call, even when the controls are hidden, so a click acts on
        // the record now shown in the row.
        setCancelListeners(holder, obj);
        return convertView;
    }

    public void setListener(CancelInterface cancelInterface) {
        this.cancelInterface = cancelInterface;

    }

    /**
     * The text and the icon call the same cancel with the same record; cancelInterface is read at
     * click time, so setListener must have been called before any cancel control is clicked.
     */
    private void setCancelListeners(final ViewHolder holder, final RecordBean obj) {
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelInterface.cancel(obj);
            }
        });
        holder.img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelInterface.cancel(obj);
            }
        });
    }

    private class ViewHolder {
        private TextView create_time, cardno, amount, fee, ramount, status, numTip, amtTip, feeTip, amountTip, statusTip,
                cancel;
        private ImageView img_cancel;
    }

    public interface CancelInterface {
        /**
         * 撤销提现接口
         */
        void cancel(RecordBean obj);
    }

}
