/*
 * A LinearLayout that inflates view_bar_bottom when built from XML and adds its root as a child.
 * Because it inflates with no parent, the root's own layout parameters are not applied.
 */
package com.zenverix.splitcamera.part;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenverix.splitcamera.R;

public class BarBottom extends LinearLayout {



    public BarBottom(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateBar(context);

    }

    public final void inflateBar(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_bar_bottom, null);
        addView(view);

    }

}
