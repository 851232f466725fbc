package com.torvinor.framework;

/**
 * The game's result sink: every result the SDK sends to the game arrives here, on the main thread.
 */
public interface ComboCallback {
    void onResult(String funcName, String result);
}
