/*
 * Shows a no-title dialog whose body is a SlideTextView, between a title and confirm/cancel
 * buttons. Each constructor requests the no-title feature, then inflates either the default
 * slide_dialog layout or a parser the caller passes, caches the views by id and installs the root
 * through super.setContentView. The item, unit, offset and selection setters pass their arguments
 * straight to the SlideTextView. The slide view itself is also exposed for direct use. The class's
 * own setContentView overloads are empty, so the layout set at construction cannot be replaced.
 */
package com.fenvofen.Views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvofen.R;

import java.util.List;

public class CustomSlideDialog extends Dialog {
    private TextView title;
    private SlideTextView slideTextView;
    private Button positiveButton;
    private Button negativeButton;

    public CustomSlideDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCustomDialog();
    }


    public CustomSlideDialog(@NonNull Context context, XmlResourceParser resource) {
        super(context);
        // The no-title request must come before the content view is set, which setCustomDialog
        // does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCustomDialog(resource);
    }

    private void setCustomDialog(){
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.slide_dialog,null);
        title=(TextView)mView.findViewById(R.id.txtDialogTitle);
        // The view with id slideText must really be a SlideTextView, or this cast throws
        // ClassCastException during construction.
        slideTextView=(SlideTextView) mView.findViewById(R.id.slideText);
        positiveButton = (Button)mView.findViewById(R.id.btnDialogConfirm);
        negativeButton = (Button)mView.findViewById(R.id.btnDialogCancel);
        super.setContentView(mView);
    }

    /**
     * Any custom layout passed in must declare the same four ids. A missing id leaves its field
     * null, and the matching setter fails.
     */
    private void setCustomDialog(XmlResourceParser resource){
        View mView = LayoutInflater.from(getContext()).inflate(resource,null);
        title=(TextView)mView.findViewById(R.id.txtDialogTitle);
        slideTextView=(SlideTextView) mView.findViewById(R.id.slideText);
        positiveButton = (Button)mView.findViewById(R.id.btnDialogConfirm);
        negativeButton = (Button)mView.findViewById(R.id.btnDialogCancel);
        super.setContentView(mView);
    }

    /**
     * These are empty so that outside calls cannot replace the view tree the cached fields belong
     * to.
     */
    @Override
    public void setContentView(int layoutResID) {

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

    }

    @Override
    public void setContentView(View view) {

    }

    /**
     * The listener is only attached to the button; the dialog does not close on its own, so the
     * callback must dismiss it if needed.
     */
    public void setOnPositiveListener(View.OnClickListener listener){
        positiveButton.setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener){
        negativeButton.setOnClickListener(listener);
    }

    public void setDialogTitle(String t){
        title.setText(t);
    }

    public String getDialogTitle(){
        // Returns null when the title text is empty.
        return title.getText().length() > 0? title.getText().toString() : null;
    }

    /**
     * These methods keep no state of their own; each simply forwards its argument to the slide
     * view cached at construction.
     */
    public void setSlideTextItem(List<String> items){
        slideTextView.setItems(items);
    }

    public void setUnitText(String t){
        slideTextView.setUnitText(t);
    }

    public void setOffset(int offset){
        slideTextView.setOffset(offset);
    }

    public void setSelection(int position){
        slideTextView.setSeletion(position);
    }


    public SlideTextView getSlideTextView(){
        return slideTextView;
    }

    public void setpositiveButtonText(String s){
        positiveButton.setText(s);
    }

    public void setnegativeButtonText(String s){
        negativeButton.setText(s);
    }
}
