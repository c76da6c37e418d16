package kk.securenote.utility;

import android.app.Activity;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.inno.securenote.R;

public class SwipeListMenuComponents {

    /**
     * Row menu of the notes list: 0 favorite, 1 share, 2 delete, the order NotesListFragment's
     * click switch expects. NotesListAdapter gives starred rows view type 1, so they offer
     * "Unstar".
     */
    public static void applySwipeMenuForNotes(final Activity activity, SwipeMenuListView list) {
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                addItem(menu, activity.getString(menu.getViewType() == 1 ? R.string.unstar_note
                        : R.string.star_note));
                addItem(menu, activity.getString(R.string.share));
                addItem(menu, activity.getString(R.string.delete_note));
            }
        });
    }

    private static void addItem(SwipeMenu menu, String title) {
        SwipeMenuItem item = new SwipeMenuItem();
        item.setTitle(title);
        menu.addMenuItem(item);
    }
}
