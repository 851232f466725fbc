/*
 * Picks the host root and JSON file names for localized text resources according to the build
 * flavor reported by H, with the dev check taking priority over the OS check.
 */
package com.torvinor.module.platform.constants;

import com.torvinor.framework.base.H;

public class PlatformH {
  public static final String S = "https://webstatic.example/admin/mi18n/bh3_usa/20190628_5d15ba66cd922/";
  public static final String S_OS = "https://webstatic-sea.example/admin/mi18n/bh3_usa/20190628_5d15ba66cd922/";
  public static final String S_TEST = "https://webstatic-test.example/admin/mi18n/bh3_usa/20190628_5d15ba66cd922/";

  /**
   * A build that is both dev and OS gets the test host, because the dev check runs first.
   */
  public static String getBase() {
    if (H.isDev()) {
      return S_TEST;
    }
    if (H.isOS()) {
      return S_OS;
    }
    return S;
  }

  public static String getVersionPath() {
    if (H.isDev()) {
      return "20190628_5d15ba66cd922-version.json";
    }
    if (H.isOS()) {
      return "20190628_5d15ba66cd922-version.json";
    }
    return "20190628_5d15ba66cd922-version.json";
  }

  /**
   * The returned name holds one %s placeholder, so it must go through String.format with a single
   * argument before it is a usable file name.
   */
  public static String getLangPath() {
    if (H.isDev()) {
      return "20190628_5d15ba66cd922-%s.json";
    }
    if (H.isOS()) {
      return "20190628_5d15ba66cd922-%s.json";
    }
    return "20190628_5d15ba66cd922-%s.json";
  }
}
