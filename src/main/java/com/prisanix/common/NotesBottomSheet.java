package com.prisanix.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Edits the notes of the running time entry; Save sends them through the time clock's
 * updateJobCode.
 */
public class NotesBottomSheet extends BottomSheetDialogFragment {
    private final TimeClock_Fragment mFragment;
    private final String mNotes;

    public NotesBottomSheet(TimeClock_Fragment fragment, String notes) {
        mFragment = fragment;
        mNotes = notes;
    }

    /**
     * For the system, which recreates the sheet with this constructor after a rotation; with no
     * time clock to save through, that sheet closes.
     */
    public NotesBottomSheet() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mFragment == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notes_dialog, container, false);
        EditText notes = view.findViewById(R.id.notes);
        notes.setText(mNotes);
        view.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.save).setOnClickListener(v -> {
            mFragment.text_note = notes.getText().toString();
            mFragment.updateJobCode(mFragment.text_note);
            dismiss();
        });
        return view;
    }
}
