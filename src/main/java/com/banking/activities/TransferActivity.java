/*
 * onCreate builds a ViewPager whose adapter creates TransferAmountFragment at position 0 and
 * ScheduledTransferFragment at any other position, with one or two pages decided once by
 * isScheduledTransferAvailable. The add-recipient result is handled here, not in a fragment:
 * onActivityResult builds the recipient request from the returned extras and the session, then
 * looks up the attached transfer screen to receive the server's answer.
 */
package com.banking.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.banking.R;
import com.banking.activities.fragment.ScheduledTransferFragment;
import com.banking.activities.fragment.TransferAmountFragment;
import com.banking.controller.BaseFragment;
import com.banking.controller.IFSActivityController;
import com.banking.model.request.beans.IntraFIRecipientInfoObj;
import com.banking.services.NetworkService;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.banking.utils.DisplayUtils;

/**
 * Transfers, opened from the menu: the transfer screen (TransferAmountFragment) and, where the FI
 * offers them, the scheduled recurring transfers (ScheduledTransferFragment) as a second tab. A
 * recipient entered on the add-recipient screen (request 99) is added at the server, and the
 * answer goes to the transfer screen.
 */
public class TransferActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        // Read once; the adapter's page count and the tab bar's visibility both use this value, so
        // they cannot disagree.
        final boolean scheduled = DisplayUtils.isScheduledTransferAvailable();
        ViewPager pager = (ViewPager) findViewById(R.id.transfer_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new TransferAmountFragment() : new ScheduledTransferFragment();
            }

            @Override
            public int getCount() {
                // With one page, position 1 is never asked for, so getItem only builds the
                // transfer screen.
                return scheduled ? 2 : 1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.transfer_tab_transfer : R.string.transfer_tab_scheduled);
            }
        });
        TabLayout tabs = (TabLayout) findViewById(R.id.transfer_tabs);
        tabs.setupWithViewPager(pager);
        // A single page needs no tabs, so the bar is hidden while still wired to the pager.
        tabs.setVisibility(scheduled ? TabLayout.VISIBLE : TabLayout.GONE);
    }

    /** The transfer screen. */
    private BaseFragment transferScreen() {
        // Searches the fragments the manager holds instead of keeping a reference, because the
        // pager creates its pages itself; returns null when no transfer screen is attached.
        for (Fragment screen : getSupportFragmentManager().getFragments()) {
            if (screen instanceof TransferAmountFragment) {
                return (BaseFragment) screen;
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored; only an OK from request 99
        // carries the nickname, account number and last name extras read below.
        if (requestCode == 99 && resultCode == RESULT_OK) {
            IntraFIRecipientInfoObj request = new IntraFIRecipientInfoObj(1062);
            request.setFIID(AppUtils.resolveStringId(R.string.fiid));
            request.setFICustomerId(AppSession.getInstance().customerId);
            request.setNickName(data.getStringExtra("nickName"));
            request.setAccountNumber(data.getStringExtra("accountNumber"));
            request.setLastName(data.getStringExtra("lastName"));
            NetworkService.send(request, transferScreen());
        }
    }
}
