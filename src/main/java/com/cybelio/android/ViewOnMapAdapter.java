/*
 * Holds its own copy of the contacts, refilled by updateList, and builds each row from the
 * platform spinner dropdown layout, reusing any recycled view passed in.
 */
package com.cybelio.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter of the obtained contacts a place notification can be set for; each row shows the
 * contact's name.
 */
public class ViewOnMapAdapter extends BaseAdapter {
    private List<Contact> contactList = new ArrayList<>();
    private Context context;

    ViewOnMapAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries, so later edits to the caller's list do not show; observers are not
     * notified here, so a visible spinner redraws only when the caller notifies.
     */
    void updateList(List<Contact> list) {
        contactList.clear();
        contactList.addAll(list);
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, viewGroup, false);
        }
        ((TextView) view).setText(contactList.get(position).getName());
        return view;
    }
}
