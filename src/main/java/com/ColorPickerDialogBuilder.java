package com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

/**
 * Builds a dialog offering a grid of colour circles: the initial colour first (selected),
 * the rest spread round the hue wheel. Each circle's tag is its Integer colour; tapping one
 * selects it (thick border, isSelected()) and reports it.
 */
public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder builder;
    private final Context context;
    private int initial = Color.WHITE;
    private int selected = Color.WHITE;
    private Integer[] colors;
    private int density = 10;
    private OnColorChangedListener changed;
    private View current;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    /** Makes a builder. */
    public static ColorPickerDialogBuilder n(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    /** Sets the title. */
    public ColorPickerDialogBuilder l(String title) {
        builder.setTitle(title);
        return this;
    }

    /** Sets the initial, selected colour. */
    public ColorPickerDialogBuilder g(int color) {
        initial = selected = color;
        return this;
    }

    /** Sets the swatch shape; only circles are drawn. */
    public ColorPickerDialogBuilder m(ColorShape.Shape shape) {
        return this;
    }

    /** Sets how many colours are offered. */
    public ColorPickerDialogBuilder c(int density) {
        this.density = density;
        return this;
    }

    /** Sets the listener called when a colour is tapped. */
    public ColorPickerDialogBuilder j(OnColorChangedListener listener) {
        changed = listener;
        return this;
    }

    /** Sets the positive button, which reports the selected colour. */
    public ColorPickerDialogBuilder k(String text, final OnColorPickedListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onColorPicked(dialog, selected, colors);
            }
        });
        return this;
    }

    /** Sets the negative button. */
    public ColorPickerDialogBuilder i(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /** Builds the dialog with its grid of colours. */
    public AlertDialog b() {
        colors = new Integer[density];
        colors[0] = initial;
        for (int n = 1; n < density; n++) {
            colors[n] = Color.HSVToColor(new float[] {360f * (n - 1) / (density - 1), 1f, 1f});
        }
        selected = initial;
        current = null;
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        int gap = ScreenUtils.dpToPx(context, 6);
        grid.setPadding(gap, gap, gap, gap);
        for (Integer color : colors) {
            View v = new View(context);
            v.setTag(color);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = lp.height = ScreenUtils.dpToPx(context, 40);
            lp.setMargins(gap, gap, gap, gap);
            v.setLayoutParams(lp);
            mark(v, current == null);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mark(current, false);
                    mark(view, true);
                    selected = (Integer) view.getTag();
                    if (changed != null) {
                        changed.onColorChanged(selected);
                    }
                }
            });
            grid.addView(v);
        }
        builder.setView(grid);
        return builder.create();
    }

    /** Draws a circle, with a border and selected state when chosen. */
    private void mark(View v, boolean on) {
        if (v == null) {
            return;
        }
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor((Integer) v.getTag());
        d.setStroke(ScreenUtils.dpToPx(context, on ? 4 : 1), on ? Color.DKGRAY : Color.LTGRAY);
        v.setBackground(d);
        v.setSelected(on);
        if (on) {
            current = v;
        }
    }
}
