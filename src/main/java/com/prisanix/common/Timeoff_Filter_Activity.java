/*
 * Filter screen for time off. It reads a Gson-encoded employee list from the "employeeList" extra,
 * shows employee names and a fixed list of years in two spinners, and on save returns the chosen
 * employee and year. The employee spinner starts with a disabled "Required" placeholder followed
 * by "All". Save rejects the placeholder with a toast. Otherwise it returns either the matching
 * Employee as JSON or the text "All Employees" in the "emp" extra.
 */
package com.prisanix.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prisanix.util.Helper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Timeoff_Filter_Activity extends AppCompatActivity {

    TextView cancel, save;
    List<Employee> employeeList = new ArrayList<>();
    List<String> yearList = new ArrayList<>();
    List<String> employeeNames = new ArrayList<>();
    ArrayAdapter<String> mEmployeeNameAdapter;
    ArrayAdapter<String> mYearAdapter;

    Spinner spinner_employee_name, spinner_year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeoff_filter);

        cancel = findViewById(R.id.cancel);
        save = findViewById(R.id.save);
        spinner_employee_name = findViewById(R.id.spinner_employee_name);
        spinner_year = findViewById(R.id.spinner_year);

        final Gson gson = new Gson();

        String employeeString = getIntent().getStringExtra("employeeList");
        // A missing extra gives a null string, and Gson returns null for it. The null check below
        // treats that the same as an empty list.
        employeeList = gson.fromJson(employeeString, new TypeToken<List<Employee>>() {
        }.getType());

        // Fixed years; the spinner starts on the first one, so a year is always chosen.
        yearList.add("2023");
        yearList.add("2024");
        yearList.add("2025");
        yearList.add("2026");


        if (employeeList != null && employeeList.size() > 0) {
            for (Employee e : employeeList) {
                employeeNames.add(e.name);
            }

            // The two fixed entries are inserted in front of the names, so each name moves down
            // two places. For example, names [A, B] become [Required, All, A, B].
            employeeNames.add(0, "Required");
            employeeNames.add(1, "All");
        } else {
            Helper.logInfo("mEmployees is null or empty.");
        }

        // Without employees, no adapter is set, and save then treats the empty spinner as the
        // placeholder.
        if (employeeNames.size() > 0) {

            mEmployeeNameAdapter = new ArrayAdapter<String>(Timeoff_Filter_Activity.this, R.layout.employee_spinner_layout, employeeNames) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    // The placeholder is greyed in the dropdown, and isEnabled below makes it
                    // impossible to choose. The spinner still starts on it because it sits at
                    // position 0.
                    if (position == 0) {
                        tv.setTextColor(Color.GRAY);
                    } else {
                        tv.setTextColor(Color.BLACK);
                    }
                    return view;
                }

                @Override
                public boolean isEnabled(int position) {
                    if (position == 0) {
                        return false;
                    } else {
                        return true;
                    }
                }
            };
            mEmployeeNameAdapter.setDropDownViewResource(R.layout.employee_spinner_dropdown_layout);
            spinner_employee_name.setAdapter(mEmployeeNameAdapter);
        }

        if (yearList.size() > 0) {
            mYearAdapter = new ArrayAdapter<String>(Timeoff_Filter_Activity.this, R.layout.employee_spinner_layout, yearList);
            mYearAdapter.setDropDownViewResource(R.layout.employee_spinner_dropdown_layout);
            spinner_year.setAdapter(mYearAdapter);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Employee empObj = new Employee();
                // Without an adapter on the employee spinner, getSelectedItem() returns null,
                // which counts as the placeholder.
                Object selectedItem = spinner_employee_name.getSelectedItem();
                String selectedName = selectedItem == null ? "Required" : selectedItem.toString();
                String year = spinner_year.getSelectedItem().toString();

                if (selectedName.equalsIgnoreCase("Required")){
                    Toast.makeText(Timeoff_Filter_Activity.this, "Please select employee name", Toast.LENGTH_SHORT).show();
                }else {

                    // The first employee whose name matches, ignoring case, is returned. If no
                    // name matches, an empty Employee is serialised.
                    if (!selectedName.equalsIgnoreCase("All")) {

                        for (int i = 0; i < employeeList.size(); i++) {

                            if (selectedName.equalsIgnoreCase(employeeList.get(i).name)) {
                                empObj = (employeeList.get(i));
                                break;
                            }
                        }
                        // selectedName is reused as the payload: Employee JSON for one person, or
                        // the text "All Employees" for everyone.
                        selectedName = gson.toJson(empObj);
                    } else {
                        selectedName = "All Employees";
                    }
                    Intent intent = new Intent();
                    intent.putExtra("emp", selectedName);
                    intent.putExtra("year", year);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });


    }



}
