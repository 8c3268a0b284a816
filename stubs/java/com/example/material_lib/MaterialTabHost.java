/*
 * Stand-in for the material tabs library's MaterialTabHost (no registry serves that library):
 * a row of tabs, one of them selected, whose listeners are told when the selection changes.
 */
package com.example.material_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import unnamed.MaterialTab;

public class MaterialTabHost extends LinearLayout {

    private final ArrayList<MaterialTab> tabs = new ArrayList<>();
    private int selected = -1;

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    /** Adds the tab at the end of the row; the first tab added starts selected. */
    public void addTab(MaterialTab tab) {
        final int position = tabs.size();
        tab.setPosition(position);
        tabs.add(tab);
        tab.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
        addView(tab.getView(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        if (selected < 0) {
            selected = position;
        }
        tab.setSelected(position == selected);
    }

    /** Selects the tab at position (as when the pager shows another page). */
    public void setSelectedNavigationItem(int position) {
        if (position != selected && position >= 0 && position < tabs.size()) {
            select(position);
        }
    }

    private void select(int position) {
        MaterialTab tab = tabs.get(position);
        if (position == selected) {
            tab.getTabListener().onTabReselected(tab);
            return;
        }
        if (selected >= 0) {
            MaterialTab old = tabs.get(selected);
            old.setSelected(false);
            old.getTabListener().onTabUnselected(old);
        }
        selected = position;
        tab.setSelected(true);
        tab.getTabListener().onTabSelected(tab);
    }
}
