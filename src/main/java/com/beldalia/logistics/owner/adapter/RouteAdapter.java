package com.beldalia.logistics.owner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Route list of a company. It holds no rows and is not attached to any view, so getView is never
 * called.
 */
public class RouteAdapter extends BaseAdapter {
    private Context context;

    public RouteAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
