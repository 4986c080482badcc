package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeDataList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

public class SettingsTest extends AppTestBase {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarEmailAndAliasAreChanged() throws Exception {
		// an account made without an e-mail address, stored as LoginActivity stores it
		new Api().Register("alice", "pw1", "", "dev-alice");
		final FindmeDataList me = storeAccount("alice", "pw1");
		// Blanking the stored address matches what the server holds for this account.
		me.setUserEmail("");
		final SetActivity screen = Robolectric.buildActivity(SetActivity.class).setup().get();
		final TextView mail = (TextView) screen.findViewById(R.id.viewmail_tv);
		waitFor(() -> mail.getText().toString().equals(app.getString(R.string.set_activity_set_email)));

		// e-mail: a mistake shows the code's message, a good address is sent and shown
		screen.findViewById(R.id.view_mail).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = (EditText) dialog.findViewById(R.id.et_modify_email);
		// A missing "@" is refused in the dialog's hint line, and nothing is sent.
		field.setText("alice.example.org");
		dialog.findViewById(R.id.md_positive).performClick();
		assertEquals(app.getString(R.string.register_user_email_invalid),
				((TextView) dialog.findViewById(R.id.tv_email_hint)).getText().toString());
		field.setText("alice@example.org");
		dialog.findViewById(R.id.md_positive).performClick();
		waitFor(() -> mail.getText().toString().equals("alice@example.org"));
		// The new address must reach the server, not just the screen.
		assertEquals("alice@example.org", new Api().getUser_Email(me.getUserId(), me.getUserPassword()));

		// alias: a blank one is refused with the code's message
		screen.findViewById(R.id.change_alias_name).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_modify_useralias)).setText("  ");
		dialog.findViewById(R.id.md_positive).performClick();
		assertEquals(app.getString(R.string.alias_is_void), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.et_modify_useralias)).setText("Ally");
		dialog.findViewById(R.id.md_positive).performClick();
		final TextView alias = (TextView) screen.findViewById(R.id.view_alias_tv);
		waitFor(() -> alias.getText().toString().equals("Ally"));
		// The new alias is saved in the stored account as well as shown.
		assertEquals("Ally", FindmeDataList.getFindmeDataList().getUserAliasName());

		// avatar: picked from the gallery, cropped, uploaded and shown
		screen.findViewById(R.id.change_headImage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_local_img).performClick();
		ShadowActivity shadow = shadowOf(screen);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// A real PNG is written so the screen can read the picked file from the returned Uri.
		File picked = new File(MyApp.strParentFolder, "picked.png");
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop result comes back as a 100 by 100 bitmap in the "data" extra.
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The avatar is saved under img/ with the user id as its file name, and its appearance
		// marks the end of the upload.
		final File head = new File(MyApp.strParentFolder + "/img/" + me.getUserId());
		waitFor(() -> head.isFile());
		assertTrue(((ImageView) screen.findViewById(R.id.set_is_login_icon)).getDrawable() instanceof BitmapDrawable);
		// Settings opened again shows it from the file
		Activity again = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertTrue(((ImageView) again.findViewById(R.id.set_is_login_icon)).getDrawable() instanceof BitmapDrawable);
		File fetched = new File(MyApp.strParentFolder, "fetched");
		fetched.mkdir();
		// The image downloaded back from the server must match the saved file byte for byte.
		assertTrue(new Api().getHeadImage(fetched.getPath(), me.getUserId()));
		assertArrayEquals(Files.readAllBytes(head.toPath()),
				Files.readAllBytes(new File(fetched, String.valueOf(me.getUserId())).toPath()));
	}

	@Test
	public void feedbackIsSentAndThanked() throws Exception {
		SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
		settings.findViewById(R.id.set03).performClick();
		Activity screen = nextScreen();
		screen.findViewById(R.id.ActionBar_sendsuggestion).performClick();
		// Sending with an empty text only shows a hint toast.
		assertEquals(app.getString(R.string.feedback_info), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.forsent)).setText("The map is fine");
		screen.findViewById(R.id.ActionBar_sendsuggestion).performClick();
		waitFor(() -> app.getString(R.string.feedback_ok).equals(ShadowToast.getTextOfLatestToast()));
		Field sent = Class.forName("server.Sessions").getDeclaredField("feedback");
		sent.setAccessible(true);
		assertTrue(((List<?>) sent.get(null)).get(0).toString().endsWith("+The map is fine"));
	}

	@Test
	public void aboutPageOpens() throws Exception {
		SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
		settings.findViewById(R.id.set05).performClick();
		Activity about = nextScreen();
		assertEquals(app.getString(R.string.info_title),
				((TextView) about.findViewById(R.id.ActionBar_Title)).getText().toString());
		// The about page's WebView is the first child of layout_main, and it must have loaded the
		// home page from HOST.
		WebView page = (WebView) ((ViewGroup) about.findViewById(R.id.layout_main)).getChildAt(0);
		assertEquals(HOST + "s/home.html", shadowOf(page).getLastLoadedUrl());
	}
}
