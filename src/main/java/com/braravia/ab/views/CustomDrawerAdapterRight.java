/*
 * Adapter that fills drawer list rows with each item's name and hides rows whose item is not
 * visible. Rows are inflated once and their child views cached in the row's tag, so recycled rows
 * skip the findViewById lookups.
 */
package com.braravia.ab.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.braravia.obsidian4K.R;

import java.util.List;

public class CustomDrawerAdapterRight extends ArrayAdapter<DrawerItem> {

    private FragmentActivity context;
    private int layoutResID;
    private List<DrawerItem> drawerItemList;

    public CustomDrawerAdapterRight(FragmentActivity context, int layoutResourceID, List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;
    }

    /**
     * Changes only the list getView reads; ArrayAdapter still counts and notifies with the list
     * given to the constructor, so the positions asked for follow that list's size.
     */
    public void setList(List<DrawerItem> listItems) {
        this.drawerItemList = listItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DrawerItemHolder drawerHolder = null;
        View view = convertView;

        // With no activity, nothing is inflated or bound and convertView comes back unchanged,
        // possibly null.
        if (context != null) {
            if (view == null) {
                LayoutInflater viewInflater = context.getLayoutInflater();
                drawerHolder = new DrawerItemHolder();

                view = viewInflater.inflate(layoutResID, parent, false);
                drawerHolder.itemLayout = view.findViewById(R.id.itemLayout);
                drawerHolder.itemName = view.findViewById(R.id.drawer_itemName);

                view.setTag(drawerHolder);

            } else {
                drawerHolder = (DrawerItemHolder) view.getTag();
            }

            DrawerItem dItem = this.drawerItemList.get(position);

            drawerHolder.itemName.setText(dItem.getItemName());

            // GONE collapses the row's inner layout, while the row view itself stays in the list.
            drawerHolder.itemLayout.setVisibility(dItem.isVisible() ? LinearLayout.VISIBLE : LinearLayout.GONE);
        }
        return view;
    }

    private static class DrawerItemHolder {
        LinearLayout itemLayout;
        TextView itemName;
        ImageView icon;
    }

}
