// Stand-in for JPush's command result (cn.jpush.android.api.CmdMessage, JPush's Android SDK, not on
// Maven). It carries vendor channel tokens, which never come here.
package cn.jpush.android.api;

import android.os.Bundle;

public class CmdMessage {
    public int cmd;
    public Bundle extra;
}
