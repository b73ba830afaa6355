/*
 * Shows a progress dialog with no title bar, built from an inflated layout with a title, two
 * message lines, a progress bar and an image view. Each constructor requests the no-title feature,
 * inflates the default progress_dialog layout or a parser the caller passes, and caches the child
 * views by id. It then installs the root through super.setContentView. The setters change only
 * those cached views. The class's own setContentView overloads do nothing, so the layout chosen at
 * construction cannot be replaced later.
 */
package com.fenvofen.Views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvofen.R;

public class CustomProgressDialog extends Dialog {
    private TextView title;
    private TextView promptMsg;
    private TextView promptMsg1;
    private ProgressBar progressBar;
    private ImageView mImageView;
    private Context mContext;

    public CustomProgressDialog(@NonNull Context context) {
        super(context);
        mContext=context;
        // The no-title feature has to be requested before any content is added to the window, so
        // this call must come before setCustomDialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCustomDialog();
    }


    /**
     * The supplied layout must use the same view ids as the default one: findViewById returns null
     * for a missing id, and the setters would then fail when they use that field.
     */
    public CustomProgressDialog(@NonNull Context context, XmlResourceParser resource) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCustomDialog(resource);
    }





    private void setCustomDialog(){
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.progress_dialog,null);
        title=(TextView)mView.findViewById(R.id.txtDialogTitle);
        promptMsg=(TextView)mView.findViewById(R.id.promptMsg);
        promptMsg1=(TextView)mView.findViewById(R.id.promptMsg1);
        progressBar = (ProgressBar)mView.findViewById(R.id.progress_bar);
        mImageView = (ImageView)mView.findViewById(R.id.image_view);
        // This goes through super because the overrides below are empty.
        super.setContentView(mView);
    }


    private void setCustomDialog(XmlResourceParser resource){
        View mView = LayoutInflater.from(getContext()).inflate(resource,null);
        title=(TextView)mView.findViewById(R.id.txtDialogTitle);
        promptMsg=(TextView)mView.findViewById(R.id.promptMsg);
        promptMsg1=(TextView)mView.findViewById(R.id.promptMsg1);
        progressBar = (ProgressBar)mView.findViewById(R.id.progress_bar);
        mImageView = (ImageView)mView.findViewById(R.id.image_view);
        super.setContentView(mView);
    }


    /**
     * These overrides are left empty so outside calls cannot swap out the view tree that the
     * cached fields point into.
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

    public void setDialogTitle(String t){
        title.setVisibility(View.VISIBLE);
        title.setText(t);
    }

    public String getDialogTitle(){
        // Returns null, not an empty string, when the title has no text.
        return title.getText().length() > 0? title.getText().toString() : null;
    }

    /**
     * Replaces the spinning bar with a fixed image. The bar is set to GONE, so it no longer takes
     * up space.
     */
    public void setProgressDialogImg(@DrawableRes int resId){
        progressBar.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setImageResource(resId);
    }

    /**
     * A null argument hides its line with GONE. A non-null argument only sets the text and does
     * not make the line visible again, so a line hidden by an earlier null call stays hidden.
     */
    public void setProgressDialogMsg(String Msg,String Msg1){
        if(Msg == null){
            promptMsg.setVisibility(View.GONE);
        }else{
            promptMsg.setText(Msg);
        }
        if(Msg1 == null){
            promptMsg1.setVisibility(View.GONE);
        }else{
            promptMsg1.setText(Msg1);
        }
    }

    public TextView getPromtMsgView(){
        return promptMsg;
    }
}
