// Stand-in for JPush (cn.jpush.android.api.JPushInterface): the extra key the app reads from a push's intent.
package cn.jpush.android.api;

public class JPushInterface {
    /** The push's custom JSON fields. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
}
