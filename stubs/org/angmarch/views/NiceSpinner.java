// A small stand-in for the NiceSpinner library (org.angmarch.views), which no registry here
// serves, with only the members this app calls.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/** A plain Spinner inflated from a layout. */
public class NiceSpinner extends Spinner {
    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
