/*
 * Shows a dialog with three ways to share url: an SMS through NewMessageActivity, a ShareSDK share
 * sheet, and a send to in-app friends through DialogShareToFriend. Each button dismisses the
 * dialog when it is used. The SMS and share-sheet buttons also mark the last FindmeData as shared.
 * The friend button appears only for a logged-in user with a non-empty friend list.
 */
package com.welmera.yeexm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.welmera.yeexm.layout.DialogShareToFriend;
import com.welmera.yeexm.map.MapUser;
import com.welmera.yeexm.util.FindmeData;
import com.welmera.yeexm.util.FindmeDataList;

public class SelectDialog extends AlertDialog {
	private Button sendmessage;
	private Button share;
	private Button friend_share;
	/**
	 * Set only by the three- and four-argument constructors; all three buttons read it.
	 */
	private String url;
	private FindmeDataList fdList;
	private Context context;
	
	public SelectDialog(Context context) {
		super(context);
		this.context=context;
		this.fdList=FindmeDataList.getFindmeDataList();
	}

	public SelectDialog(Context context, int theme,String url) {
		super(context, theme);
		this.url=url;
		this.context=context;
		this.fdList=FindmeDataList.getFindmeDataList();
	}

    public SelectDialog(Context context, int theme,String url,FindmeDataList fdList){
		super(context,theme);
		this.url=url;
		this.fdList=fdList;
        this.context=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_dialog_two);
		sendmessage=(Button) findViewById(R.id.sendmessage);
		friend_share=(Button) findViewById(R.id.friend_share);
        // The four-argument constructor takes fdList, the others use the shared one.
        if(fdList.getisLogin()){
            // A logged-in user with no friends, or with a null friend list, gets no friend button.
            if(fdList.getFriends() != null && !(fdList.getFriends().isEmpty())){
                friend_share.setVisibility(Button.VISIBLE);
            }else{
                friend_share.setVisibility(Button.GONE);
            }
        }else {
            friend_share.setVisibility(Button.GONE);
        }
        friend_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The friend dialog receives only the session id cut from url, together with false
                // and an empty map.
                DialogShareToFriend dialog= new DialogShareToFriend(context, fdList, getSessionId(url), false, new HashMap<String, MapUser>());
                dialog.show();
            }
        });

		sendmessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), NewMessageActivity.class);
				Bundle b = new Bundle();
				// NewMessageActivity reads this "url" extra in onCreate and puts it at the start
				// of the SMS text.
				b.putString("url", url);
				intent.putExtras(b);
				getContext().startActivity(intent);
				// The last FindmeData, if any, is flagged as shared as soon as the SMS screen
				// opens, before anything is sent.
				FindmeData fd = FindmeDataList.getLastFindmeData();
				if (fd != null) {
					fd.setShare(true);
				}
				dismiss();
			}
		});
	
		share=(Button) findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(Intent.ACTION_SEND);  
				intent1.putExtra(Intent.EXTRA_EMAIL, new String[]{});  
				FindmeData fd = FindmeDataList.getLastFindmeData();
				// The share text is the same sms_mode string NewMessageActivity uses, built from
				// the shared list's alias even when fdList came from the constructor.
				String info = getContext().getString(R.string.sms_mode,FindmeDataList.getFindmeDataList().getUserAliasName());
		        showShare(url, info);
		        Wasthere_Activity.isShared = true;
		        if(fd!=null){
		            fd.setShare(true);
		        }
		        dismiss();
			}
		});
	}
	
	 private void showShare(String url,String info) {
	         // ShareSDK is initialised with the dialog's context before each share.
	         ShareSDK.initSDK(context);
	         OnekeyShare oks = new OnekeyShare();
	         //关闭sso授权
	         oks.disableSSOWhenAuthorize(); 
	         
	         // title标题
			oks.setTitle(context.getString(R.string.app_name));
			// titleUrl是标题的网络链接
			oks.setTitleUrl(url);
			// text是分享文本
	         oks.setText(info);
	         // imagePath是图片的本地路径
	         oks.setImagePath(MyApp.strParentFolder+"/ic_launcher.png");
	         // url是分享的链接
	         oks.setUrl(url);
			//comment是对这条分享的评论
	         oks.setComment(info);
	         // site是分享此内容的网站名称
	         oks.setSite(""+context.getString(R.string.app_name));
	         // siteUrl是分享此内容的网站地址
	         oks.setSiteUrl(url);
	         // 启动分享GUI
	         oks.show(context);
	 }

	private String getSessionId(String url) {
		// Returns everything after the first "s/z?id=": for "x/s/z?id=abc", indexOf gives 2, plus
		// 7 is 9, so the result is "abc". Without the prefix, indexOf gives -1 and the cut starts
		// at index 6.
		String prefix = "s/z?id=";
		int count = url.indexOf(prefix) + prefix.length();
		String result = url.substring(count);
		return result;
	}
}
