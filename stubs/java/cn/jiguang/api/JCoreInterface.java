// Stand-in for JPush's core (cn.jiguang.api.JCoreInterface, JPush's Android SDK, not on Maven). It
// would let JPush wake other apps' push services; without the push cloud there is nothing to wake.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    public static void setWakeEnable(Context context, boolean enable) {
    }
}
