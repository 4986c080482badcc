/*
 * Shows a delete-confirmation dialog with text from the caller; confirming posts a message with
 * what 768 to the caller's handler and closes, while cancelling just closes.
 */
package com.welmera.yeexm.layout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welmera.yeexm.R;

public class DialogDeletefriend extends Dialog{

    private TextView tv_deletecontent;
    private String text;
    Handler handler;
    private Button btn_confirm_delete,btn_cancel_delete;
    /**
     * The text and handler are only stored here because the views do not exist until onCreate
     * inflates the layout.
     */
    public DialogDeletefriend(Context context, int themeResId,String text,Handler handler) {
        super(context, themeResId);
        this.text = text;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.dialog_deletefriend);
        tv_deletecontent = (TextView)findViewById(R.id.tv_deletecontent);
        tv_deletecontent.setText(text);
        btn_cancel_delete = (Button)findViewById(R.id.btn_cancel_delete);
        btn_cancel_delete.setOnClickListener(cancel);
        btn_confirm_delete = (Button)findViewById(R.id.btn_confirm_delete);
        btn_confirm_delete.setOnClickListener(delete);
    }
    View.OnClickListener delete = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The handler owner must recognise 768, since the message carries no other data; it is
            // sent before cancel() so it is queued even though the dialog goes away.
            Message msg = new Message();
            msg.what = 768;
            handler.sendMessage(msg);
            DialogDeletefriend.this.cancel();
        }
    };
    //取消按钮的点击事情
    View.OnClickListener cancel = new android.view.View.OnClickListener(){
        @Override
        public void onClick(View v) {
            DialogDeletefriend.this.cancel();
        }
    };

}
