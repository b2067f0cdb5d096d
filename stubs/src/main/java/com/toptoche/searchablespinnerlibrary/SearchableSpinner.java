// Stand-in for the SearchableSpinner library (com.toptoche.searchablespinnerlibrary), which can't be had: a plain Spinner.
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context) {
        super(context);
    }
}
