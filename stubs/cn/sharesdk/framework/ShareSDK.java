// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: no share platforms to set up,
// OnekeyShare uses Android's own share chooser.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
