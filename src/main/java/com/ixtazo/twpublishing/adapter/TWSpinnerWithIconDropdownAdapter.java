/*
 * Supplies the rows of a spinner whose entries are menu items from a list handed in by the caller.
 * getView builds the closed-spinner row from spinner_item_with_icon, and getDropDownView builds
 * each open-list row from spinner_dropdown_item. Both reuse recycled rows through a holder kept in
 * the view's tag, so font, text style and colour are applied only when a row is first inflated,
 * while the item name is rebound on every call. Count and items are read from the caller's list
 * rather than from ArrayAdapter's own storage.
 */
package com.ixtazo.twpublishing.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.model.TWSpinnerMenuItem;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.utils.Typefaces;

import java.util.ArrayList;

public class TWSpinnerWithIconDropdownAdapter extends ArrayAdapter<TWSpinnerMenuItem> {

    /**
     * Backing list read by getItem, getCount and both view methods; it is kept by reference from
     * the constructor, so it is not copied.
     */
    private final ArrayList<TWSpinnerMenuItem> mMenuItems;
    private boolean mIsMain = true;

    /**
     * The resource id goes only to the superclass; rows are always inflated from the fixed layouts
     * named in getView and getDropDownView.
     */
    public TWSpinnerWithIconDropdownAdapter(Context context, int resource, ArrayList<TWSpinnerMenuItem> menuItems, boolean isMain) {
        super(context, resource);
        this.mMenuItems = menuItems;
        this.mIsMain = isMain;
    }

    @Override
    public TWSpinnerMenuItem getItem(int position) {
        // Indexes the backing list directly, so a position outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return mMenuItems.get(position);
    }

    @Override
    public int getCount() {
        return mMenuItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TwSpinnerHolder twSpinnerHolder;
        // A null convertView means no recycled row is available: inflate, attach a holder and
        // style the text once; a recycled row keeps its styling and only gets new text below.
        if (convertView == null) {
            // Ordinary view
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item_with_icon, null);
            twSpinnerHolder = new TwSpinnerHolder(convertView);
            convertView.setTag(twSpinnerHolder);
            Typeface tfUnselected = Typefaces.get(getContext(), getContext().getString(R.string.category_unselected_font));
            twSpinnerHolder.menuText.setTextAppearance(getContext(), R.style.SectionPhoneTextviewStyle);
            twSpinnerHolder.menuText.setTypeface(tfUnselected, Typeface.ITALIC);
            // The final typeface style follows the app setting: italic when
            // showItalicMoreCategoryInTopNav is true, otherwise normal, replacing the italic call
            // just above.
            if (TWAppManager.showItalicMoreCategoryInTopNav(getContext())) {
                twSpinnerHolder.menuText.setTypeface(tfUnselected, Typeface.ITALIC);
            } else {
                twSpinnerHolder.menuText.setTypeface(tfUnselected, Typeface.NORMAL);
            }
            twSpinnerHolder.menuText.setTextColor(getContext().getResources().getColor(R.color.selection_category_color_phone));
        } else {
            twSpinnerHolder = (TwSpinnerHolder) convertView.getTag();
        }

        // Get the menu item.
        TWSpinnerMenuItem menuItem = mMenuItems.get(position);

        // A null entry leaves the row showing whatever text a recycled view already had.
        if (menuItem != null) {
            twSpinnerHolder.menuText.setText(menuItem.getMenuName());
            // The icon is made visible only when the list has at least two items; with one item it
            // keeps the visibility from the layout or the recycled row, since nothing here hides
            // it.
            if (mMenuItems.size() > 1) {
                ImageView icon = convertView.findViewById(R.id.imageView3);
                if (icon != null) {
                    icon.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    // This view starts when we click the spinner.
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TwSpinnerHolder twSpinnerHolder;
        // Same recycling rule as getView: styling happens only on first inflation of a drop-down
        // row.
        if (convertView == null) {
            // Inflate spinner_dropdown_item.xml file for each row
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_dropdown_item, null);
            twSpinnerHolder = new TwSpinnerHolder(convertView);
            convertView.setTag(twSpinnerHolder);
            Typeface tfUnselected = Typefaces.get(getContext(), getContext().getString(R.string.category_unselected_font));
            twSpinnerHolder.menuText.setTextAppearance(getContext(), R.style.SectionTextviewStyle);
            twSpinnerHolder.menuText.setTypeface(tfUnselected, Typeface.ITALIC);
            if (TWAppManager.showItalicMoreCategoryInTopNav(getContext())) {
                twSpinnerHolder.menuText.setTypeface(tfUnselected, Typeface.ITALIC);
            } else {
                twSpinnerHolder.menuText.setTypeface(tfUnselected, Typeface.NORMAL);
            }
            // Drop-down text colour depends on device class: tablets use disabled_category_color,
            // other devices the _phone variant.
            if (TWUtils.isTablet(getContext())) {
                twSpinnerHolder.menuText.setTextColor(getContext().getResources().getColor(R.color.disabled_category_color));
            } else {
                twSpinnerHolder.menuText.setTextColor(getContext().getResources().getColor(R.color.disabled_category_color_phone));
            }
        } else {
            twSpinnerHolder = (TwSpinnerHolder) convertView.getTag();
        }

        // Get the menu item.
        TWSpinnerMenuItem menuItem = mMenuItems.get(position);

        if (menuItem != null) {
            // Set values for spinner each row
            twSpinnerHolder.menuText.setText(menuItem.getMenuName());
        }

        return convertView;
    }

    /**
     * Caches the text view found by R.id.text1 so recycled rows skip findViewById; both layouts
     * need that id or menuText is null.
     */
    class TwSpinnerHolder {
        TextView menuText;

        public TwSpinnerHolder(View baseView) {
            menuText = baseView.findViewById(R.id.text1);
        }
    }
}
