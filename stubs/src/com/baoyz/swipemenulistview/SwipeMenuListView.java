// Stand-in for the SwipeMenuListView of the swipe-menu list library (com.baoyz.swipemenulistview):
// a ListView whose row menu opens as a dialog listing the items' titles.
package com.baoyz.swipemenulistview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
