// Stand-in for Unity's engine player (com.unity3d.player, shipped with the Unity editor, not on Maven).
// It only holds the current activity and prints the messages the SDK sends to the game's scripts.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
