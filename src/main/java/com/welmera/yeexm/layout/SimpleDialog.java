/*
 * Dialog with a title, a message and two buttons, whose texts and click listeners are stored by
 * setters and applied when the dialog's view is built.
 */
package com.welmera.yeexm.layout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welmera.yeexm.R;

public class SimpleDialog extends Dialog {

	Button dialog_simple_normal_button_cancel;
	Button dialog_simple_normal_button_ok;
	TextView dialog_simple_normal_titile;
	TextView dialog_simple_normal_content;
	View.OnClickListener ok = null;
	String OkButtonString = null;
	View.OnClickListener cancel = null;
	String cancelButtonString = null;
	String title = null;
	String content = null;
	
	Context context;
	
	public SimpleDialog(Context context, int theme) {
		super(context, theme);
		// Touching outside the window does not close this dialog.
		this.setCanceledOnTouchOutside(false);
		this.context = context;
	}

	public SimpleDialog(Context context) {
		super(context);
		this.setCanceledOnTouchOutside(false);	
		this.context = context;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTitile(String title) {
		this.title = title;
	}

	/**
	 * Listener and label are stored together; neither reaches the button until onCreate runs.
	 */
	public void setOkButton(View.OnClickListener ok, String okButton) {
		this.ok = ok;
		this.OkButtonString = okButton;
	}
	
	public void setCancelButton(View.OnClickListener cancel, String cancelButton) {
		this.cancel = cancel;
		this.cancelButtonString = cancelButton;
	}

	/**
	 * The stored values are copied into the views only here, so the setters must be called before
	 * the dialog is first shown. Calls made after that do not change what is displayed. A button
	 * whose listener was never set gets a null click listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_simple_normal);
		dialog_simple_normal_titile = (TextView) findViewById(R.id.dialog_simple_normal_titile);
		dialog_simple_normal_titile.setText(title);
		dialog_simple_normal_content = (TextView) findViewById(R.id.dialog_simple_normal_content);
		dialog_simple_normal_content.setText(content);
		dialog_simple_normal_button_cancel = (Button) findViewById(R.id.dialog_simple_normal_button_cancel);
		dialog_simple_normal_button_ok = (Button) findViewById(R.id.dialog_simple_normal_button_ok);
		
		dialog_simple_normal_button_cancel.setOnClickListener(cancel);
		dialog_simple_normal_button_ok.setOnClickListener(ok);
		dialog_simple_normal_button_cancel.setText(cancelButtonString);
		dialog_simple_normal_button_ok.setText(OkButtonString);
	}
}
