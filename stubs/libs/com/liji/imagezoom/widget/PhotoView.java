// A small stand-in for the PhotoView widget of the imagezoom library (com.liji.imagezoom), written
// from this app's callers: an ImageView inflated from XML and given a bitmap or a loaded picture.
package com.liji.imagezoom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
