/*
 * Launch-module operation names, each formed by appending to BASE, so all start with "launch_";
 * OPEN_URL, for example, is "launch_open_url".
 */
package com.torvinor.framework.module.launch;

public interface LaunchConst {


    String BASE = "launch_";
    String OPEN_URL = BASE + "open_url";
    String SHOW_NOTIFICATION = BASE + "show_notification";
    String DEL_NOTIFICATION = BASE + "del_notification";
    String GET_DISK_FREE_SPACE = BASE + "get_disk_free_space";
    String IS_NOTIFICATION_OPEN = BASE + "is_notification_open";
    String OPEN_NOTIFICATION_SETTING = BASE + "open_notification_setting";

}
