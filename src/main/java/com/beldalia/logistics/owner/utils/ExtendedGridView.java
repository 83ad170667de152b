/*
 * GridView that draws grey divider lines over its children after the normal drawing. The column
 * count is inferred by dividing the grid's width by the first child's width. Each visible cell
 * gets a right edge, a bottom edge or both, depending on whether it is in the last column or in an
 * unfilled last row. Extra vertical lines are added beyond the last cell of a partial row.
 */
package com.beldalia.logistics.owner.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.beldalia.logistics.owner.R;

public class ExtendedGridView extends GridView {

    public ExtendedGridView(Context context){
        super(context);
    }

    public ExtendedGridView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ExtendedGridView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas){
        super.dispatchDraw(canvas);

        View firstChild = getChildAt(0);
        // Nothing to line while the grid is empty or not yet measured. Every item is assumed to
        // have the first child's width.
        if (firstChild == null || firstChild.getWidth() == 0) return;
        // For example, a 1080 px grid with 360 px items gives 3 columns; any remainder from
        // spacing is dropped by integer division.
        int column = getWidth() / firstChild.getWidth() ;// firstChild.getWidth()-单个item的宽度,一般情况下，每个item视图宽度都是一样的
        int childCount = getChildCount();//确定item的数量

        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(getContext().getResources().getColor(R.color.grey9));//线条颜色
        //画每个item的分割线
        for (int i = 0; i < childCount; i++){
            View cellView = getChildAt(i);
            // Cells in the last column get only a bottom line, so no line is drawn at the grid's
            // right edge.
            if ((i + 1) % column == 0){ // 最后一列不画竖线
                canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(), linePaint);
            }else if ((i + 1) > (childCount - (childCount % column))){
                canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(), cellView.getBottom(), linePaint);
            }else{
                canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(), cellView.getBottom(), linePaint);
                canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(), linePaint);
            }
        }
        // 最后一行未填满时，补画空位的竖线
        if (childCount % column != 0){
            // Runs once per empty slot, offsetting from the last cell by whole cell widths. With 7
            // children and 3 columns, j is 0 and 1, giving lines at that cell's right edge and one
            // cell width further right.
            for (int j = 0; j < (column - childCount % column); j++){
                View lastView = getChildAt(childCount - 1);
                canvas.drawLine(lastView.getRight() + lastView.getWidth() * j, lastView.getTop(), lastView.getRight() + lastView.getWidth() * j, lastView.getBottom(), linePaint);
            }
        }

    }
}
