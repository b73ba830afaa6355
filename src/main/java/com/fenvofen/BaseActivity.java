package com.fenvofen;

import android.app.Activity;

/**
 * Base of the app's screens. Each screen adds its window flags and sets its own content view, so
 * this adds nothing to onCreate; calling it twice, as ResetPwdConfirmActivity does, is harmless.
 */
public class BaseActivity extends Activity {
}
