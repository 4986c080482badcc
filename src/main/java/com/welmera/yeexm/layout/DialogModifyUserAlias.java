/*
 * Dialog for editing the user's alias: it prefills an EditText with the stored alias, shows a
 * clear button only while the field has text, and checks the trimmed input when the positive
 * button is pressed. Empty input shows a toast and an unchanged alias just closes the dialog. A
 * new alias is written to SetActivity.new_Alias before message 3 goes to the caller's handler, so
 * that handler must read the static field, as the message itself carries nothing.
 */
package com.welmera.yeexm.layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welmera.yeexm.R;
import com.welmera.yeexm.SetActivity;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.MaterialDialog;

public class DialogModifyUserAlias extends MaterialDialog {
    private Button btn_clear;
    private EditText et_modify_useralias;
    /**
     * Alias loaded from data_List at construction; it fills the field at the start and is used to
     * detect an unchanged edit.
     */
    private String old_alias;
    private Context context = null;
    private View view = null;
    private Handler handler=null;
    public DialogModifyUserAlias(Context context, Handler handler , FindmeDataList data_List ) {
        super(context);
        this.context = context;
        this.handler = handler;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_modifyuseralias, null);
        view.setBackgroundResource(R.drawable.frame_style);
        setContentView(view);
        this.setTitle(R.string.modify_user_alias_name_title);
        this.setTitleColor(Color.parseColor(context.getString(R.color.color_main)));
        this.setPositiveButton(R.string.modify, ok_listener);
        this.setPositiveButtonTextColor(Color.parseColor(context.getString(R.color.color_main)));
        this.setNegativeButton(R.string.dialog_simple_button_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Must be read before initData, which copies it into the field; setSelection then puts the
        // cursor after the last character, for example at 4 for "Anna".
        this.old_alias = data_List.getUserAliasName();
        initView();
        initData();
        if(old_alias != null)
            et_modify_useralias.setSelection(old_alias.length());

    }
    private View.OnClickListener ok_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast t = Toast.makeText(context, context.getString(R.string.alias_is_void), Toast.LENGTH_SHORT);
            // Trimming means input such as "  Bob " is compared and stored as "Bob", and input
            // made only of spaces counts as empty.
            String new_alias = et_modify_useralias.getText().toString().trim();
            if(new_alias!=null){
                if(new_alias.equals("")){
                    t.show();
                }
                else{
                    if(new_alias.equals(old_alias))
                        dismiss();
                    else{
                        // Set before the message is sent so the handler sees the new value when it
                        // runs.
                        SetActivity.new_Alias = new_alias;
                        dismiss();
                        handler.sendEmptyMessage(3);
                    }
                }
            }
            else{
                t.show();
            }
        }
    };
    private void initView() {
        et_modify_useralias = (EditText) view.findViewById(R.id.et_modify_useralias);
        btn_clear = (Button) view.findViewById(R.id.btn_clear);
        btn_clear.setVisibility(View.INVISIBLE);
    }
    private void initData() {
        et_modify_useralias.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                updateClearButton();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                updateClearButton();
            }
            @Override
            public void afterTextChanged(Editable editable) {
                updateClearButton();
            }

            // Called from all three watcher callbacks and reads the field directly, so the button
            // follows the text whether it was typed, cleared or set in code.
            private void updateClearButton(){
                int textCount = et_modify_useralias.getText().toString().length();
                // show the clear button only while there is text
                if (textCount > 0) {
                    btn_clear.setVisibility(View.VISIBLE);
                }
                else {
                    btn_clear.setVisibility(View.INVISIBLE);

                }
            }
        });
        btn_clear.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the watcher, which hides this button again.
                et_modify_useralias.setText(null);
            }
        });
        // Setting the text here also fires the watcher, so a non-empty stored alias makes the
        // clear button visible from the start.
        et_modify_useralias.setText(old_alias);
    }
}
