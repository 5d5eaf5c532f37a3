/*
 * Shows the schedule screen: a tab strip that switches a child fragment between the user's own
 * schedule and, when the user may see coworkers' schedules, all schedules, plus an overflow menu.
 * The first child is placed by hand because the initially selected tab is added before any
 * listener exists. The menu resource depends on the User singleton's mode and account state. Its
 * handler opens feedback, logs out by clearing stored preferences and the user singleton, opens
 * time off only when the subscription lists that feature, or selects the first tab of the hosting
 * EmployeeMainActivity.
 */
package com.prisanix.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisanix.common.Fragments.All_Schedules_Fragment;
import com.prisanix.common.Fragments.My_Schedule_Fragment;
import com.prisanix.common.util.Const;
import com.prisanix.util.Helper;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

/**
 * Shows the employee's schedule tabs (own schedule and, if allowed, all schedules).
 */
public class Schedule_Fragment extends Fragment {
    /**
     * Kept so the overflow click handler can look up the icon again.
     */
    private View mView;
    /**
     * Holds the child fragment most recently placed in R.id.layout.
     */
    Fragment fragment=null;

    TabLayout tabs_scheduleMain;
    FrameLayout layout_2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.employee_schedule_tab, container,
                false);

        tabs_scheduleMain = (TabLayout) mView.findViewById(R.id.tabs_scheduleMain);
        layout_2=(FrameLayout)mView.findViewById(R.id.layout);

        menu_timeSheet_overflow =
                (ImageView)mView.findViewById(R.id.menu_timeSheet_overflow);
        menu_timeSheet_overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    View v = mView.findViewById(R.id.menu_timeSheet_overflow);
                    showPopup(v);
                } catch (Exception ex) {
                    LogMetricsService.LogException("Class: " + ex.getClass().toString() + "\n" +
                            ex.getMessage() + "\n" +
                            Arrays
                            .toString(ex.getStackTrace()));
                }
            }
        });

        // mUser comes from a field initializer, so it holds the singleton as it was when this
        // fragment was constructed.
        if (mUser.SeeCoworkersScheduleAllowed) {
            // Tabs are selected while being added, before the listener exists, so no selection
            // event fires and the first child is placed by hand below.
            tabs_scheduleMain.addTab(tabs_scheduleMain.
                    newTab().setText("My Schedule"), true);

            tabs_scheduleMain.addTab(tabs_scheduleMain.
                    newTab().setText("All Schedules"), false);
        }
        else
        {
            tabs_scheduleMain.addTab(tabs_scheduleMain.
                    newTab().setText("My Schedule"), true);
        }

        fragment = new My_Schedule_Fragment();
        // The child fragment manager ties the schedule fragments to this fragment's lifecycle
        // instead of the activity's.
        FragmentManager fmframe2 = getChildFragmentManager();
        FragmentTransaction ft = fmframe2.beginTransaction();
        ft.replace(R.id.layout, fragment);
        ft.commit();

        tabs_scheduleMain.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any position other than 1 shows the user's own schedule, and with a single tab
                // the position is always 0.
                if(tab.getPosition()!=1) {
                    fragment = new My_Schedule_Fragment();
                }else {
                    fragment = new All_Schedules_Fragment();
                }
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.layout, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return mView;
    }
    User mUser = User.getInstance();
    ImageView menu_timeSheet_overflow;
    /**
     * Chooses the menu resource: in "personal" mode one of two menus depending on whether
     * UsernameGenerate is "accountCreated", and in any other mode the individual menu.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.setOnMenuItemClickListener(popupListener);

        MenuInflater inflater = popup.getMenuInflater();

        User currentUser = User.getInstance();
        if(currentUser.appMode.equals("personal")) {
            if(!currentUser.UsernameGenerate.equals("accountCreated")) {
                Helper.logInfo(getContext(), "personal, !accountCreated - don't show log options");
                inflater.inflate(R.menu.personal_employee_overflow_options, popup.getMenu());
            }
            else if(currentUser.UsernameGenerate.equals("accountCreated")) {
                Helper.logInfo(getContext(), "personal accountCreated - don't show log options");
                inflater.inflate(R.menu.personal_employee_account_created_overflow_options, popup.getMenu());
            }
        }
        else{
            Helper.logInfo(getContext(), "business mode - don't show log options");
            inflater.inflate(R.menu.individual_overflow_options, popup.getMenu());
        }

        popup.show();
    }

    /**
     * Returns true for the ids it handles and false otherwise, leaving other clicks unconsumed.
     */
    private PopupMenu.OnMenuItemClickListener popupListener =
            new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    int id = menuItem.getItemId();
                    if (id == R.id.menu_send_feedback) {
                        // Send feedback
                        Intent intent = new Intent(getActivity(), SendFeedbackActivity.class);
                        startActivity(intent);
                        return true;
                    } else if (id == R.id.menu_logout) {
                        // logout/clear saved account info

                        // clear shared preferencs
                        Context context = getActivity();
                        // commit writes synchronously, so the preferences file is empty before the
                        // login screen starts and this activity finishes.
                        SharedPreferences prefs = context.getSharedPreferences(
                                "prisanix-Pref", Context.MODE_PRIVATE);
                        prefs.edit().clear().commit();

                        // set first user to false
                        Helper.setFirstTimeUser(getActivity(), false);

                        // clear the static user instance data
                        com.prisanix.common.User.releaseInstance();

                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                        return true;

                    } else if(id == R.id.timeOff){
                        // A null feature list counts as no access, so the alert is shown.
                        List<String> enabledFeatures = mUser.subscription_enabledFeatures;

                        if(enabledFeatures != null && enabledFeatures.contains("TIME_OFF")) {
                            Intent intent = new Intent(getActivity(), TimeOffActivity.class);
                            startActivity(intent);
                        }
                        else {
                            // Called only on the denied path, before the alert is built.
                            Const.checkSubscription(getContext());

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(
                                    "You do not have access to time off because your employer did not purchase this feature.")
                                    .setCancelable(true)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });

                            AlertDialog alert = builder.create();
                            alert.setTitle("Alert");
                            alert.setIcon(R.drawable.ic_launcher);
                            alert.show();
                        }
                        return true;

                    } else if(id == R.id.home){
                        // Assumes the host is EmployeeMainActivity, and any other host fails the
                        // cast with a ClassCastException. Selecting tab 0 switches the host's main
                        // tabs.
                        TabLayout tabLayout = ((EmployeeMainActivity)getActivity()).tabLayout;

                        TabLayout.Tab tab = tabLayout.getTabAt(0);
                        ((EmployeeMainActivity)getActivity()).tabLayout.selectTab(tab);
                        return true;
                    }

                    return false;
                }
            };
}
