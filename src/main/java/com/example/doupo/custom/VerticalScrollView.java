/*
 * Pull-to-refresh scroll view that only forwards the attribute constructor, so layouts can declare
 * it by class name.
 */
package com.example.doupo.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class VerticalScrollView extends PullToRefreshScrollView {

    private float xDistance, yDistance, xLast, yLast;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
