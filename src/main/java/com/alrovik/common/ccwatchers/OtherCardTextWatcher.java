/*
 * Reformats the card number field on every edit. afterTextChanged strips non-digits, cuts them to
 * maxLength, regroups them with group and writes the result back, keeping the cursor after the
 * same count of digits it followed before. updatePreview then shows the same digits, padded with
 * MASK, on the preview view together with the logo from brandLogo. changingText keeps the
 * write-back from triggering a second round of formatting.
 */
package com.alrovik.common.ccwatchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.alrovik.R;

/**
 * Keeps the card number in groups of 4 ("4242 4242 4242 4242"), cut to the brand's length, and
 * mirrors it on the card preview {@code tvCardNumber} (missing digits as '*') with the brand logo
 * at its end.
 */
public class OtherCardTextWatcher implements TextWatcher {

    private static final char SPACE = ' ';
    private static final char MASK = '*';

    private final CreditCardEditText etCardNumber;
    private final TextView tvCardNumber;
    /**
     * True only while afterTextChanged replaces the text, because that replace fires this watcher
     * again.
     */
    private boolean changingText;

    public OtherCardTextWatcher(CreditCardEditText etCardNumber, TextView tvCardNumber) {
        this.etCardNumber = etCardNumber;
        this.tvCardNumber = tvCardNumber;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (changingText)
            return;
        String text = s.toString();
        String digits = text.replaceAll("[^0-9]", "");
        int maxLength = maxLength(digits);
        if (digits.length() > maxLength)
            digits = digits.substring(0, maxLength);
        String formatted = group(digits);

        if (!formatted.equals(text)) {
            int cursor = etCardNumber.getSelectionEnd();
            // The selection end can be -1; the whole text is then counted.
            int digitsBeforeCursor = countDigits(text, cursor < 0 ? text.length() : Math.min(cursor, text.length()));
            changingText = true;
            s.replace(0, s.length(), formatted);
            changingText = false;
            // E.g. typing a fifth digit at the end of 4242 gives 42424 with 5 digits before the
            // cursor; the formatted text is 4242 4 and the cursor goes to index 6, after that
            // digit.
            etCardNumber.setSelection(positionAfterDigits(formatted, digitsBeforeCursor));
        }
        updatePreview(digits, maxLength);
    }

    private void updatePreview(String digits, int maxLength) {
        if (tvCardNumber == null)
            return;
        StringBuilder masked = new StringBuilder(digits);
        // Pads to the brand's length, e.g. 4242 with a length of 16 shows as 4242 **** **** ****.
        while (masked.length() < maxLength)
            masked.append(MASK);
        tvCardNumber.setText(group(masked.toString()));
        tvCardNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, brandLogo(digits), 0);
    }

    /** Digits a number of this brand has: 15 for American Express, 14 for Diners Club, 16 otherwise. */
    private static int maxLength(String digits) {
        if (digits.startsWith("34") || digits.startsWith("37"))
            return 15;
        // Prefixes 300-305, 36 and 38 give 14 digits; the 34/37 check above runs first.
        if (digits.matches("^(30[0-5]|36|38).*"))
            return 14;
        return 16;
    }

    private static int brandLogo(String digits) {
        if (digits.startsWith("4"))
            return R.drawable.ic_card_visa;
        // Visa is checked first, so a leading 4 never reaches the Mastercard ranges 51-55 and
        // 22-27; 14-digit numbers get the generic card icon.
        if (digits.matches("^(5[1-5]|2[2-7]).*"))
            return R.drawable.ic_card_master;
        if (digits.startsWith("34") || digits.startsWith("37"))
            return R.drawable.ic_card_american;
        return R.drawable.ic_outline_credit_card_24;
    }

    private static String group(String value) {
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            // A space goes before every fourth character after the first, e.g. 378282246310005
            // becomes 3782 8224 6310 005.
            if (i > 0 && i % 4 == 0)
                grouped.append(SPACE);
            grouped.append(value.charAt(i));
        }
        return grouped.toString();
    }

    private static int countDigits(String text, int end) {
        int count = 0;
        for (int i = 0; i < end; i++) {
            if (Character.isDigit(text.charAt(i)))
                count++;
        }
        return count;
    }

    private static int positionAfterDigits(String formatted, int digits) {
        // With no digits before the cursor it goes to the start; when there are fewer digits than
        // requested it goes to the end.
        if (digits <= 0)
            return 0;
        int seen = 0;
        for (int i = 0; i < formatted.length(); i++) {
            if (Character.isDigit(formatted.charAt(i)) && ++seen == digits)
                return i + 1;
        }
        return formatted.length();
    }
}
