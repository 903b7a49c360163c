/*
 * Reformats an EditText as a money amount while the user types. Each change strips everything but
 * digits, reads them as pence, and writes the value divided by 100 back with thousands grouping
 * and two decimals. The watcher holds the field through a weak reference and detaches itself while
 * writing, so its own setText does not trigger it again.
 */
package com.alrovik.interfaces;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class MoneyTextWatcher implements TextWatcher {

    private final WeakReference<EditText> editTextWeakReference;
    DecimalFormat doubleFormat;

    public MoneyTextWatcher(EditText editText) {
        // The pattern groups thousands and keeps at least one integer digit; for example, 1234567
        // pence formats as 12,345.67.
        doubleFormat = new DecimalFormat("###,###,##0.00");
        doubleFormat.setMinimumFractionDigits(2);
        editTextWeakReference = new WeakReference<EditText>(editText);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        EditText eT = editTextWeakReference.get();
        String givenstring = charSequence.toString();

        if (!givenstring.equals(eT.getText())) {
            try {
                // Removing the listener first matters because the setText below would otherwise
                // call onTextChanged again and recurse.
                eT.removeTextChangedListener(this); // Remove listener
                double doubleval;
                String text = charSequence.toString();

                text = text.replaceAll("[\u00a3,.]", ""); // Remove pound signs, commas and dots
                text = text.replaceAll("[^\\d]", ""); // Remove all non-digits

                // An empty digit string, such as after all text is deleted, makes parseDouble
                // throw. The catch then leaves the text as typed.
                doubleval = Double.parseDouble(text);

                // The digits are entered as pence, so shift two decimal places
                String formattedString = doubleFormat.format(doubleval / 100);
                eT.setText(formattedString);
                eT.setSelection(formattedString.length()); // Set cursor to last character
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Put back listener
                eT.addTextChangedListener(this);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
