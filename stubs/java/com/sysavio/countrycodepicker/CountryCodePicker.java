// Stand-in for com.sysavio.countrycodepicker.CountryCodePicker (the maker's own country code
// picker, not served): a Spinner of a few countries, India first.
package com.sysavio.countrycodepicker;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

public class CountryCodePicker extends Spinner {

    private static final String[] NAMES = {"India", "United States", "United Kingdom",
            "Australia", "United Arab Emirates", "Singapore"};
    private static final String[] CODES = {"+91", "+1", "+44", "+61", "+971", "+65"};

    private EditText numberInput;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] items = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            items[i] = NAMES[i] + " (" + CODES[i] + ")";
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    public void attachNumberInput(EditText editText) {
        numberInput = editText;
    }

    public void setupNumberInput() {
        if (numberInput != null) {
            numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    public String getSelectedCountryCodeWithPlus() {
        return CODES[Math.max(getSelectedItemPosition(), 0)];
    }

    public String getSelectedCountryName() {
        return NAMES[Math.max(getSelectedItemPosition(), 0)];
    }

    public String getFullNumberWithPlus() {
        String digits = numberInput == null ? "" : numberInput.getText().toString().replaceAll("[^0-9]", "");
        return getSelectedCountryCodeWithPlus() + digits;
    }
}
