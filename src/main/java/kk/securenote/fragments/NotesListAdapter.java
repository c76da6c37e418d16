/*
 * Binds a list of note beans to ListView rows, reusing row views through a holder stored in each
 * view's tag. Each row shows the title and a formatted date in fixed typefaces, and in
 * multi-select mode an icon showing whether that note is selected. The list is held by reference,
 * so changes the caller makes to it are what later getView calls display.
 */
package kk.securenote.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.inno.securenote.R;

import java.util.ArrayList;

import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.DateUtils;
import kk.securenote.utility.TypefaceHelper;

public class NotesListAdapter extends BaseAdapter {

    private class ViewHolder {
        TextView title;
        TextView datetime;
        ImageView multiselect_icon;
    }

    private Activity context;
    private ArrayList<NewNotesListBean> itemList;
    private boolean isMultiSelect;
    private LayoutInflater inflater;
    private DBCommunicator dbcom;

    public NotesListAdapter(Activity context, ArrayList<NewNotesListBean> list, boolean isMultiSelect, DBCommunicator dbcom) {
        super();
        this.context = context;
        this.itemList = list;
        this.isMultiSelect = isMultiSelect;
        this.dbcom = dbcom;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    // Returns the number of types of Views that will be created by getView(int,
    // View, ViewGroup)
    @Override
    public int getViewTypeCount() {
        // Two view types, chosen by favorite status, so recycled views are only reused between
        // rows of the same status even though both inflate the same layout.
        return 2;
    }

    // Get the type of View that will be created by getView(int, View,
    // ViewGroup)
    // for the specified item.
    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).isFavorite() ? 1 : 0;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        final ViewHolder holder;
        // A new row is inflated with a null parent, hence the suppressed lint warning, and its
        // child views are looked up once and cached in the holder for later reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.notes_list_fragment_items, null);
            holder.title = (TextView) vi.findViewById(R.id.title);
            holder.datetime = (TextView) vi.findViewById(R.id.datetime);
            holder.multiselect_icon = (ImageView) vi.findViewById(R.id.multiselect_icon);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        NewNotesListBean notesListBean = itemList.get(position);

        holder.title.setText(notesListBean.getTitle());
        holder.datetime.setText(DateUtils.formatDisplayDate(notesListBean.getJavadateObject()));

        holder.title.setTypeface(TypefaceHelper.getRobotoRegular(context));
        holder.datetime.setTypeface(TypefaceHelper.getRobotoLight(context));

        // Visibility and icon are set in every branch because a recycled view may still carry the
        // state of the row it showed before.
        if (isMultiSelect) {
            holder.multiselect_icon.setVisibility(View.VISIBLE);
            if (notesListBean.isSelected()) {
                holder.multiselect_icon.setImageResource(R.drawable.tic);
            } else {
                holder.multiselect_icon.setImageResource(R.drawable.untic);
            }

        } else {
            holder.multiselect_icon.setVisibility(View.GONE);
        }

        return vi;
    }

}
