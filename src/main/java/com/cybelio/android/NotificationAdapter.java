package com.cybelio.android;

import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the ExpandableListView in NotificationActivity: group 0 holds the active
 * notifications and group 1 the inactive ones.
 */
public class NotificationAdapter extends BaseExpandableListAdapter {
    private String activeHeader;
    private List<Notification> activeList;
    private List<Notification> inactiveList;
    private List<List<Notification>> groupList;
    private NotificationActivity notificationActivity;

    NotificationAdapter(NotificationActivity notificationActivity) {
        activeList = new ArrayList<>();
        inactiveList = new ArrayList<>();
        groupList = new ArrayList<>();
        groupList.add(activeList);
        groupList.add(inactiveList);
        this.notificationActivity = notificationActivity;
    }

    void setActiveHeader(String activeHeader) {
        this.activeHeader = activeHeader;
    }

    void replaceList(List<Notification> list, boolean active) {
        List<Notification> modifyList = active ? activeList : inactiveList;
        modifyList.clear();
        if (list != null) modifyList.addAll(list);
    }

    @Override
    public int getGroupCount() {
        if (inactiveList.size() == 0) return 1;
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    boolean isActive(int groupPosition) {
        return groupPosition == 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = notificationActivity.getLayoutInflater().inflate(R.layout.group, viewGroup, false);
        }
        TextView textView = view.findViewById(R.id.group_text);
        textView.setText(isActive(groupPosition) ? "ACTIVE NOTIFICATIONS " + activeHeader : "INACTIVE NOTIFICATIONS");
        ((ExpandableListView) viewGroup).expandGroup(groupPosition);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = notificationActivity.getLayoutInflater().inflate(R.layout.notification, viewGroup, false);
        }
        Notification notification = (Notification) getChild(groupPosition, childPosition);
        TextView nameView = view.findViewById(R.id.notification_target_name);
        nameView.setText(notification.getTargetName() != null ? notification.getTargetName() : notification.getTarget());
        TextView placeView = view.findViewById(R.id.notification_place_name);
        placeView.setText(new String(Base64.decode(notification.getPlaceName(), Base64.NO_WRAP)));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
