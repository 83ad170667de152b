/*
 * Radio button whose compound drawables come from custom MyRadioButton attributes and are drawn at
 * one fixed width and height. The constructor reads the attributes and sizes the drawables through
 * setCompoundDrawablesWith. At draw time, a top drawable makes onDraw shift the canvas down to
 * centre the block vertically. Otherwise a right drawable makes onDraw set equal left and right
 * padding to centre text plus icon.
 */
package com.beldalia.logistics.owner.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.beldalia.logistics.owner.R;

public class ExtendedRadioButton extends AppCompatRadioButton {

    /**
     * Set only from XML attributes, so each stays null when its attribute is absent.
     */
    private Drawable drawableRight, drawableLeft, drawableTop, drawableBottom;
    /**
     * Zero when the attribute is missing. Drawables then get zero-sized bounds and take up no
     * space.
     */
    private int mDrawableHeight, mDrawableWidth;
    private Context context;

    public ExtendedRadioButton(Context context) {
        this(context, null, 0);
    }

    public ExtendedRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtendedRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.MyRadioButton);
        int n = typeArray.getIndexCount();
        // getIndexCount and getIndex cover only the attributes present in the XML, so absent ones
        // leave the fields untouched.
        for(int i=0; i<n; i++){
            int attr = typeArray.getIndex(i);
            switch (attr){
                case R.styleable.MyRadioButton_drawableBottom:
                    drawableBottom = typeArray.getDrawable(attr);
                    break;
                case R.styleable.MyRadioButton_drawableHeight:
                    mDrawableHeight = typeArray.getDimensionPixelSize(attr, 50);
                    break;
                case R.styleable.MyRadioButton_drawableLeft:
                    drawableLeft = typeArray.getDrawable(attr);
                    break;
                case R.styleable.MyRadioButton_drawableRight:
                    drawableRight = typeArray.getDrawable(attr);
                    break;
                case R.styleable.MyRadioButton_drawableTop:
                    drawableTop = typeArray.getDrawable(attr);
                    break;
                case R.styleable.MyRadioButton_drawableWidth:
                    mDrawableWidth = typeArray.getDimensionPixelSize(attr, 50);
                    break;
            }
        }
        // Must come after every read from typeArray, because the array is handed back for reuse.
        typeArray.recycle();

        setCompoundDrawablesWith(drawableLeft, drawableTop, drawableRight, drawableBottom);
    }

    /**
     * Gives every non-null drawable the same bounds from the current size fields.
     * setCompoundDrawables then uses those bounds as they are, not the drawables' intrinsic sizes.
     */
    public void setCompoundDrawablesWith(Drawable left, Drawable top, Drawable right, Drawable bottom){
        if(left != null)
            left.setBounds(0,0, mDrawableWidth, mDrawableHeight);
        if(right != null)
            right.setBounds(0,0, mDrawableWidth, mDrawableHeight);
        if(top != null)
            top.setBounds(0,0, mDrawableWidth, mDrawableHeight);
        if(bottom != null)
            bottom.setBounds(0,0, mDrawableWidth, mDrawableHeight);
        setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        int drawablePadding = getCompoundDrawablePadding();
        // Index 1 of the compound drawables is the top one and index 2 the right one, so a top
        // drawable takes precedence.
        if(drawables[1] != null){
            Rect bounds = new Rect();
            getPaint().getTextBounds(getText().toString(), 0, getText().toString().length(), bounds);
            float textHeight = bounds.height();
            // Adds 5 dp converted to pixels and rounded by +0.5. The canvas then moves down by
            // half the free height: a 200 px view with a 60 px drawable and a 40 px body moves by
            // (200 − 60 − 40) / 2 = 50.
            float bodyHeight = textHeight + drawablePadding + (ScreenUtils.getScreenDensity(context) * 5 + 0.5f);
            canvas.translate(0, (getHeight() - mDrawableHeight - (int)(bodyHeight)) / 2);
        }else if(drawables[2] != null){
            // 获取text内容长度，并设置padding值
            float textWidth = getPaint().measureText(getText().toString());
            // Splits the leftover width evenly. For example, width 300, text 80, drawable 40 and
            // padding 20 give 80 px on each side.
            int padding = (int) ((getWidth() - textWidth - mDrawableWidth - drawablePadding) / 2.0f);
            setPadding(padding, 0, padding, 0);
        }
        super.onDraw(canvas);
    }

}
