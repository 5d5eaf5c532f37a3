/*
 * Decides on launch whether to show a three-page image tour or go straight to MainActivity2, using
 * a boolean in shared preferences that stays true until startMainActivity writes false. On the
 * first-run path it checks Google Play services first. Only when an update is required does it
 * show a dialog, and that dialog's button or dismissal finishes the activity instead of building
 * the pager. Otherwise InitialWizardFragmentAdapter gives each page a number from 1 to 3, which
 * InitialWizardFragment maps to a drawable loaded through Glide. Tapping the button writes the
 * flag, starts MainActivity2 and finishes.
 */
package com.prisanix.common.business;

import android.app.AlertDialog;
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
import com.prisanix.common.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;

import java.util.Date;

/**
 * First-launch onboarding. The "isFirst" flag in "prisanix-Pref" decides whether the wizard pages
 * show or the user goes straight to MainActivity2.
 */
public class InitialWizardActivity extends AppCompatActivity {

    InitialWizardFragmentAdapter mAdapter;
    ViewPager mPager;
    Button mButtonGotIt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On every launch where the flag still reads true, getIsFirst also overwrites the stored
        // install date. The saved date is therefore the last launch before the button was pressed.
        if (!getIsFirst()) {
            startMainActivity();
            finish();
            // Passing 0 for both animations suppresses the transition, so the skipped wizard never
            // flashes on screen.
            overridePendingTransition(0, 0);
        } else {
            int errorCode;
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

            errorCode = googleAPI.isGooglePlayServicesAvailable(this);

            if (errorCode != ConnectionResult.SUCCESS) {
                // Every other error code, resolvable or not, falls through and the wizard shows as
                // usual; only a required update blocks it.
                if (googleAPI.isUserResolvableError(errorCode)) {
                    if (errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                        AlertDialog.Builder updateSvcsAlert = new AlertDialog.Builder(this);

                        updateSvcsAlert.setTitle(R.string.update_google_services_alert_title);
                        updateSvcsAlert.setIcon(R.drawable.ic_launcher);
                        updateSvcsAlert.setMessage(R.string.update_google_services_alert_message);
                        updateSvcsAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InitialWizardActivity.this.finish();
                            }
                        });

                        AlertDialog alertDialog = updateSvcsAlert.create();
                        // The button and the dismissal both finish the activity, so closing the
                        // dialog by any route never leaves an activity with no content view.
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                InitialWizardActivity.this.finish();
                            }
                        });
                        alertDialog.show();
                        // Returning here skips setContentView, so the pager and button are never
                        // set up on this path.
                        return;
                    }
                }
            }

            setContentView(R.layout.activity_initial_wizard);
            getSupportActionBar().hide();

            mAdapter = new InitialWizardFragmentAdapter(getSupportFragmentManager());

            mPager = findViewById(R.id.pager);
            mPager.setAdapter(mAdapter);

            TabLayout tabLayout = findViewById(R.id.dots);
            // The true argument makes the dot tabs refresh when the adapter's contents change.
            tabLayout.setupWithViewPager(mPager, true);

            mButtonGotIt = findViewById(R.id.button_gotIt);

            mButtonGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startMainActivity();
                }
            });
        }
    }

    /**
     * commit writes synchronously, so the flag is stored before MainActivity2 starts; mode 0 is
     * private.
     */
    private void setIsFirst(boolean value) {
        SharedPreferences sharePref = getSharedPreferences("prisanix-Pref", 0);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putBoolean("isFirst", value);
        editor.commit();
    }

    /**
     * Defaults to true when the key is absent, which is what makes a fresh install show the
     * wizard.
     */
    private boolean getIsFirst() {
        SharedPreferences sharePref = getSharedPreferences("prisanix-Pref", 0);
        boolean value = sharePref.getBoolean("isFirst", true);

        if (value) {
            SharedPreferences.Editor editor = getSharedPreferences("app_review", 0).edit();
            editor.putString("appInstallDate", new Date().toString());
            editor.commit();
        }

        return value;
    }

    /**
     * Clears the flag first, so any later launch of this activity skips straight to MainActivity2.
     */
    private void startMainActivity() {
        setIsFirst(false);

        startActivity(new Intent(InitialWizardActivity.this, MainActivity2.class));
        finish();
    }

    static class InitialWizardFragmentAdapter extends FragmentPagerAdapter {

        /**
         * These are page identifiers passed to the fragments, not indexes. The modulo in getItem
         * keeps any position inside the array; for example, position 4 would give CONTENT[1] = 2.
         */
        protected final int[] CONTENT = new int[] { 1, 2, 3 };
        /**
         * The page count is fixed at the array length, 3.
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
        // THIS IS THE METHOD THAT PROVIDES THE # OF PAGES FOR THE PAGER
        public int getCount() {
            return mCount;
        }

    }

    public static class InitialWizardFragment extends Fragment {

        private static final String KEY = "WizardFragment:Content";

        /**
         * The page number set by newInstance. 1 is the default, and any value outside 1 to 3 also
         * shows the welcome image, because wizInt starts there.
         */
        private int mCount = 1;

        public static InitialWizardFragment newInstance(int count) {
            InitialWizardFragment fragment = new InitialWizardFragment();

            // The value is set on the field rather than passed as arguments. After the system
            // recreates the fragment, it survives only through onSaveInstanceState and the restore
            // in onCreate.
            fragment.mCount = count;
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY)) {
                mCount = savedInstanceState.getInt(KEY);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
        {
            ImageView wiz = new ImageView(getActivity());
            int wizInt = R.drawable.wiz_welcome;

            wiz.setScaleType(ImageView.ScaleType.CENTER_CROP);
            wiz.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            switch( mCount ) {
            case 1:
                wizInt = R.drawable.wiz_welcome;
                break;
            case 2:
                wizInt = R.drawable.wiz_android_gps;
                break;
            case 3:
                wizInt = R.drawable.wiz_android_schedule;
                break;
            }
            // Glide ties the load to this fragment's lifecycle and cross-fades the image in once
            // it is decoded.
            Glide.with(this).load(wizInt).transition(DrawableTransitionOptions.withCrossFade()).into(wiz);
            return wiz;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            outState.putInt(KEY, mCount);
        }
    }
}
