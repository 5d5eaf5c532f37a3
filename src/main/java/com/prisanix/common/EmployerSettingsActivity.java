/*
 * Lists four employer settings with their current values, built from the option list that a GET of
 * the signed-in employee's account state returns. A tapped row opens its settings screen with a
 * copy of the options; when that screen returns RESULT_OK with a "list" extra, the list is sent
 * back with a PUT. Both replies go through the same handler, which replaces the kept options with
 * the reply's employerOptions and redraws the rows, or shows a generic alert if the message is not
 * "Success".
 */
package com.prisanix.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisanix.common.util.Const;
import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The employer's settings: pay period, auto breaks, clock-in restriction and rounding, with their
 * current values, read from the account state. Each row opens its screen with the options in the "list" extra; the list that
 * comes back is saved to the backend.
 */
public class EmployerSettingsActivity extends AppCompatActivity {
    private static final String OPTIONS_URL = "https://service.example/api/v1/employer/options";
    /**
     * Indexed by row position, so the order here must match the order in which showOptions adds
     * the rows.
     */
    private static final Class<?>[] SCREENS = {PayPeriodActivity.class, AutoBreakActivity.class,
            RestrictClockInActivity.class, TimeClockRoundingActivity.class};

    private ArrayList<EmployerOption> mEmployerOptions = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employer_settings);
        ListView listView = findViewById(R.id.settings_list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(mAdapter);
        // Rows exist only after a successful reply, so a click always has a position from 0 to 3.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, SCREENS[position]);
            intent.putExtra("list", (Serializable) new ArrayList<>(mEmployerOptions));
            // The row position doubles as request code; onActivityResult ignores it and saves
            // whatever list comes back.
            startActivityForResult(intent, position);
        });
        request("https://service.example/api/v1/account/state/employee/" + User.getInstance().EmployeeID, "GET", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && data.getSerializableExtra("list") != null) {
            request(OPTIONS_URL, "PUT", new Gson().toJson(data.getSerializableExtra("list")));
        }
    }

    /** Reads (GET the account state) or saves (PUT) the options and shows what the backend answers. */
    private void request(String url, String method, String body) {
        User user = User.getInstance();
        PrisaNixAsyncTask task = new PrisaNixAsyncTask(this);
        task.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
            @Override
            public void onPostExecute(String result) throws JSONException {
                super.onPostExecute(result);
                JSONObject reply = result.isEmpty() ? new JSONObject() : new JSONObject(result);
                if (!"Success".equalsIgnoreCase(reply.optString("message"))) {
                    new AlertDlgBuilder().ShowAlert(EmployerSettingsActivity.this, getString(R.string.dialog_message));
                    return;
                }
                // Replaces the whole option list; a reply without employerOptions throws here and
                // the rows stay as they were.
                mEmployerOptions = new Gson().fromJson(reply.getJSONArray("employerOptions").toString(),
                        new TypeToken<ArrayList<EmployerOption>>() {}.getType());
                showOptions();
            }
        });
        // body is null for the GET.
        task.execute(url, Const.headers(user.AuthToken, String.valueOf(user.employer.getEmployerID())).toString(), method, body);
    }

    private String value(String name, String none) {
        for (EmployerOption option : mEmployerOptions) {
            // The first option with this name and a non-null value wins; otherwise the given
            // default is returned.
            if (name.equals(option.optionName) && option.optionValue != null) return option.optionValue;
        }
        return none;
    }

    private void showOptions() {
        mAdapter.clear();
        mAdapter.add("Pay period: " + value("SELECTED_PAY_PERIOD", "NONE"));
        // Only the value "1" counts as on; a missing option or any other value shows Off.
        mAdapter.add("Auto breaks: " + ("1".equals(value("ALLOW_AUTOMATIC_BREAKS", "0")) ? "On" : "Off"));
        String early = value("ALLOW_EARLY_CLOCK_AT_MINS_BEFORE_SCHEDULE", "-1");
        // -1, also the default, means no limit; a value such as "15" reads "15 minutes before the
        // shift".
        mAdapter.add("Clock-in restriction: " + ("-1".equals(early) ? "No Restriction" : early + " minutes before the shift"));
        mAdapter.add("Rounding: " + value("ROUND_CLOCK_IN_CLOCK_OUT_OPTION", "NONE"));
    }
}
