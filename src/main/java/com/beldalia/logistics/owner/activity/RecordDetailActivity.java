/*
 * Shows one transfer record passed in by the caller as a Serializable TranRecord under the
 * "tranRecord" extra. initData binds the views, and setDetail copies the account, id, amount, time
 * and status into them, with the status text and icon both taken from StyleUtils.setRecordsStatus.
 */
package com.beldalia.logistics.owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.bean.TranRecord;
import com.beldalia.logistics.owner.utils.StyleUtils;

/*
    转账记录详细activity
 */
public class RecordDetailActivity extends BaseActivity {

    private TextView account;
    private TextView id;
    private TextView price;
    private TextView time;
    private TextView status;
    private ImageView i_status;

    /**
     * Callers must supply this extra, because setDetail calls its getters directly.
     */
    private TranRecord tranRecord;//值传递

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record_detail);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        tranRecord = (TranRecord) intent.getSerializableExtra("tranRecord");

        initData();
        setDetail();
    }

    private void initData() {
        //绑定控件
        account = (TextView) findViewById(R.id.account);
        id = (TextView) findViewById(R.id.id);
        price = (TextView) findViewById(R.id.price);
        time = (TextView) findViewById(R.id.time);
        status = (TextView) findViewById(R.id.status);
        i_status = (ImageView) findViewById(R.id.i_status);
    }

    private void setDetail() {
        //设置信息
        tv_title.setText("转账详细");
        account.setText(tranRecord.getS_user_fundaccno());
        id.setText(tranRecord.getId());
        // The amount is followed by a "(元)" suffix; for example, an amount of 25.5 shows as
        // "25.5(元)".
        price.setText(tranRecord.getAmount() + "(元)");
        time.setText(tranRecord.getCtime());
        // setRecordsStatus is given i_status together with the status value, and the text it
        // returns fills the status view.
        status.setText(StyleUtils.setRecordsStatus(RecordDetailActivity.this, tranRecord.getStatus(), i_status));
    }
}
