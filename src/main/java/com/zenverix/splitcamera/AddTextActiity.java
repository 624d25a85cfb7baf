/*
 * Lets the user style a line of text and hands it back as an image. An EditText is shaped by a
 * font spinner, four style buttons, a size seek bar, a color picker and an alignment dialog. The
 * OK button draws imageLayout into a bitmap, encodes it as PNG and returns the bytes to the caller
 * under the "overlay" extra with RESULT_OK; cancel returns RESULT_CANCELED, and both then finish.
 * The typeface field is the state the two controls share: the spinner sets it, and the style
 * buttons reapply it with their own style.
 */
package com.zenverix.splitcamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BaseActivity;
import com.ColorPickerDialogBuilder;
import com.ColorShape;
import com.OnColorChangedListener;
import com.OnColorPickedListener;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.angmarch.views.NiceSpinner;

public class AddTextActiity extends BaseActivity implements View.OnClickListener{
    public NiceSpinner fontSpinner;
    /**
     * Font last picked in the spinner, created from assets/fonts. It stays null until the spinner
     * reports a selection, and the four style buttons reapply it with their style rather than
     * reading the font back from the EditText.
     */
    public Typeface typeface;
    public ImageView okButton,textColorButton,cancelButton,boldButton,italicButton,boldItalicButton,normalButton;
    public ImageView backButton,alignButton;
    public LinearLayout imageLayout;
    public EditText editText;
    public DiscreteSeekBar textSizeSeekBar;
    /**
     * Built once in onCreate and reused: each alignment click sets the message and all three
     * buttons again on this same builder, then creates a fresh dialog from it.
     */
    public AlertDialog.Builder dialogBuilder;
    /**
     * Static bridge that the picker's "ok" listener uses to hand the chosen color to
     * setEditTextColor on the given activity.
     */
    public static void applyColor(AddTextActiity activity, int color) {
        activity.setEditTextColor(color);
    }

    /**
     * Builds a new picker dialog on every call. Only the listener registered together with "ok"
     * changes anything, by routing the chosen color through applyColor. The change listener and
     * the "cancel" listener are empty, so browsing colors leaves the text as it is.
     */
    public void showColorPicker() {
        ColorPickerDialogBuilder colorPickerDialogBuilder = ColorPickerDialogBuilder.n(this);
        colorPickerDialogBuilder.l("Choose color");
        colorPickerDialogBuilder.g(Color.WHITE);
        colorPickerDialogBuilder.m(ColorShape.Shape.CIRCLE);
        colorPickerDialogBuilder.c(12);
        colorPickerDialogBuilder.j(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int selectedColor) {
            }
        });
        colorPickerDialogBuilder.k("ok", new OnColorPickedListener() {
            @Override
            public void onColorPicked(DialogInterface dialog, int selectedColor, Integer[] colors) {
                AddTextActiity.applyColor(AddTextActiity.this, selectedColor);
            }
        });
        colorPickerDialogBuilder.i("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        colorPickerDialogBuilder.b().show();
    }

    public final void setEditTextColor(int selectedColor) {
        this.editText.setTextColor(selectedColor);
    }

    /**
     * Draws imageLayout, with the EditText inside it as currently styled, onto a new ARGB_8888
     * bitmap of the layout's current size. The layout must already be measured, since
     * Bitmap.createBitmap rejects a width or height of zero.
     */
    public Bitmap captureImageLayout(String text, float textSize, int textColor, Typeface typeface) {
        Bitmap bitmap = Bitmap.createBitmap(this.imageLayout.getWidth(), this.imageLayout.getHeight(), Bitmap.Config.ARGB_8888);
        this.imageLayout.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Dispatches on the clicked view's id. Only the OK path with non-empty text and the cancel
     * path fall through to finish(); color and style clicks return early so editing continues.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llokbutton) {
            // Empty text returns before setting a result or finishing, so OK does nothing until
            // something is typed.
            if (this.editText.getText().toString().equals("")) {
                return;
            }
            // The cursor is hidden first so it is not drawn into the captured bitmap.
            this.editText.setCursorVisible(false);
            Bitmap overlay = captureImageLayout(this.editText.getText().toString(), this.editText.getTextSize(), this.editText.getCurrentTextColor(), this.editText.getTypeface());
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG keeps the alpha channel of the ARGB_8888 capture and is lossless, so the quality
            // value 100 has no effect here.
            overlay.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            Intent intent = new Intent();
            // FrameActivity.onActivityResult reads this same "overlay" key and decodes the bytes
            // back into a bitmap, so both sides must agree on the name.
            intent.putExtra("overlay", byteArray);
            setResult(RESULT_OK, intent);
        } else if (v.getId() == R.id.llcancelbutton) {
            setResult(RESULT_CANCELED);
        } else if (v.getId() == R.id.imgtextcolor) {
            showColorPicker();
            return;
        } else if (v.getId() == R.id.textstypebold) {
            // Styles are applied to the face last picked in the font spinner.
            this.editText.setTypeface(this.typeface, Typeface.BOLD);
            return;
        } else if (v.getId() == R.id.textstypeitalik) {
            this.editText.setTypeface(this.typeface, Typeface.ITALIC);
            return;
        } else if (v.getId() == R.id.textstypebolditalik) {
            this.editText.setTypeface(this.typeface, Typeface.BOLD_ITALIC);
            return;
        } else if (v.getId() != R.id.textstypenormal) {
            return;
        } else {
            this.editText.setTypeface(this.typeface, Typeface.NORMAL);
            return;
        }
        // Reached only from the OK branch with text and from cancel, after setResult has run.
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.add_text_activity);
        // Entries are file names under assets/fonts. The same list backs the adapter and the
        // selection listener, so one spinner position indexes both; for example, position 2 loads
        // "fonts/" plus the third entry.
        final List<String> fontNames = Arrays.asList(getResources().getStringArray(R.array.fontcategory));
        this.imageLayout = (LinearLayout) findViewById(R.id.imglayout);
        this.okButton = (ImageView) findViewById(R.id.llokbutton);
        this.editText = (EditText) findViewById(R.id.tatootext);
        this.textColorButton = (ImageView) findViewById(R.id.imgtextcolor);
        this.cancelButton = (ImageView) findViewById(R.id.llcancelbutton);
        this.boldButton = (ImageView) findViewById(R.id.textstypebold);
        this.italicButton = (ImageView) findViewById(R.id.textstypeitalik);
        this.boldItalicButton = (ImageView) findViewById(R.id.textstypebolditalik);
        this.normalButton = (ImageView) findViewById(R.id.textstypenormal);
        this.alignButton = (ImageView) findViewById(R.id.alter);
        this.backButton = (ImageView) findViewById(R.id.back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddTextActiity.this.finish();
            }
        });
        this.fontSpinner = (NiceSpinner) findViewById(R.id.buttonchange);
        this.fontSpinner.setAdapter(new FontAdapter(this, fontNames));
        this.fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A new Typeface is created from assets on every selection and stored in the field
                // before it is applied. This is what lets the style buttons keep the chosen font.
                AddTextActiity.this.typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get(position));
                AddTextActiity.this.editText.setTypeface(AddTextActiity.this.typeface);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.textColorButton.setOnClickListener(this);
        this.boldButton.setOnClickListener(this);
        this.italicButton.setOnClickListener(this);
        this.boldItalicButton.setOnClickListener(this);
        this.normalButton.setOnClickListener(this);
        this.textSizeSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbarbrightness);
        // The start value 25 is set before the listener is registered, so this call itself does
        // not change the EditText's size.
        this.textSizeSeekBar.setProgress(25);
        this.textSizeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void a(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void b(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
                // TextView.setTextSize(float) treats the value as scaled pixels, so a progress of
                // 25 gives 25sp text.
                AddTextActiity.this.editText.setTextSize(value);
            }
        });
        this.dialogBuilder = new AlertDialog.Builder(this);
        this.alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three buttons map positive to Right, negative to Center and neutral to Left.
                // setCancelable(false) means the dialog closes only through one of them, and each
                // one sets the gravity before cancelling.
                AddTextActiity.this.dialogBuilder.setMessage("Set Text Alignment").setCancelable(false).setPositiveButton("Right", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AddTextActiity.this.editText.setGravity(Gravity.RIGHT);
                        dialog.cancel();
                    }
                }).setNegativeButton("Center", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AddTextActiity.this.editText.setGravity(Gravity.CENTER);
                        dialog.cancel();
                    }
                }).setNeutralButton("Left", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AddTextActiity.this.editText.setGravity(Gravity.LEFT);
                        dialog.cancel();
                    }
                });
                AddTextActiity.this.dialogBuilder.create().show();
            }
        });
    }

    /**
     * Spinner adapter that previews each font: every row shows the sample "Abc" rendered in the
     * font named at that position.
     */
    public class FontAdapter extends BaseAdapter {
        public AddTextActiity activity;
        public List<String> fontNames;

        @Override
        public long getItemId(int position) {
            return position;
        }

        public FontAdapter(AddTextActiity activity, List<String> fontNames) {
            this.activity = activity;
            this.fontNames = fontNames;
        }

        @Override
        public int getCount() {
            return this.fontNames.size();
        }

        @Override
        public Object getItem(int position) {
            return this.fontNames.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new spinneritem row and loads the font from assets again, so
            // each preview matches the fontNames entry at that position.
            View row = LayoutInflater.from(this.activity).inflate(R.layout.spinneritem, null);
            TextView textView = (TextView) row.findViewById(R.id.txttype);
            textView.setText("Abc");
            textView.setTypeface(Typeface.createFromAsset(AddTextActiity.this.getAssets(), "fonts/" + this.fontNames.get(position)));
            return row;
        }
    }
}
