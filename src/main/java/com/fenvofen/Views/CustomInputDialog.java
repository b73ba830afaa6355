/*
 * Inflates a fixed layout once in the constructor and keeps references to its views. It exposes
 * setters for the texts and button listeners, plus getters through which callers change the edit
 * field, the image or the visibility of the rows themselves.
 */
package com.fenvofen.Views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvofen.R;

/**
 * Dialog with a title, a warning image (hidden until a caller shows it), an edit row (shown until
 * a caller hides it), a message/unit line outside the edit row, and confirm/cancel buttons. Used
 * both for text input and as a plain confirm dialog.
 */
public class CustomInputDialog extends Dialog {
    private TextView title;
    private ImageView imageView;
    private LinearLayout editTextLL;
    private EditText editText;
    private TextView unit;
    private Button positiveButton;
    private Button negativeButton;

    public CustomInputDialog(@NonNull Context context) {
        super(context);
        // Must come before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Every lookup runs on this view before setContentView, so all fields are set when the
        // constructor returns, and the setters may be called before show.
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.input_dialog, null);
        title = (TextView) mView.findViewById(R.id.txtDialogTitle);
        imageView = (ImageView) mView.findViewById(R.id.input_dialog_image);
        editTextLL = (LinearLayout) mView.findViewById(R.id.input_dialog_edit_row);
        editText = (EditText) mView.findViewById(R.id.input_dialog_edit);
        unit = (TextView) mView.findViewById(R.id.input_dialog_unit);
        positiveButton = (Button) mView.findViewById(R.id.btnDialogConfirm);
        negativeButton = (Button) mView.findViewById(R.id.btnDialogCancel);
        setContentView(mView);
    }

    public void setDialogTitle(String t) {
        title.setText(t);
    }

    /** The message/unit line; it stays visible when the edit row is hidden. */
    public void setUnit(String t) {
        unit.setText(t);
    }

    public TextView getUnitView() {
        return unit;
    }

    /**
     * Callers read the entered text from this view; the dialog keeps no copy of it.
     */
    public EditText getEditText() {
        return editText;
    }

    public LinearLayout getEditTextLL() {
        return editTextLL;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Only the caller's listener runs; nothing here dismisses the dialog on click.
     */
    public void setOnPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        // As with the positive button, a new listener replaces any earlier one and has to dismiss
        // the dialog itself.
        negativeButton.setOnClickListener(listener);
    }
}
