/*
 * Shows a confirm/cancel dialog with no title bar, built from the default prompt_dialog layout or
 * a layout parser the caller passes. Each constructor requests the no-title feature before it
 * inflates and caches the title, message and two buttons by id, then installs the root with
 * super.setContentView. The setters change those cached views directly. Because the class's own
 * setContentView overloads are empty, outside code cannot replace the layout.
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

public class CustomPromptDialog extends Dialog {
    private TextView title;
    private TextView promptMsg;
    private Button positiveButton;
    private Button negativeButton;

    public CustomPromptDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCustomDialog();
    }


    public CustomPromptDialog(@NonNull Context context, XmlResourceParser resource) {
        super(context);
        // The feature request must happen before content is set on the window, so it comes before
        // setCustomDialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCustomDialog(resource);
    }

    private void setCustomDialog(){
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.prompt_dialog,null);
        title=(TextView)mView.findViewById(R.id.txtDialogTitle);
        promptMsg=(TextView)mView.findViewById(R.id.promptMsg);
        positiveButton = (Button)mView.findViewById(R.id.btnDialogConfirm);
        negativeButton = (Button)mView.findViewById(R.id.btnDialogCancel);
        super.setContentView(mView);
    }

    /**
     * The custom layout needs the same ids as prompt_dialog; otherwise a field is null and its
     * setter fails.
     */
    private void setCustomDialog(XmlResourceParser resource){
        View mView = LayoutInflater.from(getContext()).inflate(resource,null);
        title=(TextView)mView.findViewById(R.id.txtDialogTitle);
        promptMsg=(TextView)mView.findViewById(R.id.promptMsg);
        positiveButton = (Button)mView.findViewById(R.id.btnDialogConfirm);
        negativeButton = (Button)mView.findViewById(R.id.btnDialogCancel);
        super.setContentView(mView);
    }

    /**
     * These are empty on purpose, so the layout installed at construction stays in place.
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
     * Clicking only runs the listener; nothing here dismisses the dialog, so the listener must
     * call dismiss itself if the dialog should close.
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
        // An empty title comes back as null rather than an empty string.
        return title.getText().length() > 0? title.getText().toString() : null;
    }

    public void setPromptMsg(String t){
        promptMsg.setText(t);
    }

    public  TextView getPromtMsgView(){
        return promptMsg;
    }

    public void setpositiveButtonText(String s){
        positiveButton.setText(s);
    }

    public void setnegativeButtonText(String s){
        negativeButton.setText(s);
    }
}
