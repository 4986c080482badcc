package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.ServerAsyncTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Map;

public class WebTaskTest extends AppTestBase {

	/** A call the page makes into the app through the object it knows as "Android". */
	static Object page(WebView view, String name, Object... args) throws Exception {
		Object android = shadowOf(view).getJavascriptInterface("Android");
		for (Method m : android.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
				return m.invoke(android, args);
		throw new NoSuchMethodException(name);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void webTaskTargetCreatesTheSessionAndItsPageIsAnswered() throws Exception {
		setStatic(SelectTarget_Activity.class, "task_info", null);
		setStatic(ServerAsyncTask.class, "inviteLists", null);
		FindmeDataList me = storeAccount("alice", "pw1");
		me.setLastLatLng("51.5085,-0.1281");
		me.setAccuracy(20);
		Activity select = Robolectric.buildActivity(SelectTarget_Activity.class).setup().get();
		WebView map = (WebView) select.findViewById(R.id.showWV);
		assertEquals(HOST + "s/location_1.3.html", shadowOf(map).getLastLoadedUrl());
		page(map, "loadFinish");
		assertEquals("51.5085,-0.1281", page(map, "getLatlng"));

		// an empty search, and a search the page finds nothing for, each say so
		// the search field is where the user types (Robolectric's activity keeps its focus apart)
		shadowOf(select).setCurrentFocus(select.findViewById(R.id.et_input));
		select.findViewById(R.id.btn_search).performClick();
		assertEquals(app.getString(R.string.searchEmpty), toast());
		((TextView) select.findViewById(R.id.et_input)).setText("London");
		select.findViewById(R.id.btn_search).performClick();
		assertEquals("javascript:codeAddress('London')", shadowOf(map).getLastLoadedUrl());
		page(map, "searchList", "");
		assertEquals(app.getString(R.string.no_search_add), toast());
		page(map, "searchList", "Tower of London#Tower Hill, London#51.508112,-0.075949"
				+ "@Trafalgar Square#Trafalgar Sq, London#51.508039,-0.128069");
		final ListView list = (ListView) select.findViewById(R.id.target_list);
		waitFor(() -> list.getChildCount() == 2);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("javascript:selectTarget('51.508039,-0.128069,Trafalgar Sq, London,Trafalgar Square')",
				shadowOf(map).getLastLoadedUrl());

		// the point set on the page opens the target dialog; a title, then OK
		page(map, "defineEvent", "somewhere");
		assertEquals(app.getString(R.string.define_target_info), toast());
		page(map, "defineEvent", "51.508039,-0.128069");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog target = ShadowDialog.getLatestDialog();
		assertEquals("Trafalgar Square Trafalgar Sq, London", ((TextView) target.findViewById(R.id.tv_desc)).getText().toString());
		target.findViewById(R.id.tv_title).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((TextView) name.findViewById(R.id.filename)).setText("Lunch");
		name.findViewById(R.id.btn_set_save).performClick();
		target.findViewById(R.id.btn_ok).performClick();

		Activity web = nextScreen();
		assertEquals(Wasthere_Activity.class, web.getClass());
		Map<String, String> task = new Api().getTask(me.getUserId(), me.getUserPassword()).get(0);
		assertEquals("{\"Title\":\"Lunch\",\"Desc\":\"Trafalgar Square Trafalgar Sq, London\"}", task.get("task_info"));
		WebView shown = (WebView) ((ViewGroup) web.findViewById(R.id.layout_main)).getChildAt(0);
		assertEquals(HOST + "s/z?id=" + task.get("task_session_id"), shadowOf(shown).getLastLoadedUrl());
		assertEquals("YC_" + me.getUserId(), page(shown, "getCookieId"));
		assertEquals("alice", page(shown, "getAliasName"));
		assertEquals("51.5085,-0.1281,20", page(shown, "getLatlng"));
	}
}
