/*
 * A GridView that listens to its own scroll state and, each time scrolling comes to rest, tells
 * the GridAdapter given through setAdapter to notify a data change, so the visible cells are
 * rebound once motion stops.
 */
package com.pelvenia.color.paint.piczoo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import app.core.base.common.util.adapter.GridAdapter;

public class MyGridView extends GridView implements AbsListView.OnScrollListener {

    public MyGridView(Context context,AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {

            // Only the idle state triggers a refresh; fling and touch-scroll states fall through
            // the switch untouched.
            case OnScrollListener.SCROLL_STATE_IDLE:
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    public GridAdapter adapter;
    /**
     * This overload is the only place the field is set, so an adapter handed to GridView as a
     * plain ListAdapter leaves it null and no idle refresh happens.
     */
    public void setAdapter(GridAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
