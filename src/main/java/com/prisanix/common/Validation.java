package com.prisanix.common;

import android.text.TextUtils;
import android.widget.EditText;

import com.prisanix.common.util.Const;

/**
 * Checks of form fields that mark the field with an error.
 */
public class Validation {
    /** False, with the field's error set, when it is empty but required or holds no e-mail address. */
    public static boolean isEmailAddressValid(EditText field, boolean required) {
        String text = field.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            if (required) field.setError(field.getContext().getString(R.string.error_field_required));
            return !required;
        }
        if (!Const.isValidEmail(text)) {
            field.setError(field.getContext().getString(R.string.error_invalid_email));
            return false;
        }
        return true;
    }
}
