/*
 * Switches between a promotion list and a favorites list in one container with two radio buttons.
 * One shared listener creates each page the first time its button is checked, shows it on later
 * checks, and hides it when its button is unchecked. Pages are added without a tag and are held
 * only in the two fields, which start as null in every new instance of the activity.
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
import com.quaririx.ilepoints.view.FavoriteFragment;
import com.quaririx.ilepoints.view.PromotionFragment;

public class PromotionActivity extends FragmentActivity {

    private RadioButton mRdoPromotion;
    private RadioButton mRdoFavorite;
    /**
     * Depends on mFragmentManager, which initViews sets before any button is checked. Every call
     * begins a new transaction and commits it before returning, including for an id it does not
     * handle.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            switch (buttonView.getId()) {
                case R.id.rdo_prommtion:
                    if (isChecked) {
                        mRdoPromotion.setTextColor(getResources().getColor(R.color.white));
                        mRdoFavorite.setTextColor(getResources().getColor(R.color.btn_bg_unpress));
                        if (mPromotionFragment != null) {
                            mFragmentTransaction.show(mPromotionFragment);
                        } else {
                            mPromotionFragment = new PromotionFragment();
                            // Added only once, then kept in the container and shown or hidden, so
                            // the list keeps its state while the favorites page is in front.
                            mFragmentTransaction.add(R.id.fragment_container, mPromotionFragment);
                        }
                    } else {
                        if (mPromotionFragment != null) {
                            mFragmentTransaction.hide(mPromotionFragment);
                        }
                    }
                    break;
                case R.id.rdo_favorite:
                    if (isChecked) {
                        // The checked button's text turns white and the promotion button takes the
                        // unpressed colour, mirroring the promotion branch above.
                        mRdoFavorite.setTextColor(getResources().getColor(R.color.white));
                        mRdoPromotion.setTextColor(getResources().getColor(R.color.btn_bg_unpress));
                        if (mFavoriteFragment != null) {
                            mFragmentTransaction.show(mFavoriteFragment);
                        } else {
                            mFavoriteFragment = new FavoriteFragment();
                            mFragmentTransaction.add(R.id.fragment_container, mFavoriteFragment);
                        }
                    } else {
                        if (mFavoriteFragment != null)
                            mFragmentTransaction.hide(mFavoriteFragment);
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
    private Fragment mPromotionFragment;
    private Fragment mFavoriteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        initViews();
    }

    private void initViews() {
        mFragmentManager = getSupportFragmentManager();
        mRdoPromotion = (RadioButton) findViewById(R.id.rdo_prommtion);
        mRdoFavorite = (RadioButton) findViewById(R.id.rdo_favorite);
        mRdoPromotion.setOnCheckedChangeListener(listener);
        mRdoFavorite.setOnCheckedChangeListener(listener);
        // Checking the promotion button after both listeners are attached makes its page appear
        // first. setChecked notifies the listener only if the button was not already checked.
        mRdoPromotion.setChecked(true);
    }
}
