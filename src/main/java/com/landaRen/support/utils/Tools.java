package com.landaRen.support.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Tools {

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String readByIs(InputStream is) throws IOException {
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    public static boolean isAssetsExits(Context context, String name) {
        try (InputStream ignored = context.getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A string table (a flat JSON object): the file at dataPath when there is one, else the asset
     * at assetPath. Null when neither can be read.
     */
    public static Map<String, String> parseS(Context context, String dataPath, String assetPath) {
        try {
            if (!TextUtils.isEmpty(dataPath) && new File(dataPath).isFile()) {
                return GsonUtils.toMaps(readByIs(new FileInputStream(dataPath)));
            }
            if (!TextUtils.isEmpty(assetPath)) {
                return GsonUtils.toMaps(readByIs(context.getAssets().open(assetPath)));
            }
        } catch (Exception e) {
            LogUtils.w("read string table failed", e);
        }
        return null;
    }

    /**
     * Request signature of the older form: the entries sorted by key as "key=value" joined with
     * "&", then "&key=" and the app key, MD5 in lower-case hex.
     */
    public static String sign(Map<String, ?> params, String appKey) {
        return MD5Utils.toMD5(joinSorted(params) + "&key=" + appKey);
    }

    /**
     * Request signature of the newer form: HMAC-SHA256 under the app key of the entries sorted by
     * key as "key=value" joined with "&", in lower-case hex. An unusable (empty) key is logged and
     * gives "".
     */
    public static String signNew(Map<String, ?> params, String appKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(appKey).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return MD5Utils.toHex(mac.doFinal(joinSorted(params).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtils.e("sign failed", e);
            return "";
        }
    }

    public static String signNewString(Map<String, String> params, String appKey) {
        return signNew(params, appKey);
    }

    /**
     * A null value takes part as an empty one.
     */
    private static String joinSorted(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * The text with every match of regex removed.
     */
    public static String stringFilter(String text, String regex) {
        return Pattern.compile(regex).matcher(text).replaceAll("");
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The font file at path; throws when there is none.
     */
    public static Typeface createTypeface(Context context, String path) {
        return Typeface.createFromFile(path);
    }

    public static void applyFont(View view, String path, Typeface typeface) {
        applyFont(view, path, typeface, Collections.<Integer>emptyList());
    }

    /**
     * Sets the typeface (the font loaded from path) on every TextView in the view's tree, except
     * views whose id is in excludeIds and their children.
     */
    public static void applyFont(View view, String path, Typeface typeface, List<Integer> excludeIds) {
        if (view == null || typeface == null || excludeIds.contains(view.getId())) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), path, typeface, excludeIds);
            }
        }
    }
}
