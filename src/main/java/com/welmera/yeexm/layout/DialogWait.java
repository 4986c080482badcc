/*
 * Shows a wait dialog built from the connserver_wait layout with one text line. The themed
 * constructors block cancelling by an outside touch and keep the text, which onCreate puts into
 * wait_content once the layout is inflated.
 */
package com.welmera.yeexm.layout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmera.yeexm.R;

/**
 * 连接服务器显示等待图标
 */
public class DialogWait extends Dialog {
	ProgressBar wait_progressbar = null;
	TextView wait_content;
	Context context;
	String content;

	public DialogWait(Context context) {
		super(context);
	}

	public DialogWait(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(false);
		this.context = context;
	}

	public DialogWait(Context context, int theme, String content) {
		super(context, theme);
		setCanceledOnTouchOutside(false);
		this.context = context;
		this.content = content;
	}

	/**
	 * wait_content is only looked up in onCreate, so calling this before the dialog has been
	 * created hits a null view.
	 */
	public void setTextContent(String s) {
		wait_content.setText(s);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connserver_wait);
		wait_content = (TextView) findViewById(R.id.wait_content);
		wait_content.setText(content);
	}

}
