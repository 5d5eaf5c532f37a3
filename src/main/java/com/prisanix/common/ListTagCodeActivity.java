/*
 * Picker screen that receives a DataTag list and the current selection as JSON extras and shows
 * them through DataTagAdapter. Typing in the search box narrows the list. Tapping a tag returns
 * its string under "seleDataTag" with RESULT_OK and closes the screen. Back and Cancel both close
 * without a selection, so the caller sees RESULT_CANCELED either way.
 */
package com.prisanix.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.common.Fragments.interfaces.SelectTag;
import com.prisanix.common.adapter.DataTagAdapter;
import com.prisanix.common.model.DataTag;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ListTagCodeActivity extends AppCompatActivity {

    private static final String TAG = "ListTagCodeActivity";
    private List<DataTag> dataTagList = new ArrayList<>();
    private List<DataTag> tempTagList = new ArrayList<>();
    private RecyclerView rvDatatag;
    private DataTagAdapter dataTagAdapter;
    private DataTag seleDataTag;
    TextView cancel;
    private EditText etSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_tag_code);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish without setResult leaves the default RESULT_CANCELED for the caller.
                finish();
            }
        });
        initView();
    }

    private void initView() {
        // With no extras, the list stays empty and no tag is marked as selected.
        if (getIntent().getExtras() != null) {
            String stringDataTagList = getIntent().getStringExtra("dataTagList");
            String selectDataTag = getIntent().getStringExtra("selectDataTag");
            // TypeToken keeps the generic element type that erasure would otherwise lose, so Gson
            // builds DataTag objects instead of maps.
            Type type = new TypeToken<List<DataTag>>() {
            }.getType();
            System.out.println("Tag :" + stringDataTagList);
            if (stringDataTagList != null) {
                dataTagList = new Gson().fromJson(stringDataTagList, type);
            }
            if (selectDataTag != null) {
                seleDataTag = new Gson().fromJson(selectDataTag, DataTag.class);
            }
        }
        etSearch = findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // One shared temp list is cleared and refilled on every keystroke, then handed to
                // the adapter again.
                tempTagList.clear();
                // Filtering always runs over the full list, so deleting characters widens the
                // results. It is a case-insensitive substring match: "ab" matches both "Cabin" and
                // "ABC". Empty text restores every tag.
                if (charSequence.length() > 0) {
                    String search = charSequence.toString().toLowerCase();
                    for (int ii = 0; ii < dataTagList.size(); ii++) {
                        if (dataTagList.get(ii).tagName.toLowerCase().contains(search)) {
                            tempTagList.add(dataTagList.get(ii));
                        }
                    }
                    dataTagAdapter.setSeachList(tempTagList);
                } else {
                    tempTagList.addAll(dataTagList);
                    dataTagAdapter.setSeachList(tempTagList);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        rvDatatag = findViewById(R.id.rv_dataTag);
        rvDatatag.setLayoutManager(new LinearLayoutManager(this));

        // When a tag is picked, its string is written onto the launching intent, which is reused
        // as the result intent.
        dataTagAdapter = new DataTagAdapter(ListTagCodeActivity.this, dataTagList, new SelectTag() {
            @Override
            public void onItemSelect(String selectedTag) {
                Intent intent = getIntent();
                intent.putExtra("seleDataTag", selectedTag);
                setResult(RESULT_OK, intent);
                finish();
            }
        }, seleDataTag);
        rvDatatag.addItemDecoration(new DividerItemDecoration(rvDatatag.getContext(), DividerItemDecoration.VERTICAL));
        rvDatatag.setAdapter(dataTagAdapter);
        dataTagAdapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        // An explicit cancel result is set, and the intent is returned unchanged.
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }
}
