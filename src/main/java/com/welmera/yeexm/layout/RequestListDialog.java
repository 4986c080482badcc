/*
 * A dialog pinned to the bottom of the screen, with a resend row and a delete row. Each tap is
 * handed to the matching caller-supplied listener, and the dialog then closes. The delete row can
 * be disabled before or after the dialog is shown. onCreate builds the views, and onStart, which
 * runs after it, stretches the window to the screen width of aty. Only the (Context, Activity)
 * constructor sets aty, which onStart reads.
 */
package com.welmera.yeexm.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welmera.yeexm.R;

public class RequestListDialog extends Dialog {
    /**
     * Set in onCreate and read in onStart; the dialog lifecycle runs onCreate first, so it is
     * filled by the time it is used.
     */
    private Window window;
    public LinearLayout ll_resend, ll_delete;
    /**
     * The delete row's wanted enabled state, starting true, kept so that a call made before the
     * views exist is not lost.
     */
    private boolean enalbe = true;
    private OnResendRequestPressListener onResendRequestPressListener = null;
    private OnDeleteRequestListener onDeleteRequestListener = null;
    private Context context;
    private Activity aty;


    /**
     * Each callback receives the row view that was tapped.
     */
    public interface OnResendRequestPressListener{
        void onClick(View v);
    }

    public interface OnDeleteRequestListener{
        void onClick(View v);
    }

    public RequestListDialog(Context context, boolean flag, OnCancelListener listener) {
        super(context, flag, listener);
    }

    public RequestListDialog(Context context, int themeResID) {
        super(context, themeResID);
    }

    public RequestListDialog(Context context, Activity aty){
        super(context, R.style.new_task_dialog_style);
        this.context = context;
        this.aty = aty;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_requestlistdialog);
        window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        ll_resend = (LinearLayout) findViewById(R.id.ll_resend);
        ll_resend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If no listener was registered, the tap is ignored and the dialog stays open;
                // otherwise the listener runs first, then the dialog closes.
                if(onResendRequestPressListener != null){
                    onResendRequestPressListener.onClick(v);
                    dismiss();
                }
            }
        });

        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
        // The views exist only from here on, so an earlier setDeleteEnable(false) is applied
        // now.
        if(!enalbe){
            ll_delete.setEnabled(enalbe);
        }
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onDeleteRequestListener != null){
                    onDeleteRequestListener.onClick(v);
                    dismiss();
                }
            }
        });
    }

    /**
     * Applies to the row at once when it already exists, and records the value in every case so
     * that a later onCreate sees it.
     */
    public void setDeleteEnable(boolean isEnable) {
        if (ll_delete != null) {
            ll_delete.setEnabled(isEnable);
        }
        enalbe = isEnable;
    }

    public void setOnResendRequestPressListener(OnResendRequestPressListener onResendRequestPressListener){
        this.onResendRequestPressListener = onResendRequestPressListener;
    }


    public void setOnDeleteRequestListener(OnDeleteRequestListener onDeleteRequestListener) {
        this.onDeleteRequestListener = onDeleteRequestListener;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Sets the window width to the full pixel width of the Activity's default display, e.g.
        // 720 on a 720×1280 screen, leaving the height as the layout gives it.
        WindowManager.LayoutParams layoutparams = window.getAttributes();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        aty.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        layoutparams.width = displayMetrics.widthPixels;
        window.setAttributes(layoutparams);
    }
}
