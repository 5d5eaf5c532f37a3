// Stand-in for the number keyboard view that team mode uses (not served): a plain grid of buttons
// 1-9, an unlabelled left key, 0 and a right key, which report to the listener.
package com.davidmiguel.numberkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.GridLayout;

public class NumberKeyboard extends GridLayout {
    private NumberKeyboardListener listener;

    public NumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "Delete"};
        for (String key : keys) {
            Button button = new Button(context);
            button.setText(key);
            button.setOnClickListener(v -> {
                if (listener == null) return;
                if (key.isEmpty()) listener.onLeftAuxButtonClicked();
                else if (key.equals("Delete")) listener.onRightAuxButtonClicked();
                else listener.onNumberClicked(Integer.parseInt(key));
            });
            addView(button);
        }
    }

    public void setListener(NumberKeyboardListener listener) {
        this.listener = listener;
    }
}
