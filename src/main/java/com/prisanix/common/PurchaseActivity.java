package com.prisanix.common;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The plan screen: shows the plan that the last licence check reported, as its callers hand it
 * on in the purchase_* extras.
 */
public class PurchaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        Intent intent = getIntent();
        StringBuilder details = new StringBuilder();
        if (intent.getBooleanExtra("purchase_exceded_employee_count", false)) {
            details.append(getString(R.string.purchase_employee_limit)).append("\n\n");
        }
        details.append(getString(R.string.purchase_plan, intent.getStringExtra("purchase_name"),
                intent.getStringExtra("purchase_desc"), intent.getDoubleExtra("monthlyFee", 0),
                intent.getStringExtra("purchase_nextBilling"),
                intent.getDoubleExtra("purchase_freeTrialDaysLeft", 0)));
        ((TextView) findViewById(R.id.purchase_details)).setText(details);
    }
}
