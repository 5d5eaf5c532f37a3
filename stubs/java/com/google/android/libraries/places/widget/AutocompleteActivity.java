// Stand-in for the Places SDK picker (no network): an address field and latitude/longitude
// fields; "Select" returns the place made of them, as the SDK's picker returns the picked place.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.libraries.places.api.model.Place;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText address = new EditText(this);
        address.setHint("Address");
        EditText latitude = new EditText(this);
        latitude.setHint("Latitude");
        EditText longitude = new EditText(this);
        longitude.setHint("Longitude");
        for (EditText number : new EditText[]{latitude, longitude}) {
            number.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        Button select = new Button(this);
        select.setText("Select");
        select.setOnClickListener(v -> {
            try {
                Place place = new Place(address.getText().toString(), Double.parseDouble(latitude.getText().toString()),
                        Double.parseDouble(longitude.getText().toString()));
                setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
            } catch (NumberFormatException e) {
                // A latitude or longitude that does not parse as a number gives RESULT_ERROR with
                // an empty intent, unlike the Places SDK, whose error result carries a Status that
                // Autocomplete.getStatusFromIntent reads.
                setResult(RESULT_ERROR, new Intent());
            }
            finish();
        });
        layout.addView(address);
        layout.addView(latitude);
        layout.addView(longitude);
        layout.addView(select);
        setContentView(layout);
    }
}
