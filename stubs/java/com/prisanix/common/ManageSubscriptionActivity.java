// Stand-in for the Google Play subscription management screen (billing is not rebuilt here): the
// billing stand-in answers unpaid, so there is no subscription to manage.
package com.prisanix.common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ManageSubscriptionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("There is no subscription to manage.");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
