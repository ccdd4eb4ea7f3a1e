/*
 * Builds the area list in code, with no layout: a title bar holding an optional back item, the
 * title and a close item, then one row per area. Every row and button is a TextView from
 * createItem, whose click listener passes the area and the back/close flags to the callback.
 */
package com.ss.union.login.sdk.login.area;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.login.sdk.model.AreaCode;

import java.util.ArrayList;

/**
 * The list of phone areas, shown over the phone screen. A tap on an area, back or close removes
 * the list and tells the callback.
 */
public class AreaSelectFragment extends Fragment {
    private String title;
    private ArrayList<AreaCode> areas;
    private boolean showBack;
    private AreaSelectCallback callback;

    /**
     * Values go straight into fields. setCallback has to be called separately, and without a
     * callback a tap only removes the list.
     */
    public static AreaSelectFragment newInstance(String title, ArrayList<AreaCode> areas, boolean showBack) {
        AreaSelectFragment fragment = new AreaSelectFragment();
        fragment.title = title;
        fragment.areas = areas;
        fragment.showBack = showBack;
        return fragment;
    }

    public void setCallback(AreaSelectCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout titleBar = new LinearLayout(getActivity());
        if (showBack) {
            titleBar.addView(createItem("<", null, true, false), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView titleView = createItem(title, null, false, false);
        titleView.setGravity(Gravity.CENTER);
        // createItem already gave the title a listener; setClickable(false) after it stops a tap
        // on the title from removing the list.
        titleView.setClickable(false);
        // Weight 1 with zero width lets the title take all the space the back and close items
        // leave, which pushes close to the right end.
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(createItem("×", null, false, true), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(titleBar);
        for (AreaCode area : areas) {
            // Each row reads the name, two spaces, then the code.
            root.addView(createItem(area.name + "  " + area.code, area, false, false));
        }
        return root;
    }

    private TextView createItem(String text, final AreaCode area, final boolean back, final boolean close) {
        TextView item = new TextView(getActivity());
        // 12 dp of padding on every side, converted to pixels for the screen density.
        int padding = DensityUtils.dp2px(getActivity(), 12);
        item.setPadding(padding, padding, padding, padding);
        item.setTextColor(Color.BLACK);
        item.setTextSize(16);
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list removes itself before the callback runs; commitAllowingStateLoss lets
                // the removal go through even after the activity has saved its state.
                getFragmentManager().beginTransaction().remove(AreaSelectFragment.this).commitAllowingStateLoss();
                if (callback != null) {
                    // Example: the close item passes (null, false, true), the back item (null,
                    // true, false), and an area row (area, false, false).
                    callback.onAreaSelected(area, back, close);
                }
            }
        });
        return item;
    }
}
