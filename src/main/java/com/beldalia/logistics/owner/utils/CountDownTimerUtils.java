/*
 * Countdown that locks a button: each tick disables it and shows the remaining whole seconds on
 * one background, and finish restores its label, clickability and a second background. The caller
 * starts it with CountDownTimer's start().
 */
package com.beldalia.logistics.owner.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.beldalia.logistics.owner.R;

public class CountDownTimerUtils extends CountDownTimer {
    private Context context;
    private Button mButton;


     public CountDownTimerUtils(Context ctx, Button button, long millisInFuture, long countDownInterval) {
         super(millisInFuture, countDownInterval);
         mButton = button;
         context = ctx;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setClickable(false);
        // Integer division truncates, so 59,500 ms left shows 59.
        mButton.setText("重新发送(" + millisUntilFinished / 1000 + ")");
        mButton.setBackground(context.getResources().getDrawable(R.drawable.blue2));
    }

    @Override
    public void onFinish() {
        mButton.setText("重新发送");
        mButton.setClickable(true);
        mButton.setBackground(context.getResources().getDrawable(R.drawable.blue1));
    }
}
