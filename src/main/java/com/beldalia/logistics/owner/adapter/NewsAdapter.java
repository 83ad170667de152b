/*
 * Shows news titles with their dates. A boolean fixed at construction picks one of two row
 * layouts, and both layouts must hold the same two text view ids. setList swaps the data and
 * redraws.
 */
package com.beldalia.logistics.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.bean.News;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
    private Context context;
    private List<News> list;
    /**
     * Never changes after construction, so a recycled row already has the right layout and only
     * its text is rebound.
     */
    private boolean homeOrdetail;

    public NewsAdapter(Context context, boolean homeOrdetail, List<News> list) {
        super();
        this.context = context;
        this.homeOrdetail = homeOrdetail;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public News getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setList(List<News> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        News n = list.get(position);
        View view = null;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // True selects adapter_news and false selects adapter_news1; the holder lookups below
            // expect the same ids in both.
            if (homeOrdetail) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_news, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_news1, null);
            }

            holder.tv_news_date = (TextView) view.findViewById(R.id.tv_news_date);
            holder.tv_news = (TextView) view.findViewById(R.id.tv_news);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Both texts are set on every bind, so a recycled row never shows the previous item's
        // title or date.
        holder.tv_news.setText(n.getTitle());
        holder.tv_news_date.setText(n.getCdate());
        return view;
    }

    @SuppressWarnings("hiding")
    private class ViewHolder {
        private TextView tv_news, tv_news_date;
    }
}
