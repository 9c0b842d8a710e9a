/*
 * Shows a labelled anchor that opens a popup list of items when clicked, and passes the chosen
 * items to a registered listener. In single mode, tapping a row unchecks the other rows, reports
 * the tapped item, shows its name in the title and closes the popup. In multi mode, rows toggle
 * freely and the whole item list is reported when the popup is dismissed. The items should be set
 * before the first click so the popup and its adapter see them. notifySelected is the only route
 * from the popup back to the outer listener, and a configuration change closes an open popup
 * without reporting.
 */
package com.obtarel.lcx.sdk.internal.common.ui.selector;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down picker over Item rows. The popup works on the same item objects, so checked
 * flags changed there are seen here.
 */
public class LCXSelector extends FrameLayout {
    /**
     * Each popup and its adapter get this same list object, and setItems only appends to it, so
     * repeated calls accumulate entries.
     */
    public final List<Item> items = new ArrayList<>();
    public SelectorListener listener;
    /**
     * Set by setItems and read by showDropDown, notifySelected, setSelection and
     * getSelectedItemPosition, so it must be set before any selection is made.
     */
    public boolean single;
    public TextView title;
    public RelativeLayout anchor;
    /**
     * Holds the most recently shown popup so that onConfigurationChanged can close it; the field
     * is not cleared after the popup is dismissed.
     */
    public DropDownPopup popup;

    public LCXSelector(Context context) {
        super(context);
        initViews(context);
    }

    public LCXSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Called by each constructor: it inflates the selector layout from resources, keeps the title
     * and anchor views, and makes a click on the anchor open the drop-down.
     */
    public final void initViews(Context context) {
        LCXResources res = LCXResources.getInstance(context);
        View view = res.getLayout("lcx_selector_view");
        addView(view);
        title = findViewById(res.getId("lcx_selector_title"));
        anchor = findViewById(res.getId("lcx_selector_rl"));
        anchor.setOnClickListener(v -> showDropDown());
    }

    public final void showDropDown() {
        // A new popup is built on each click and gets the list itself. `single` picks the mode:
        // true means single selection, false means the whole list is reported on dismiss.
        popup = new DropDownPopup(getContext(), anchor, items, single);
        popup.listener = this::notifySelected;
        popup.showAsDropDown(anchor, 0, 0);
    }

    /**
     * In single mode the popup passes exactly one item, so index 0 holds the name shown as the
     * title. In multi mode the title stays as it is and the full list, checked or not, is
     * forwarded.
     */
    private void notifySelected(Item... selectedItem) {
        if (single) {
            title.setText(selectedItem[0].getName());
        }
        if (listener != null) {
            listener.onItemsSelected(selectedItem);
        }
    }

    /**
     * endSelection is set before dismiss so the multi-mode dismiss listener skips its report,
     * which makes a rotation close the popup silently.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (popup != null && popup.isShowing()) {
            popup.endSelection = true;
            popup.dismiss();
        }
    }

    /**
     * Multi mode: no item is preselected, and each given item keeps the checked flag it already
     * had.
     */
    public void setItems(List<Item> newItems) {
        items.addAll(newItems);
        this.single = false;
    }

    /**
     * Appends the items; in single mode the first one is selected.
     */
    public void setItems(List<Item> newItems, boolean single) {
        items.addAll(newItems);
        this.single = single;
        if (single) {
            setSelection(0);
        }
    }

    /**
     * A position at or past the end is ignored. In single mode other items are unchecked,
     * otherwise they keep their checked flags. The given item is checked and its name shown.
     */
    public void setSelection(int position) {
        // Example with three items and position 1: in single mode items 0 and 2 are unchecked and
        // item 1 is checked; in multi mode items 0 and 2 keep their flags.
        if (items != null && items.size() > position) {
            int i = 0;
            while (i < items.size()) {
                if (i == position) {
                    items.get(i).setChecked(true);
                } else if (single) {
                    items.get(i).setChecked(false);
                }
                i++;
            }
            setTitle(items.get(position).getName());
        }
    }

    /**
     * Single mode only: it returns the index of the first checked item, for example 1 when only
     * the second item is checked. It returns INVALID_POSITION (-1) in multi mode or when no item
     * is checked.
     */
    public int getSelectedItemPosition() {
        if (!single) {
            return AdapterView.INVALID_POSITION;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                return i;
            }
        }
        return AdapterView.INVALID_POSITION;
    }

    public void setOnItemSelectedListener(SelectorListener listener) {
        this.listener = listener;
    }

    public void setTitle(String name) {
        title.setText(name);
    }

    public interface SelectorListener {
        void onItemsSelected(Item... items);
    }

    /**
     * Popup that lists the shared items under the anchor. The owning selector sets listener after
     * construction and sets endSelection before a dismiss that must not report.
     */
    public static class DropDownPopup extends PopupWindow {
        public final Context context;
        public final List<Item> items;
        public final boolean single;
        public SelectAdapter adapter;
        public boolean endSelection;
        public SelectorListener listener;

        /**
         * initView runs before initListener because single mode hooks the callback onto the
         * adapter that initView creates.
         */
        public DropDownPopup(Context context, View anchor, List<Item> items, boolean single) {
            super(context);
            this.context = context;
            this.items = items;
            this.single = single;
            initView(anchor);
            initListener();
        }

        /**
         * Width matches the anchor's current measured width. Each row is counted as 45 dp and at
         * most three rows fit, so two items give 90 dp and five items give 135 dp, with the list
         * scrolling to show the rest.
         */
        public final void initView(View anchor) {
            LCXResources res = LCXResources.getInstance(context);
            setAnimationStyle(res.getStyleId("Selector"));
            setContentView(res.getLayout("lcx_selector_window"));
            ListView listView = getContentView().findViewById(res.getId("lcx_selector_list_view"));
            adapter = new SelectAdapter(context, items);
            listView.setAdapter(adapter);

            setOutsideTouchable(true);
            setWidth(anchor.getWidth());
            if (items.size() <= 3) {
                int itemHeight = DeviceUtil.dip2px(context, 45);
                setHeight(itemHeight * items.size());
            } else {
                setHeight(DeviceUtil.dip2px(context, 45) * 3);
            }
        }

        /**
         * Multi mode reports once on dismiss, after the user has finished toggling rows; single
         * mode reports on the first row click through the adapter callback.
         */
        public final void initListener() {
            if (!single) {
                setOnDismissListener(() -> {
                    if (listener != null && !endSelection) {
                        // Every item is passed, not only the checked ones, so the receiver must
                        // read each item's checked flag.
                        Item[] selected = items.toArray(new Item[0]);
                        listener.onItemsSelected(selected);
                    }
                });
            } else {
                adapter.setItemSelectedCallback(this::onItemSelected);
            }
        }

        // Single selection: uncheck every other item, report the choice and close.
        private void onItemSelected(Item toSelectedItem) {
            for (Item item : items) {
                if (item.getCode() != toSelectedItem.getCode()) {
                    item.setChecked(false);
                }
            }
            if (listener != null) {
                listener.onItemsSelected(toSelectedItem);
            }
            dismiss();
        }
    }

    /**
     * Uses the same layout, sizing and selection rules as DropDownPopup, but keeps its state
     * private, sets endSelection through a setter and reports through OnItemSelectedListener.
     */
    private static class ListPopupWindow extends PopupWindow {
        private final Context context;
        private final List<Item> items;
        private final boolean single;
        private SelectAdapter mAdapter;
        private OnItemSelectedListener listener;
        private boolean endSelection;

        public ListPopupWindow(Context context, View anchor, List<Item> items, boolean single) {
            super(context);
            this.context = context;
            this.items = items;
            this.single = single;
            initView(anchor);
            initListener();
        }

        private void initView(View anchor) {
            LCXResources res = LCXResources.getInstance(context);
            setAnimationStyle(res.getStyleId("Selector"));
            setContentView(res.getLayout("lcx_selector_window"));
            ListView listView = getContentView().findViewById(res.getId("lcx_selector_list_view"));
            mAdapter = new SelectAdapter(context, items);
            listView.setAdapter(mAdapter);

            setOutsideTouchable(true);
            setSize(anchor);
        }

        private void setSize(View anchor) {
            setWidth(anchor.getWidth());
            if (items.size() <= 3) {
                int itemHeight = DeviceUtil.dip2px(context, 45);
                setHeight(itemHeight * items.size());
            } else {
                setHeight(DeviceUtil.dip2px(context, 45) * 3);
            }
        }

        public void setEndSelection(boolean endSelection) {
            this.endSelection = endSelection;
        }

        /**
         * In single mode the callback unchecks each item whose code differs from the clicked one,
         * reports the clicked item and closes the popup. In multi mode the full list is reported
         * on dismiss unless endSelection is set.
         */
        private void initListener() {
            if (!single) {
                setOnDismissListener(() -> {
                    if (listener != null && !endSelection) {
                        Item[] selected = items.toArray(new Item[0]);
                        listener.onSelected(selected);
                    }
                });
            } else {
                mAdapter.setItemSelectedCallback(toSelectedItem -> {
                    for (Item item : items) {
                        if (item.getCode() != toSelectedItem.getCode()) {
                            item.setChecked(false);
                        }
                    }
                    if (listener != null) {
                        listener.onSelected(toSelectedItem);
                    }
                    dismiss();
                });
            }
        }

        public void setOnItemSelectedListener(OnItemSelectedListener listener) {
            this.listener = listener;
        }
    }

    public interface OnItemSelectedListener {
        void onSelected(Item... selected);
    }
}
