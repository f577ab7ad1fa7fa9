package com.vellenia.mirageled.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.vellenia.mirageled.R;

/**
 * A spinning progress indicator shown while a device connects.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}
