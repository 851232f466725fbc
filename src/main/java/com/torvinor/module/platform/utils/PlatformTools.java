package com.torvinor.module.platform.utils;

import android.content.Context;
import android.text.TextUtils;

import com.torvinor.framework.base.H;
import com.torvinor.framework.module.info.InfoModuleHandler;
import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.platform.PlatformApiServer;
import com.torvinor.module.platform.PlatformHandler;
import com.torvinor.module.platform.data.SDKData;
import com.torvinor.module.platform.data.UserData;
import com.torvinor.support.base.KibanaDataReport;
import com.landaRen.sdk.analysis.AnalysisSDK;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.PathUtils;
import com.landaRen.support.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.regex.Pattern;

public class PlatformTools {
  /**
   * An empty or null key returns "" without asking PlatformHandler.
   */
  public static String getString(String key) {
    if (TextUtils.isEmpty(key)) {
      return "";
    }
    return PlatformHandler.Companion.getInstance().getString(key);
  }

  /**
   * @param eventName 事件名称
   */
  public static void analysisReport(String eventName) {
    analysisReport(eventName, null);
  }

  /**
   * @param eventName 事件名称
   * @param params    属性值
   */
  public static void analysisReport(String eventName, Map<String, String> params) {
    ComboLog.d("analysis report:" + eventName);
    // Events sent before a user is stored are reported with an empty open id.
    UserData hUser = SDKData.Companion.getInstance().getUserData();
    String openId = hUser == null ? "" : hUser.getOpenId();

    Integer appId = InfoModuleHandler.Companion.getInstance().getAppId();
    // A missing app id is reported as 10.
    appId = appId == null ? Integer.valueOf(10) : appId;
    AnalysisSDK.Companion.getInstance().report(appId.toString(),
      InfoModuleHandler.Companion.getInstance().getChannelId(),
      PlatformHandler.Companion.getInstance().getVersion(),
      eventName,
      openId,
      InfoModuleHandler.Companion.getInstance().getChannelVersion(),
      InfoModuleHandler.Companion.getInstance().getDeviceId(),
      params);
  }

  /**
   * Stores the result for the batched log upload.
   */
  public static void kibanaReport(Map<String, ?> data) {
    KibanaDataReport.Companion.getInstance().report(data);
  }

  public static String unicodeToCn(String unicode) {
    StringBuilder string = new StringBuilder();
    char[] chars = unicode.toCharArray();
    int pos = 0;
    while (pos < chars.length) {
      String temp = unicode.substring(pos);
      if (isStartWithUnicode(temp)) {
        String cn = ustartToCn(temp);
        string.append(cn);
        pos += 6;
      } else {
        string.append(chars[pos]);
        pos++;
      }
    }
    String resultTemp = string.toString();

    // A backslash before an ideographic space is dropped, leaving the space.
    if (resultTemp.contains("\\　")) {
      resultTemp = resultTemp.replaceAll("\\\\　", "　");
    }

    if (resultTemp.contains("\\n")) {
      // The regex matches two literal backslashes followed by n and turns that sequence into a
      // real newline.
      resultTemp = resultTemp.replaceAll("\\\\\\\\n", "\n");
    }

    return resultTemp;
  }

  private static String ustartToCn(String uString) {
    int data;
    data = Integer.decode("0x" + uString.substring(2, 6));
    return String.valueOf((char) data);
  }

  /**
   * True only when the text starts with backslash-u, has at least six characters and its next four
   * are hex digits, so a short or malformed escape is copied as plain text.
   */
  private static boolean isStartWithUnicode(String target) {
    if (TextUtils.isEmpty(target)) {
      return false;
    }
    if (!target.startsWith("\\u")) {
      return false;
    }
    if (target.length() < 6) {
      return false;
    }
    return Pattern.matches(pattern, target.substring(2, 6));
  }

  private static final String singlePattern = "[0-9a-fA-F]";
  private static final String pattern = singlePattern + singlePattern + singlePattern + singlePattern;

  /**
   * For key "en" on an OS build this is the data folder with suffix _os, file en.json.
   */
  public static String getSPath(Context context, String key) {
    return getDataFilePath(context, "data") + key + ".json";
  }


  /**
   * Falls back to version 1 when the file is missing, parses to null or cannot be read.
   */
  public static int getSVersion(Context context, String key) {
    String path = getDataFilePath(context, "version") + "version_" + key + ".json";
    File file = new File(path);
    if (!file.exists()) {
      return 1;
    }
    try {
      FileInputStream is = new FileInputStream(file);
      String json = Tools.readByIs(is);
      PlatformApiServer.VersionEntity versionEntity = GsonUtils.toBean(json, PlatformApiServer.VersionEntity.class);
      if (versionEntity == null) {
        return 1;
      }
      return versionEntity.getVersion();
    } catch (IOException e) {
      e.printStackTrace();
      return 1;
    }

  }

  public static void saveVersion(Context context, String key, int version) {
    PlatformApiServer.VersionEntity versionEntity = new PlatformApiServer.VersionEntity(version);
    String json = GsonUtils.toString(versionEntity);
    // Writes to the same path getSVersion reads, replacing any earlier content; errors are only
    // printed, so the caller cannot tell whether the save succeeded.
    String cPath = getDataFilePath(context, "version") + "version_" + key + ".json";
    OutputStream os = null;
    try {
      File file = new File(cPath);

      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      if (!file.exists()) {
        file.createNewFile();
      }
      os = new FileOutputStream(file);
      os.write(json.getBytes());
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (os != null)
          os.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Creates missing parent folders and overwrites the file at path with json; like saveVersion, it
   * swallows I/O errors after printing them.
   */
  public static void saveSData(String json, String path) {
    ComboLog.d("save data :" + json);
    OutputStream os = null;
    try {
      File file = new File(path);

      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      if (!file.exists()) {
        file.createNewFile();
      }
      os = new FileOutputStream(file);
      os.write(json.getBytes());
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (os != null)
          os.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Suffixes are appended OS first, then dev, so a build with both flags uses folder s_os_dev; the
   * returned path always ends in a separator.
   */
  private static String getDataFilePath(Context context, String folder) {
    String base = PathUtils.getDataFilePath(context) + "mihoyo_sdk/s/" + folder + "/s";
    if (H.isOS()) {
      base += "_os";
    }
    if (H.isDev()) {
      base += "_dev";
    }
    return base + File.separator;
  }

  //名字脱敏
  public static String getAsteriskName(String oldName, boolean large) {
    if (TextUtils.isEmpty(oldName)) {
      return "";
    }
    if (!large) {
      // Names of one or two characters are shown as is.
      if (oldName.length() <= 2) {
        return oldName;
      }
      String front = oldName.substring(0, 1);
      String end = oldName.substring(oldName.length() - 1);
      String middle = oldName.substring(1, oldName.length() - 1);
      StringBuilder asteriskName = new StringBuilder();
      // The middle gets one asterisk per character up to four, so "abc" gives "a*c" and "abcdefg"
      // gives "a****g".
      if (middle.length() <= 4) {
        for (int i = 0; i < middle.length(); i++) {
          asteriskName.append("*");
        }
      } else {
        asteriskName.append("****");
      }
      return front + asteriskName.toString() + end;
    } else {
      // In large mode names longer than six characters are cut to their first six plus "...", so
      // "abcdefgh" gives "abcdef...".
      if (oldName.length() <= 6) {
        return oldName;
      }
      return oldName.substring(0, 6) + "...";
    }


  }

}
