/*
 * Binds each Item in a list to a row that shows its name and a check icon, and reuses row views
 * through a holder stored as the view tag. A click on a row flips that item's checked flag in the
 * list it shares with the popup, redraws the icon and then passes the item to the callback, if one
 * is set. The popup's single-mode logic therefore runs after the flag has already changed.
 */
package com.obtarel.lcx.sdk.internal.common.ui.selector;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;

import java.util.List;

public class SelectAdapter extends BaseAdapter {
    private final LCXResources res;
    private final List<Item> items;
    private ItemSelectedCallback callback;

    public SelectAdapter(Context context, List<Item> items) {
        res = LCXResources.getInstance(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so an id stays tied to an item only while the list order is
     * unchanged.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row view is inflated only when convertView is null; otherwise the holder saved as its
        // tag supplies the child views without new lookups.
        ViewHolder viewHolder;
        View contentView = convertView;
        if (contentView == null) {
            viewHolder = new ViewHolder();
            contentView = res.getLayout("lcx_selector_item_view");
            viewHolder.parent = contentView.findViewById(res.getId("lcx_select_list_item_parent"));
            viewHolder.tv = contentView.findViewById(res.getId("lcx_selector_item_name"));
            viewHolder.iv = contentView.findViewById(res.getId("lcx_selector_item_selected"));
            contentView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        viewHolder.tv.setText(items.get(position).getName());
        setSelectedImage(viewHolder, position);

        // The listener is replaced on every bind so that a recycled row acts on its current
        // position. The toggle happens before the callback, so the callback sees the new checked
        // flag.
        viewHolder.parent.setOnClickListener(view -> {
            items.get(position).setChecked(!items.get(position).isChecked());
            setSelectedImage(viewHolder, position);

            if (callback != null) {
                callback.onItemSelected(items.get(position));
            }
        });
        return contentView;
    }

    /**
     * A checked item gets the selected drawable as its icon background, and an unchecked one has
     * it cleared. Clearing matters because a recycled row may still show the icon of a checked
     * item it displayed before.
     */
    private void setSelectedImage(ViewHolder viewHolder, int position) {
        if (items.get(position).isChecked()) {
            Drawable drawable = res.getDrawable("lcx_selector_item_selected");
            viewHolder.iv.setBackground(drawable);
        } else {
            viewHolder.iv.setBackground(null);
        }
    }

    public void setItemSelectedCallback(ItemSelectedCallback callback) {
        this.callback = callback;
    }

    public interface ItemSelectedCallback {
        void onItemSelected(Item item);
    }

    static class ViewHolder {
        View parent;
        TextView tv;
        ImageView iv;
    }
}
