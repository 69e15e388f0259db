package com.cybelio.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for the ExpandableListView of contacts in ContactsExpandableActivity.
 * The ExpandableListView is limited to only two groups with one being Active Contacts
 * and the other being Inactive Contacts.
 */
public class ContactsExpandableAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "ContactsExpandableAdapt";
    //String header to be displayed in the grouping of active contacts
    private String activeHeader;
    //List of active contacts
    private List<Contact> activeList;
    //List of inactive contacts
    private List<Contact> inactiveList;
    //List of groups. There will only ever be two groups.
    private List<List<Contact>> groupList;
    //Reference to the activity that implemented the expandable list view
    private ContactsExpandableActivity contactsExpandableActivity;

    /**
     * Class constructor. Creates the group list and populates it with active and inactive lists.
     * Populating it in the constructor itself ensures a consistent order so get(0) will always be
     * active and get(1) will always be inactive.
     * @param contactsExpandableActivity Reference to the activity that implemented the expandable
     *                                   list view
     */
    ContactsExpandableAdapter(ContactsExpandableActivity contactsExpandableActivity) {
        // The two lists are created once and never reassigned, so groupList keeps holding the same
        // objects; replaceList must change their contents in place rather than swap in new lists.
        activeList = new ArrayList<>();
        inactiveList = new ArrayList<>();
        groupList = new ArrayList<>();
        // Insertion order fixes the group positions: index 0 is active and index 1 is inactive,
        // which isActive relies on.
        groupList.add(activeList);
        groupList.add(inactiveList);
        this.contactsExpandableActivity = contactsExpandableActivity;
    }

    /**
     * @param activeHeader Set the text to be displayed on the Active contacts grouping
     */
    void setActiveHeader(String activeHeader) {
        // The header may be null until this is called; getGroupView passes it straight to setText.
        this.activeHeader = activeHeader;
    }

    /**
     * @param contact Adds a new contact to the active list.
     */
    void addActiveContact(Contact contact) {
        // Duplicates are not checked here, so adding the same contact twice shows it twice.
        activeList.add(contact);
    }

    /**
     * Use this method to replace either the active or inactive contact list with the list that is
     * provided
     * @param list List that is to be used in the replace
     * @param active If this is true, it replaces the activeList else it replaces the inactiveList
     */
    void replaceList(List<Contact> list, boolean active) {
        // Set the correct list
        List<Contact> modifyList = active ? activeList : inactiveList;
        // Replace list
        modifyList.clear();
        // A null or empty list leaves the target list cleared, so both mean "no contacts". The
        // contents are copied, so later changes to the caller's list do not show up here.
        if (list != null && list.size() != 0) modifyList.addAll(list);
    }

    /**
     * When the inactive list is empty only one group is reported, so position 1 is never requested
     * by the list view and the inactive header is hidden.
     */
    @Override
    public int getGroupCount() {
        // If the inactive list is empty then only show the active list.
        // This is done by forcing the UI to show only 1 group.
        if (inactiveList.size() == 0) return 1;
        // Always 2 here, because the constructor adds exactly two lists.
        return groupList.size();
    }

    /**
     * groupPosition must be 0 or 1; anything else throws from groupList.get.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Get the active or inactive list that has to be expanded/collapsed
        List<Contact> list = groupList.get(groupPosition);
        return list.size();
    }

    /**
     * Returns the live list, not a copy, so callers that change it change what the adapter shows.
     */
    @Override
    public Object getGroup(int groupPosition) {
        // Get the active or inactive list that has to be expanded/collapsed
        return groupList.get(groupPosition);
    }

    /**
     * childPosition must be below getChildrenCount(groupPosition) or list.get throws.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Get the active or inactive list that has to be expanded/collapsed
        List<Contact> list = groupList.get(groupPosition);
        // Get the contact that is clicked on
        return list.get(childPosition);
    }

    /**
     * Ids are positions, so they change whenever contacts are added, removed or reordered.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * False because the ids above are positions and cannot follow a contact when the lists change.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * @param groupPosition Position of the group that has to be checked
     * @return true if the active contacts group
     *         false if the inactive contacts group
     */
    boolean isActive(int groupPosition) {
        // Any position other than 0 counts as inactive, including out-of-range values.
        if (groupPosition == 0) return true; //The active contacts group
        return false; //The inactive contacts group
    }

    /**
     * Returns null for positions at or beyond the current group count, which can happen after the
     * inactive list empties.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        // Handle the case where a group outside the current group count is asking to be populated.
        if (groupPosition >= getGroupCount()) return null;

        // A recycled view is reused as is, so every field it shows is set again below.
        if (view == null) {
            view = contactsExpandableActivity.getLayoutInflater().inflate(R.layout.group, viewGroup, false);
        }
        // Set TextTitle of group
        TextView textView = view.findViewById(R.id.group_text);
        // When activeHeader has not been set, the active header shows no text.
        if (isActive(groupPosition)) { //The active contacts group
            textView.setText(activeHeader);
        } else { //The inactive contacts group
            textView.setText("INACTIVE CONTACTS");
        }

        // Auto expand all groups and set no click listeners
        ExpandableListView eListView = (ExpandableListView) viewGroup;
        // Expanding on every bind keeps both groups always open. The cast assumes the parent is
        // the ExpandableListView this adapter is attached to.
        eListView.expandGroup(groupPosition);
        eListView.setClickable(false);

        return view;
    }

    /**
     * Returns null when childPosition is beyond the current list size, which can happen after
     * replaceList shrinks a list.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {

        //Handle the case where a child outside the current children count is asking to be populated.
        if (childPosition >= getChildrenCount(groupPosition)) return null;

        // A recycled view is reused, so the name, email and thumbnail are all set again below to
        // clear stale values.
        if (view == null) {
            view = contactsExpandableActivity.getLayoutInflater().inflate(R.layout.contact, viewGroup, false);
        }
        // Get the contact that needs to be displayed
        Contact contact = (Contact) getChild(groupPosition, childPosition);

        //Set view details to the contact
        TextView nameView = view.findViewById(R.id.name);
        // A null name is shown as empty text so a recycled row does not keep the previous
        // contact's name.
        if (contact.getName() != null) nameView.setText(contact.getName());
        else nameView.setText("");
        TextView emailView = view.findViewById(R.id.email);
        emailView.setText(contact.getTarget());

        // Get the thumbnail of the contact and set it. If no thumbnail, then set a default icon
        ImageView thumbnailView = view.findViewById(R.id.thumbnail);
        // The thumbnail file name is the contact's target, stored in the app's private files
        // directory.
        final File file = contactsExpandableActivity.getApplicationContext().getFileStreamPath(contact.getTarget());
        if (file.exists()) {
            // Decoding runs on the calling thread for every bound row. If the file cannot be
            // decoded the bitmap is null and the image is cleared.
            final Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            thumbnailView.setImageBitmap(myBitmap);
        } else {
            // Without this default, a recycled row would still show another contact's thumbnail.
            thumbnailView.setImageResource(R.drawable.ic_action_contact);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
