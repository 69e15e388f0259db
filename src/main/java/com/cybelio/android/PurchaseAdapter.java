/*
 * Backs the purchase history ListView: each row shows a purchase's date, the start of its term,
 * its slot count, and a renewal checkbox that appears only while the purchase is renewable.
 * Clearing that checkbox opens a confirmation dialog; confirming starts
 * PurchaseActivity.RenewalCancellation, and declining restores the box. Rows come only from
 * updateList, which PurchaseActivity.notifyAdapter calls on the UI thread. Because row views are
 * recycled, getView sets every visible part of a row each time it binds one.
 */
package com.cybelio.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PurchaseAdapter extends BaseAdapter {

    private static final String TAG = "PurchaseAdapter";

    private List<Purchase> purchaseList = new ArrayList<>();
    private PurchaseActivity purchaseActivity;

    PurchaseAdapter(PurchaseActivity activity) {
        purchaseActivity = activity;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list
     * object do not change the rows; notifyDataSetChanged must follow.
     */
    void updateList(List<Purchase> list) {
        // clear original
        purchaseList.clear();
        // add new list
        purchaseList.addAll(list);
    }

    @Override
    public Object getItem(int i) {
        return purchaseList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever the list is replaced.
        return i;
    }

    @Override
    public int getCount() {
        return purchaseList.size();
    }


    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (null == view) {
            view = purchaseActivity.getLayoutInflater().inflate(R.layout.purchase_history, viewGroup, false);
        }

        final Purchase purchase = (Purchase) getItem(i);

        TextView historyDate = view.findViewById(R.id.history_date);
        TextView historyTerm = view.findViewById(R.id.history_term);
        LinearLayout historyRenewal = view.findViewById(R.id.history_renewal);
        TextView historyFriends = view.findViewById(R.id.history_friends);

        // Even positions (0, 2, …) take oddColor and odd positions take eventColor, which
        // alternates the row shading.
        if (i % 2 == 0) {
            historyDate.setBackgroundColor(ContextCompat.getColor(purchaseActivity.getApplicationContext(), R.color.oddColor));
            historyTerm.setBackgroundColor(ContextCompat.getColor(purchaseActivity.getApplicationContext(), R.color.oddColor));
            historyRenewal.setBackgroundColor(ContextCompat.getColor(purchaseActivity.getApplicationContext(), R.color.oddColor));
            historyFriends.setBackgroundColor(ContextCompat.getColor(purchaseActivity.getApplicationContext(), R.color.oddColor));
        } else {
            historyDate.setBackgroundColor(ContextCompat.getColor(purchaseActivity.getApplicationContext(), R.color.eventColor));
            historyTerm.setBackgroundColor(ContextCompat.getColor(purchaseActivity.getApplicationContext(), R.color.eventColor));
            historyRenewal.setBackgroundColor(ContextCompat.getColor(purchaseActivity.getApplicationContext(), R.color.eventColor));
            historyFriends.setBackgroundColor(ContextCompat.getColor(purchaseActivity.getApplicationContext(), R.color.eventColor));
        }

        // purchase time is in nanos convert to millis
        String date = DateFormat.getDateInstance().format(new Date(purchase.getStartTs() / 1000000));

        // Stored timestamps are divided by 1,000,000 to get milliseconds; for example,
        // 1,700,000,000,000,000,000 becomes 1,700,000,000,000.
        historyDate.setText(date);
        // Only the first three characters are shown, e.g. "3 months" becomes "3 m"; every term the
        // refresh task stores is at least that long.
        historyTerm.setText(purchase.getTerm().substring(0, 3));
        historyFriends.setText(String.valueOf(purchase.getSlots()));

        // get checkbox
        final CheckBox historyRenewable = view.findViewById(R.id.history_renewal_checkbox);
        final TextView historyText = view.findViewById(R.id.history_renewal_text);
        if (!purchase.isRenewable()) {
            historyRenewable.setVisibility(View.GONE);
            historyText.setVisibility(View.VISIBLE);
            historyText.setText("-");
        } else {
            historyRenewable.setVisibility(View.VISIBLE);
            historyText.setVisibility(View.GONE);
            // Removing the listener first keeps this bind from opening the dialog. This branch
            // runs only for renewable purchases, so the box is always bound checked, and the
            // dialog opens when the user clears it.
            historyRenewable.setOnCheckedChangeListener(null);
            historyRenewable.setChecked(purchase.isRenewable());
            historyRenewable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                    // ask the user to confirm; on no, restore the previous state
                    // without triggering this listener, on yes cancel the renewal
                    final CompoundButton.OnCheckedChangeListener checkedListener = this;
                    // The dialog cannot be cancelled, so one of the two buttons must be pressed to
                    // close it.
                    new AlertDialog.Builder(purchaseActivity)
                            .setTitle("Renewal Cancellation")
                            .setMessage("Are you sure you want to cancel the renewal of " + purchase.getSlots() + " friends for " + purchase.getTerm() + " subscription?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The box stays cleared while the request runs;
                                    // refreshAdapter, called when the task finishes, then rebinds
                                    // the row as "-" on success or checked otherwise.
                                    new PurchaseActivity.RenewalCancellation(purchaseActivity, purchase).executeOnExecutor(MapsActivity.threadPoolExecutor);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // this sets the click state back
                                    compoundButton.setOnCheckedChangeListener(null);
                                    // !isChecked is the state the box had before the user's tap.
                                    compoundButton.setChecked(!isChecked);
                                    // reinstate the checker
                                    compoundButton.setOnCheckedChangeListener(checkedListener);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            });
        }
        return view;
    }
}
