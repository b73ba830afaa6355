/*
 * Plain Dialog subclass that adds nothing to its parent; the only constructor passes the context
 * straight to Dialog with the default theme.
 */
package com.fenvofen.Views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Choice-list dialog. The screens only hold fields of this type and resize the window of one when
 * it exists; nothing builds one yet.
 */
public class CustomListDialog extends Dialog {
    public CustomListDialog(@NonNull Context context) {
        super(context);
    }
}
