/*
 * Shows a three-page image walkthrough on first launch and otherwise forwards straight to
 * MainActivity. onCreate reads the "isFirst" flag from "prisanix-Pref", and startMainActivity
 * clears that flag before launching MainActivity, so the walkthrough keeps appearing until the
 * user leaves through its button. On the first-run path, Google Play services availability is
 * checked first, and one error code shows a dialog that closes the activity. The nested adapter
 * creates one fragment per page, and each fragment maps its page number to a drawable loaded with
 * Glide.
 */
package com.pelmelix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;

import java.util.Date;

/**
 * First-run wizard that shows three image pages once. The "isFirst" flag in "prisanix-Pref"
 * decides between showing it and forwarding straight to MainActivity.
 */
public class InitialWizardActivity extends AppCompatActivity {

    InitialWizardFragmentAdapter mAdapter;
    ViewPager mPager;
    Button mButtonGotIt;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_initial_wizard);

        // Returning users never see the wizard: the transition animation is turned off,
        // MainActivity starts and this activity finishes.
        if (!getIsFirst()) {

            overridePendingTransition(0, 0);

            startMainActivity();

            finish();

        } else{
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

            // Only the user-resolvable result equal to 2 stops the wizard; any other failure,
            // resolvable or not, falls through and the pages are shown anyway.
            if (resultCode != ConnectionResult.SUCCESS){
                if (apiAvailability.isUserResolvableError(resultCode)) {

                    // Google Play services need to be updated.
                    if (resultCode == 2){
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.update_google_services_alert_title);
                        builder.setIcon(R.drawable.ic_launcher);
                        builder.setMessage(R.string.update_google_services_alert_message);

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                        final AlertDialog dialog = builder.create();

                        // Both the OK button and any other dismissal finish the activity; isFirst
                        // is left true, so the same check runs again on the next launch.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });

                        dialog.show();
                        return;
                    }
                }
            }

            setContentView(R.layout.activity_initial_wizard);

            getSupportActionBar().hide();

            mAdapter = new InitialWizardFragmentAdapter(getSupportFragmentManager());
            mPager = (ViewPager) findViewById(R.id.pager);
            mPager.setAdapter(mAdapter);

            TabLayout indicator = (TabLayout) findViewById(R.id.dots);
            // Binds the dot indicator to the pager so one tab dot tracks each page.
            indicator.setupWithViewPager(mPager, true);

            mButtonGotIt = (Button) findViewById(R.id.button_gotIt);

            // Leaving through this button is what marks the wizard as seen, because
            // startMainActivity writes isFirst as false.
            mButtonGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startMainActivity();
                    finish();
                }
            });
        }
    }

    /**
     * commit writes synchronously, so the flag is stored before MainActivity is started.
     */
    private void setIsFirst(boolean isFirst) {
        SharedPreferences prefs = getSharedPreferences(
                "prisanix-Pref", Context.MODE_PRIVATE);

        // This decides whether to show the first-run wizard or not.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isFirst", isFirst);
        editor.commit();
    }

    private boolean getIsFirst() {
        SharedPreferences prefs = getSharedPreferences(
                "prisanix-Pref", Context.MODE_PRIVATE);

        // This decides whether to show the first-run wizard or not.
        boolean isFirst = prefs.getBoolean("isFirst", true);

        // The install date is rewritten on every call while isFirst is still true, so it ends up
        // holding the time of the last launch before the wizard was completed, stored as
        // Date.toString() text in "app_review".
        if (isFirst) {
            SharedPreferences ratePrefs = getSharedPreferences("app_review", Context.MODE_PRIVATE);
            SharedPreferences.Editor rateEditor = ratePrefs.edit();
            rateEditor.putString("appInstallDate", new java.util.Date().toString());
            rateEditor.commit();
        }

        return isFirst;
    }

    /**
     * Clears isFirst before starting MainActivity; callers finish this activity themselves
     * afterwards.
     */
    private void startMainActivity() {

        setIsFirst(false);

        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    public static class InitialWizardFragment extends Fragment {
        private static final String KEY = "WizardFragment:Content";

        /**
         * Page number from 1 to 3; newInstance sets it directly rather than through fragment
         * arguments, and onSaveInstanceState with onCreate carry it across recreation under KEY.
         */
        private int mCount = 1;

        public static InitialWizardFragment newInstance(int count) {
            InitialWizardFragment fragment = new InitialWizardFragment();
            fragment.mCount = count;
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null && savedInstanceState.containsKey(KEY)) {
                mCount = savedInstanceState.getInt(KEY);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            ImageView iv = new ImageView(getActivity());
            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            int wizardImage = R.drawable.wiz_welcome;

            // Example: page 2 loads wiz_android_gps; any number outside 1 to 3 keeps the welcome
            // image set above.
            switch (mCount) {
                case 1:
                    wizardImage = R.drawable.wiz_welcome;
                    break;
                case 2:
                    wizardImage = R.drawable.wiz_android_gps;
                    break;
                case 3:
                    wizardImage = R.drawable.wiz_android_schedule;
                    break;
                default:
                    break;
            }

            // Glide loads the drawable with a cross-fade and ties the request to this fragment's
            // lifecycle.
            Glide.with(this).load(wizardImage).transition(DrawableTransitionOptions.withCrossFade()).into(iv);

            return iv;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(KEY, mCount);
        }
    }

    static class InitialWizardFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Page numbers handed to the fragments; getItem maps position 0 to 1, 1 to 2 and 2 to 3,
         * and the modulo keeps any larger position inside the array.
         */
        protected final int[] CONTENT = new int[] { 1, 2, 3 };

        /**
         * Fixed at the array length, 3, so the pager never asks for a fourth position.
         */
        private int mCount = CONTENT.length;

        public InitialWizardFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return InitialWizardFragment.newInstance(CONTENT[position % CONTENT.length]);
        }

        @Override
        public int getCount() {
            return mCount;
        }
    }
}
