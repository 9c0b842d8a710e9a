package com.obtarel.lcx.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;

import java.util.List;

/**
 * The type List adapter.
 */
public class ListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The caller's list is held by reference, not copied.
     */
    private List<MenuItem> menuItems;

    /**
     * Instantiates a new List adapter.
     *
     * @param context   the context
     * @param menuItems the menu items
     */
    public ListAdapter(Context context, List<MenuItem> menuItems) {
        mContext = context;
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    /**
     * Sets menu items.
     *
     * @param menuItems the menu items
     */
    public void setMenuItems(List<MenuItem> menuItems) {
        // This only swaps the list reference, and the ListView shows the new items after
        // notifyDataSetChanged.
        this.menuItems = menuItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // A recycled row already carries its ViewHolder as its tag. The layout inflation and the
        // id lookup therefore happen only when a row is first created.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LCXResources.getInstance(mContext).getLayout("list_view_item", null);
            viewHolder.textView = view.findViewById(LCXResources.getInstance(mContext).getId("textView"));
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // A recycled row still shows its previous text, so the text is set on every call.
        viewHolder.textView.setText(menuItems.get(position).name);
        return view;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when the list is reordered.
        return position;
    }

    /**
     * The type View holder.
     */
    static class ViewHolder {
        private TextView textView;
    }

    /**
     * The type Menu item.
     */
    public static class MenuItem {
        /**
         * The constant TYPE_SIGN_IN.
         */
        public static final int TYPE_SIGN_IN = 1;
        /**
         * The constant TYPE_SDK_API.
         */
        public static final int TYPE_SDK_API = 2;

        /**
         * 1: sign in 2: sdk api
         */
        public int type;
        /**
         * The Name.
         */
        public String name;
        /**
         * The Action.
         */
        public String action;

        /**
         * Instantiates a new Menu item.
         *
         * @param type   the type
         * @param name   the name
         * @param action the action
         */
        public MenuItem(int type, String name, String action) {
            // type should be TYPE_SIGN_IN or TYPE_SDK_API, but the constructor accepts any value.
            this.type = type;
            this.name = name;
            this.action = action;
        }
    }
}
