package com.alrovik.common.ccwatchers;

import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** Card number field: a numeric keypad accepting digits and the group spaces OtherCardTextWatcher inserts. */
public class CreditCardEditText extends AppCompatEditText {

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
    }
}
