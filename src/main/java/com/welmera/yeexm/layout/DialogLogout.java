/*
 * Logout confirmation dialog: OK closes it and sends empty message 2 to the caller's handler,
 * leaving whatever follows to whoever handles that message; Cancel only closes.
 */
package com.welmera.yeexm.layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.welmera.yeexm.R;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.MaterialDialog;

public class DialogLogout extends MaterialDialog {


    private Handler handler;
    private Context context;
    private FindmeDataList fdList;
    public DialogLogout(Context context, final Handler handler, FindmeDataList data_List) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.fdList = data_List;
        this.setMessage(context.getString(R.string.logout_title));
        this.setPositiveButton(R.string.dialog_simple_button_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Dismissing first means the dialog is already gone when the handler reacts to
                // message 2.
                handler.sendEmptyMessage(2);
            }
        });
        // The color resource is read in its string form and parsed, so it must be a value
        // Color.parseColor accepts.
        this.setPositiveButtonTextColor(Color.parseColor(context.getString(R.color.color_main)));
        this.setNegativeButton(R.string.dialog_simple_button_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


}
