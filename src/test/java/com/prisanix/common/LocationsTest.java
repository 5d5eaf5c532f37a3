/*
 * Covers the business locations list and its details screen for a signed-in employer. setUp builds
 * the list screen, settles Backend and drains the intents already started. Tests then open details
 * from the add item or a row, fill fields, save or delete, and read the location back from
 * Backend.store() by id. The address is filled by giving the details screen's Geocoder a prepared
 * result through reflection and replaying an AutocompleteActivity result. Employees are toggled in
 * an AlertDialog list, and deletions are also checked through the static
 * BusinessLocationsActivity.mBusinessLocations list.
 */
package com.prisanix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.prisanix.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

/**
 * Business locations, from the employer's "locations" screen, for the seeded employer signed in
 * through the app.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {
    /**
     * Replaced whenever a test rebuilds the list screen, so rows() and later clicks use the newest
     * one.
     */
    private BusinessLocationsActivity list;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Backend.signIn("owner@acme.example", "secret123");
        list = Robolectric.buildActivity(BusinessLocationsActivity.class).setup().get();
        Backend.settle();
        while (shadowOf(list).getNextStartedActivity() != null) {
            // drops what the sign-in started
        }
    }

    @After
    public void tearDown() throws Exception {
        Backend.settle();
    }

    private RecyclerView rows() {
        // Every call lays the list out again before returning it, so holder lookups see current
        // rows.
        return Backend.laidOut(list.findViewById(R.id.recycler_view_business_locations));
    }

    private static String name(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_codeName)).getText().toString();
    }

    private static JSONObject location(int id) throws Exception {
        JSONArray all = Backend.store().getJSONArray("locations");
        for (int i = 0; i < all.length(); i++) {
            // Linear search by id over the stored locations; null once a location is deleted.
            if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
        }
        return null;
    }

    /** Ticks or unticks the named employees in the "Select Employee(s)" dialog, then OK. */
    private static void selectEmployees(BusinessLocationDetailsActivity details, String... names) throws Exception {
        details.findViewById(R.id.imageButton_add).performClick();
        // The dialog is read only once the latest one is an AlertDialog and is showing.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView choices = dialog.getListView();
        for (String wanted : names) {
            for (int i = 0; i < choices.getCount(); i++) {
                // Matches a choice by its String.valueOf text and clicks it, which toggles it. A
                // name given twice is toggled twice and so ends where it started.
                if (wanted.equals(String.valueOf(choices.getItemAtPosition(i)))) {
                    choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
                }
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle();
    }

    private static List<String> assigned(BusinessLocationDetailsActivity details) {
        // The list is laid out first so every assigned row has a bound holder to read.
        RecyclerView rows = Backend.laidOut(details.findViewById(R.id.recyclerView_assignedEmployeeList));
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.assigned_name)).getText().toString());
        }
        return names;
    }

    private static String snackbar(Activity screen) {
        View text = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        // Empty text when no snackbar view exists, so assertions fail on content rather than on
        // null.
        return text == null ? "" : ((TextView) text).getText().toString();
    }

    @Test
    public void listsTheEmployersLocationsOrItsEmptyText() throws Exception {
        assertEquals(1, rows().getAdapter().getItemCount());
        assertEquals("Main Street shop", name(rows(), 0));

        // Deleting the only location, 401, through the API leaves a rebuilt screen showing its
        // empty text.
        Backend.send("DELETE", "/api/v1/location/401", null);
        list = Robolectric.buildActivity(BusinessLocationsActivity.class).setup().get();
        Backend.settle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.textView_business_location_empty).getVisibility());
    }

    @Test
    public void addsALocationWithAPickedAddressAndAssignedEmployees() throws Exception {
        shadowOf(list).clickMenuItem(R.id.business_location_add);
        BusinessLocationDetailsActivity details = Robolectric.buildActivity(BusinessLocationDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(details).clickMenuItem(R.id.business_location_details_save);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty name blocks the save with this snackbar text.
        assertEquals("Location name cannot be empty", snackbar(details));

        ((EditText) details.findViewById(R.id.editText_business_location_name)).setText("Riverside kiosk");
        ((EditText) details.findViewById(R.id.editText_business_location_phone)).setText("5550100200");
        // Reads the screen's private mGeocoder by reflection so its shadow returns the prepared
        // Address from getFromLocation.
        Field geocoder = BusinessLocationDetailsActivity.class.getDeclaredField("mGeocoder");
        geocoder.setAccessible(true);
        Address found = new Address(Locale.US);
        found.setSubThoroughfare("7");
        found.setThoroughfare("River Road");
        found.setLocality("Springfield");
        found.setAdminArea("IL");
        found.setPostalCode("62702");
        shadowOf((Geocoder) geocoder.get(details)).setFromLocation(List.of(found));
        // A touch-down on the address field is what starts the place picker for a result.
        details.findViewById(R.id.editText_business_location_address).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        AutocompleteActivity picker = Robolectric.buildActivity(AutocompleteActivity.class, pick).setup().get();
        // The picker's first content child holds, in order, the address text, latitude, longitude
        // and the button that returns the result.
        ViewGroup fields = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("7 River Road, Springfield, IL");
        ((EditText) fields.getChildAt(1)).setText("39.80");
        ((EditText) fields.getChildAt(2)).setText("-89.65");
        fields.getChildAt(3).performClick();
        // The picker's result is replayed into the details screen, which then shows the picked
        // text in the address field.
        shadowOf(details).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("7 River Road, Springfield, IL", ((EditText) details.findViewById(R.id.editText_business_location_address)).getText().toString());

        selectEmployees(details, "Jane Baker");
        assertEquals(List.of("Jane Baker"), assigned(details));
        shadowOf(details).clickMenuItem(R.id.business_location_details_save);
        // 402 is the id the new location is expected to get, after the seeded 401.
        Backend.await(() -> location(402) != null);
        JSONObject saved = location(402);
        assertEquals("Riverside kiosk", saved.getString("name"));
        // The stored street name and postal code equal the Address given to the Geocoder.
        assertEquals("River Road", saved.getString("streetName"));
        assertEquals("62702", saved.getString("postalCode"));
        assertEquals("[201]", saved.getJSONArray("assignedEmployeeIds").toString());
    }

    @Test
    public void editsALocationFromItsRowAndTheChangeReadsBack() throws Exception {
        rows().findViewHolderForAdapterPosition(0).itemView.performClick();
        BusinessLocationDetailsActivity details = Robolectric.buildActivity(BusinessLocationDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        Backend.settle();
        // The seeded location opens with both employees assigned.
        assertEquals(List.of("Jane Baker", "Sam Porter"), assigned(details));

        // Choosing an already assigned employee in the dialog unticks them, leaving one.
        selectEmployees(details, "Sam Porter");
        assertEquals(List.of("Jane Baker"), assigned(details));
        ((EditText) details.findViewById(R.id.editText_business_location_name)).setText("Main Street bakery");
        shadowOf(details).clickMenuItem(R.id.business_location_details_save);
        Backend.await(() -> "Main Street bakery".equals(location(401).getString("name")));
        assertEquals("[201]", location(401).getJSONArray("assignedEmployeeIds").toString());
        // The state field reads IL after an edit that changed only the name and the assignments.
        assertEquals("IL", location(401).getString("state"));

        list = Robolectric.buildActivity(BusinessLocationsActivity.class).setup().get();
        Backend.settle();
        assertEquals("Main Street bakery", name(rows(), 0));
    }

    private BusinessLocationDetailsActivity deleteTheFirstRow() throws Exception {
        rows().findViewHolderForAdapterPosition(0).itemView.performClick();
        BusinessLocationDetailsActivity details = Robolectric.buildActivity(BusinessLocationDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        Backend.settle();
        shadowOf(details).clickMenuItem(R.id.location_delete);
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm can be either the AndroidX or the platform AlertDialog, so the positive
        // button is fetched through whichever type it is.
        Button yes = confirm instanceof AlertDialog ? ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE);
        yes.performClick();
        Backend.settle();
        return details;
    }

    @Test
    public void deletesALocationAfterTheConfirmDialog() throws Exception {
        BusinessLocationDetailsActivity details = deleteTheFirstRow();
        Backend.await(() -> location(401) == null);
        // Success both finishes the details screen and empties the static location list.
        assertTrue(details.isFinishing() && BusinessLocationsActivity.mBusinessLocations.isEmpty());
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheLocationListed() throws Exception {
        // Deleting 401 on the server first makes the screen's own delete fail, while the list
        // loaded in setUp still holds it.
        Backend.send("DELETE", "/api/v1/location/401", null);
        BusinessLocationDetailsActivity details = deleteTheFirstRow();
        assertEquals("Delete failed.", snackbar(details));
        // On failure the details screen stays open and the static list keeps its one entry.
        assertTrue(!details.isFinishing() && BusinessLocationsActivity.mBusinessLocations.size() == 1);
    }

    @Test
    public void theLocationPickerSearchesAndReturnsTheName() throws Exception {
        Backend.send("POST", "/api/v1/location", "{\"location\":{\"name\":\"Riverside kiosk\"},\"assignedEmployees\":[]}");
        Location_List_Activity picker = Robolectric.buildActivity(Location_List_Activity.class).setup().get();
        Backend.settle();
        RecyclerView names = Backend.laidOut(picker.findViewById(R.id.rv_location));
        assertEquals(3, names.getAdapter().getItemCount()); // a blank "no location" row, then both locations
        ((EditText) picker.findViewById(R.id.et_search)).setText("river");
        Backend.settle();
        // The filter changes the adapter's rows, so the list is laid out again before the holder
        // lookup.
        Backend.laidOut(names);
        assertEquals(1, names.getAdapter().getItemCount());
        names.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The chosen name is returned under the seleclocation extra, and the picker finishes.
        assertEquals("Riverside kiosk", shadowOf(picker).getResultIntent().getStringExtra("seleclocation"));
        assertTrue(picker.isFinishing());

        AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class).setup().get();
        // The address search screen only has to attach its autocomplete fragment under
        // place_autocomplete_fragment.
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).isAdded());
    }
}
