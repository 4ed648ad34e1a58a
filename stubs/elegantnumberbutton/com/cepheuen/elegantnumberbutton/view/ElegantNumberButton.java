/*
 * Stand-in for the ElegantNumberButton library view, which no package registry serves. It is not
 * that library: a plain counter written from the app's own calls, a minus button, the number and
 * a plus button. Each button changes the number by one and tells the listener.
 */
package com.cepheuen.elegantnumberbutton.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ElegantNumberButton extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(ElegantNumberButton view, int oldValue, int newValue);
    }

    private final TextView number;
    private OnValueChangeListener listener;

    public ElegantNumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        number = new TextView(context);
        number.setMinEms(2);
        number.setGravity(Gravity.CENTER);
        addView(button(context, "-", -1));
        addView(number);
        addView(button(context, "+", 1));
        setNumber("0");
    }

    private Button button(Context context, String label, int step) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(v -> {
            int oldValue = Integer.parseInt(getNumber());
            setNumber(String.valueOf(oldValue + step));
            if (listener != null) {
                listener.onValueChange(this, oldValue, oldValue + step);
            }
        });
        return button;
    }

    public void setNumber(String value) {
        number.setText(value);
    }

    public String getNumber() {
        return number.getText().toString();
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }
}
