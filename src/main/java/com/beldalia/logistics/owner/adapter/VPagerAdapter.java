/*
 * Feeds a fixed list of ImageViews to a ViewPager as an endless loop: getCount reports
 * Integer.MAX_VALUE and instantiateItem maps positions onto the list by remainder. Because the
 * same views are reused, each is detached from any parent before being added. The page object is
 * the view itself, matched by identity.
 */
package com.beldalia.logistics.owner.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class VPagerAdapter extends PagerAdapter {
    private List<ImageView> list;
    private Context context;

    public VPagerAdapter(Context context, List<ImageView> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With three images, for example, position 7 gives 7 % 3 = 1, the second view.
        int item = position % list.size();
        // 先将父控件中的子控件移除掉，然后再重新添加
        View view = list.get(item);
        ViewGroup vp = (ViewGroup) view.getParent();
        if (vp != null) {
            vp.removeView(view);
        }
        // 添加
        container.addView(list.get(item));

        return list.get(item);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
