/*
 * Shows a date picker that opens on the day this object was created and will not go back before
 * the current moment. When a day is picked, the DateListener receives it as unpadded
 * "year-month-day" text, the caller's flag, and a Date parsed from that text. setDateListener must
 * be called before the user can pick a date.
 */
package com.beldalia.logistics.owner.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.beldalia.logistics.owner.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarUtils {
    private Context context;
    private Calendar calendar;
    private int year;
    private int month;
    private int day;
    private boolean flag;// 是否是起始日期
    private DateListener dateListener;// 为返回调用结果

    public CalendarUtils(Context ctx) {
        context = ctx;
        // Year, month and day are read only here, so every showCalendar call opens on the
        // construction day, not on the last pick.
        calendar = Calendar.getInstance(Locale.CHINA);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void showCalendar() {
        DatePickerDialog dpdialog = new DatePickerDialog(context, R.style.dialog_theme, dListener, year, month, day);
        dpdialog.getDatePicker().setMinDate(new Date(System.currentTimeMillis()).getTime());
        dpdialog.show();
    }

    DatePickerDialog.OnDateSetListener dListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The picker's month is zero-based, hence the +1. The text is not zero-padded: month
            // index 2, day 5 gives "-3-5" after the year, which yyyy-MM-dd parsing still accepts.
            String data = year + "-" + (month + 1) + "-" + dayOfMonth;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            try {
                date = sdf.parse(data);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The flag sent is its value at pick time. If parsing fails, the current time from new
            // Date() is passed instead.
            dateListener.result(data, flag, date);
        }
    };

    public void setDateListener(DateListener dateListener) {
        this.dateListener = dateListener;
    }

    public interface DateListener {
        void result(String date, boolean ori, Date date1);
    }
}
