/*
 * Shows a two-tab screen, Active and Archive, that swaps a job code fragment into the frame layout
 * and tints each tab icon as it gains or loses selection. The first fragment is put in place by
 * hand in onCreate, and the tab listener takes over after that. The add menu action opens
 * JobCodeDetailsActivity and passes it the job code list held statically by ActiveJobFragment.
 * Each tab switch builds a new fragment instance, so a fragment's on-screen state is not kept when
 * the user moves between tabs.
 */
package com.prisanix.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.util.PrisaNixAsyncTask;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class JobCodeActivity extends BaseActivity {
    private static final String TAG = "JobCodeActivity";
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    TabLayout tabLayout;
    FrameLayout layoutFrameLayout;
    Context context;
    PrisaNixAsyncTask mPrisaNixAsyncTask;
    User mUser = User.getInstance();
    private TextView mEmptyTextView;
    private List<Entity> jobcodeList = new ArrayList<>();
    Fragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobcode);
        tabLayout = findViewById(R.id.jobTabLayout);
        layoutFrameLayout = findViewById(R.id.layoutFrameLayout);
        context = this;
        // Both tabs are added before the listener is attached, so selecting the first tab
        // automatically fires no callback. That is why the Active fragment is committed directly
        // below, and why the first icon starts without a tint.
        tabLayout.addTab(tabLayout.newTab().setText("Active").setIcon(R.drawable.ic_active));
        tabLayout.addTab(tabLayout.newTab().setText("Archive").setIcon(R.drawable.ic_archive));
        fragment = new ActiveJobFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.layoutFrameLayout, fragment);

        fragmentTransaction.commit(); // save the changes

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // SRC_IN keeps only the icon's shape and fills it with the select colour.
                // requireNonNull throws if a tab has no icon, and both tabs set one above.
                int tabIconColor = ContextCompat.getColor(JobCodeActivity.this, R.color.select_item);
                Objects.requireNonNull(tab.getIcon()).setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
                // Position 0 maps to Active and 1 maps to Archive. Any other position falls back
                // to Active, so the frame is never left empty.
                switch (tab.getPosition()) {
                    case 0:
                        fragment = new ActiveJobFragment();
                        break;
                    case 1:
                        fragment = new ArchiveJobFragment();
                        break;
                    default:
                        fragment = new ActiveJobFragment();
                        break;
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // replace removes whatever fragment is in the frame before adding the new
                // instance.
                fragmentTransaction.replace(R.id.layoutFrameLayout, fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int tabIconColor = ContextCompat.getColor(JobCodeActivity.this, R.color.unselect_item);
                Objects.requireNonNull(tab.getIcon()).setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
            }

            // Reselecting the current tab does nothing, so the fragment already shown stays in
            // place.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.business_jobcode_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the add item is handled here. Every item, including add, still goes on to the
        // superclass, and its result is returned.
        if (item.getItemId() == R.id.jobcode_add) {
            Intent intent = new Intent(this, JobCodeDetailsActivity.class);
            Gson gson = new Gson();
            // Only the whole job code list that the active tab loaded goes across, as JSON under "entity". A row tap in
            // JobCodesAdapter also sends "jobcodeDetails" and "position".
            intent.putExtra("entity", gson.toJson(ActiveJobFragment.jobcodeList));
            // A one-element array starts exactly one details screen.
            startActivities(new Intent[]{intent});
        }
        return super.onOptionsItemSelected(item);
    }

}
