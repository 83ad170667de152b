/*
 * Feeds a grid of image rows where each item is a picture name string; getView recycles one row
 * view per visible position through a ViewHolder tag and asks xUtils BitmapUtils to load the
 * picture from the fixed show/ URL into it.
 */
package com.beldalia.logistics.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.beldalia.logistics.owner.R;

import java.util.List;

/**
 * Grid of photo thumbnails. Each item is a pic_name, shown from the image host under show/.
 */
public class ImageAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    private BitmapUtils bitmapUtils;

    public ImageAdapter(Context context, List<String> list) {
        super();
        this.context = context;
        this.list = list;
        // One BitmapUtils per adapter, built from the same context; getView reuses it for every
        // row.
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
        // per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_image, null);
            holder = new ViewHolder();
            holder.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Called on every bind, recycled rows included, so the ImageView is pointed at this
        // position's URL each time.
        bitmapUtils.display(holder.img_photo,
                "https://img.freight.example/show/" + getItem(position));
        return convertView;
    }

    private class ViewHolder {
        private ImageView img_photo;
    }
}
