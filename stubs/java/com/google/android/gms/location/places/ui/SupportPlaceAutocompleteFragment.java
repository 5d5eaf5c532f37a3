// Stand-in for the legacy Places API fragment (no network): an address field whose "Select"
// hands the typed address to the listener as the picked place.
package com.google.android.gms.location.places.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.location.places.AutocompleteFilter;

public class SupportPlaceAutocompleteFragment extends Fragment {
    private PlaceSelectionListener listener;

    /**
     * Ignores the filter, so suggestions are never limited by country as they are in the Places
     * fragment.
     */
    public void setFilter(AutocompleteFilter filter) {
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        EditText address = new EditText(inflater.getContext());
        address.setHint("Search an address");
        Button select = new Button(inflater.getContext());
        select.setText("Select");
        select.setOnClickListener(v -> {
            String text = address.getText().toString();
            if (listener != null) listener.onPlaceSelected(() -> text);
        });
        layout.addView(address, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(select);
        return layout;
    }
}
