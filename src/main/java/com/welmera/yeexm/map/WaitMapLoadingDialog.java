/*
 * Shows a loading dialog with the layout_waitmaploading content that a touch outside the window
 * does not dismiss.
 */
package com.welmera.yeexm.map;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welmera.yeexm.R;

public class WaitMapLoadingDialog extends Dialog {
    /**
     * This constructor does not apply wait_map_loading_dialog_style; only the one-argument
     * constructor does.
     */
    public WaitMapLoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    public WaitMapLoadingDialog(Context context) {
        super(context, R.style.wait_map_loading_dialog_style);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_waitmaploading);
        //点不会消失
        setCanceledOnTouchOutside(false);
    }
}
