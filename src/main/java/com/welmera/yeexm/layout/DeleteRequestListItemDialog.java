/*
 * Asks the user to confirm removing one entry from the waiting-friend list. OK removes the entry
 * at the given index, stores and saves the list, then broadcasts a refresh, while Cancel only
 * closes the dialog.
 */
package com.welmera.yeexm.layout;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welmera.yeexm.R;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeUser;
import com.welmera.yeexm.util.MaterialDialog;

import java.util.List;

public class DeleteRequestListItemDialog extends MaterialDialog {

    /**
     * Index into lst of the entry to remove; it must be in range when OK is pressed, or remove
     * throws IndexOutOfBoundsException.
     */
    private int position;
    private List<FindmeUser> lst;
    private Context context;
    private FindmeDataList fdList;
    public DeleteRequestListItemDialog(Context cxt,int position,List<FindmeUser> lst,FindmeDataList fdl) {
        super(cxt);
        this.context = cxt;
        this.position = position;
        this.lst = lst;
        this.fdList = fdl;
        setMessage(cxt.getString(R.string.delete_request_list_item));
        setPositiveButton(cxt.getString(R.string.dialog_simple_button_ok), ok);
        setNegativeButton(cxt.getString(R.string.dialog_simple_button_cancel), cancel);
    }

    private View.OnClickListener ok = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            del();
            DeleteRequestListItemDialog.this.dismiss();
        }
    };

    private View.OnClickListener cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeleteRequestListItemDialog.this.dismiss();
        }
    };
    private void del() {
        // This changes the caller's own list object, which is handed back as the waiting list
        // before saving so the saved data includes the removal; the broadcast goes last so
        // receivers reload the updated list.
        lst.remove(this.position);
        fdList.setUserWaitingFriendList(lst);
        FindmeDataList.SaveObjectData();
        Intent intent_Refresh_UserList = new Intent("com.welmera.yeexm.refreshUserList");
        context.sendBroadcast(intent_Refresh_UserList);
    }
}
