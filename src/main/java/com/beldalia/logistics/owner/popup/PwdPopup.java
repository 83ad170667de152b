/*
 * Collects a password in a popup. The submit button trims the input; if it is empty, a toast is
 * shown and nothing else happens, otherwise the text goes to the PwdListener set by setPwdPopup.
 * The popup never dismisses itself, so closing it is left to the caller.
 */
package com.beldalia.logistics.owner.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.beldalia.logistics.owner.R;

public class PwdPopup extends BasePopup implements View.OnClickListener {
    private Activity context;
    private View view;

    private EditText popup_pwd;
    private Button popup_put;
    private PwdListener listener;

    public PwdPopup(Activity context) {
        super(context);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.popup_pwd, null);
        setContentView(view);
        // Resize mode lets the popup's window shrink so it stays above the soft keyboard.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
    }

    private void initView(){
        popup_pwd = (EditText) view.findViewById(R.id.popup_pwd);
        popup_put = (Button) view.findViewById(R.id.popup_put);
        popup_put.setOnClickListener(this);
    }

    public void setPwdPopup(PwdListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.popup_put:
                String pwd = popup_pwd.getText().toString().trim();
                // Input of only whitespace trims to empty and is rejected here as well; the
                // listener is not called.
                if(pwd.isEmpty()){
                    Toast.makeText(context,"请输入密码",Toast.LENGTH_LONG).show();
                    return;
                }
                listener.putPwd(pwd);
                break;
        }
    }

    public interface PwdListener{
        void putPwd(String str);
    }
}
