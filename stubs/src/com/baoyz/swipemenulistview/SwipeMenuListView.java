// Stand-in for the SwipeMenuListView of the swipe-menu list library (com.baoyz.swipemenulistview):
// a ListView whose row menu opens, on a sideways swipe over a row, as a dialog listing the items' titles.
package com.baoyz.swipemenulistview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    private final GestureDetector swipe;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipe = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float vx, float vy) {
                int position = pointToPosition((int) down.getX(), (int) down.getY());
                if (position == INVALID_POSITION || Math.abs(vx) < Math.abs(vy)) {
                    return false;
                }
                smoothOpenMenu(position);
                return true;
            }
        });
    }

    /** A swipe opens the row's menu; the list then sees it cancelled, so it is no tap. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipe.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(ev);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    /** Builds the menu of the row at position and shows it; a tap on an item reaches the listener. */
    public void smoothOpenMenu(final int position) {
        final SwipeMenu menu = new SwipeMenu(getAdapter().getItemViewType(position));
        menuCreator.create(menu);
        List<SwipeMenuItem> items = menu.getMenuItems();
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        new AlertDialog.Builder(getContext()).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                onMenuItemClickListener.onMenuItemClick(position, menu, index);
            }
        }).show();
    }
}
