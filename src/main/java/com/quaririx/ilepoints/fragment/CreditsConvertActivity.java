/*
 * Hosts two conversion pages, ticket and hotel, in one container and switches between them with
 * two radio buttons. Both buttons share one listener that builds a fragment transaction for each
 * check change. The page of a newly checked button is created and added on first use and only
 * shown after that, while the page of an unchecked button is hidden, so a page keeps its state
 * once created. initViews sets up the fragment manager first and checks the ticket button last to
 * open the first page.
 */
package com.quaririx.ilepoints.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.view.HotelConvertFragment;
import com.quaririx.ilepoints.view.TicketConvertFragment;

public class CreditsConvertActivity extends FragmentActivity {

    private RadioButton mRdoTicket;
    private RadioButton mRdoHotel;
    /**
     * Reads mFragmentManager, so it must not fire before initViews assigns it. Each call begins
     * its own transaction, keeps it in mFragmentTransaction and commits it before returning.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            switch (buttonView.getId()) {
                case R.id.rdo_ticket:
                    if (isChecked) {
                        // The checked button's text turns white and the other button's text takes
                        // the unpressed colour, so the colours follow whichever button was checked
                        // last.
                        mRdoTicket.setTextColor(getResources().getColor(R.color.white));
                        mRdoHotel.setTextColor(getResources().getColor(R.color.btn_bg_unpress));
                        if (mTicketFragment != null) {
                            mFragmentTransaction.show(mTicketFragment);
                        } else {
                            mTicketFragment = new TicketConvertFragment();
                            // initViews looks up this tag after a recreate, so the restored page
                            // is reused and shown instead of a second copy being added.
                            mFragmentTransaction.add(R.id.fragment_container, mTicketFragment, "ticket");
                        }
                    } else {
                        if (mTicketFragment != null){
                            mFragmentTransaction.hide(mTicketFragment);
                        }
                    }
                    break;
                case R.id.rdo_hotel:
                    if (isChecked) {
                        mRdoHotel.setTextColor(getResources().getColor(R.color.white));
                        mRdoTicket.setTextColor(getResources().getColor(R.color.btn_bg_unpress));
                        if (mHotelFragment != null) {
                            mFragmentTransaction.show(mHotelFragment);
                        } else {
                            mHotelFragment = new HotelConvertFragment();
                            mFragmentTransaction.add(R.id.fragment_container, mHotelFragment, "hotel");
                        }
                    } else {
                        if (mHotelFragment != null)
                            mFragmentTransaction.hide(mHotelFragment);
                    }
                    break;
                default:
                    break;
            }
            mFragmentTransaction.commit();
        }
    };
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    private Fragment mTicketFragment;
    private Fragment mHotelFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
        initViews();
    }

    private void initViews() {
        mFragmentManager = getSupportFragmentManager();
        // After a recreate the manager has restored the pages added before, all shown: take them
        // back, and hide the hotel page, as the ticket button is checked below.
        mTicketFragment = mFragmentManager.findFragmentByTag("ticket");
        mHotelFragment = mFragmentManager.findFragmentByTag("hotel");
        if (mHotelFragment != null) {
            mFragmentManager.beginTransaction().hide(mHotelFragment).commit();
        }
        mRdoTicket = (RadioButton) findViewById(R.id.rdo_ticket);
        mRdoHotel = (RadioButton) findViewById(R.id.rdo_hotel);
        mRdoTicket.setOnCheckedChangeListener(listener);
        mRdoHotel.setOnCheckedChangeListener(listener);
        // setChecked notifies the listener only when the state changes. Because it comes after
        // both listeners are set, it runs the ticket branch, which adds the ticket page or shows
        // the one restored earlier.
        mRdoTicket.setChecked(true);
    }
}
