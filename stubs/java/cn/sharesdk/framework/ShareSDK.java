/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), which no registry serves here.
 * Only the call the app makes is kept; sharing goes through OnekeyShare's system share sheet.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private ShareSDK() { }

    /** The real SDK registers app keys here; the stand-in needs no setup, so this does nothing. */
    public static void initSDK(Context context) { }
}
