package com.prisanix.common;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The plan screen: shows the plan that the last licence check reported, as its callers hand it
 * on in the purchase_* extras, as CurrentPlanAdapter rows with its "manage" button.
 */
public class PurchaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        Intent intent = getIntent();
        if (intent.getBooleanExtra("purchase_exceded_employee_count", false)) {
            ((TextView) findViewById(R.id.purchase_details)).setText(R.string.purchase_employee_limit);
        }
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        rows.add(row("Plan", intent.getStringExtra("purchase_name")));
        rows.add(row("Description", intent.getStringExtra("purchase_desc")));
        rows.add(row("Monthly fee", String.format(Locale.US, "$%.2f", intent.getDoubleExtra("monthlyFee", 0))));
        rows.add(row("Next billing date", intent.getStringExtra("purchase_nextBilling")));
        rows.add(row("Free trial days left", String.format(Locale.US, "%.0f", intent.getDoubleExtra("purchase_freeTrialDaysLeft", 0))));
        // Only a valid licence is a subscription, and the licence check opens this screen when it has none.
        ((ListView) findViewById(R.id.plan_list)).setAdapter(new CurrentPlanAdapter(this, rows, false));
    }

    private static HashMap<String, String> row(String title, String value) {
        HashMap<String, String> row = new HashMap<>();
        row.put("title", title);
        row.put("value", value);
        return row;
    }
}
