/*
 * Checks the spinner adapter's closed row and dropdown row. The closed view shows the item's name
 * in the phone selection colour, and shows its icon with two items but hides it with one. The
 * dropdown view is a plain text in the disabled colour, and its colour resource differs between
 * phone and sw600dp tablet configurations.
 */
package com.ixtazo.twpublishing.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.model.TWSpinnerMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TWSpinnerWithIconDropdownAdapterTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Each name becomes one menu item, in order, and the adapter gets the icon row layout.
     */
    private Spinner spinner(String... names) {
        ArrayList<TWSpinnerMenuItem> items = new ArrayList<>();
        for (String name : names) {
            items.add(new TWSpinnerMenuItem(name));
        }
        Spinner spinner = new Spinner(mContext);
        spinner.setAdapter(new TWSpinnerWithIconDropdownAdapter(mContext, R.layout.spinner_item_with_icon, items, true));
        return spinner;
    }

    @Test
    public void withTwoItemsTheClosedRowShowsTheIconAndThePhoneColours() {
        Spinner spinner = spinner("Actualité", "Sport");
        // A null convert view forces a freshly inflated closed row for position 1.
        View closed = spinner.getAdapter().getView(1, null, spinner);
        TextView closedText = closed.findViewById(R.id.text1);
        assertEquals("Sport", closedText.getText().toString());
        assertEquals(mContext.getColor(R.color.selection_category_color_phone), closedText.getCurrentTextColor());
        // With two items the icon is visible, unlike the one-item case in the next test.
        assertEquals(View.VISIBLE, closed.findViewById(R.id.imageView3).getVisibility());

        TextView dropdown = (TextView) spinner.getAdapter().getDropDownView(0, null, spinner);
        assertEquals("Actualité", dropdown.getText().toString());
        assertEquals(mContext.getColor(R.color.disabled_category_color_phone), dropdown.getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void withOneItemTheIconStaysHiddenAndTheTabletDropdownHasItsColour() {
        Spinner spinner = spinner("Actualité");
        // A single item leaves the icon GONE. Under sw600dp the dropdown takes the colour resource
        // without the phone suffix.
        assertEquals(View.GONE, spinner.getAdapter().getView(0, null, spinner).findViewById(R.id.imageView3).getVisibility());
        TextView dropdown = (TextView) spinner.getAdapter().getDropDownView(0, null, spinner);
        assertEquals(mContext.getColor(R.color.disabled_category_color), dropdown.getCurrentTextColor());
    }
}
