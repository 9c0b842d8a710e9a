package com.obtarel.lcx.sdk.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.common.utils.ResourcesTool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/**
 * Looks up the app's resources by name, so that SDK code needs no generated R class.
 * Every id getter returns 0 for a name that does not exist.
 */
public class LCXResources {
    /** Parsed language files of getLangString, by path. */
    private static final Map<String, Map<String, String>> LANG_FILES = new HashMap<>();

    private final Context mContext;

    private LCXResources(Context context) {
        mContext = context;
    }

    /**
     * Wraps the given context; layouts are inflated with it, so its theme applies.
     */
    public static LCXResources getInstance(Context context) {
        return new LCXResources(context);
    }

    private int getIdentifier(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    public int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public View getLayout(String name) {
        return getLayout(name, null);
    }

    public View getLayout(String name, ViewGroup root) {
        return LayoutInflater.from(mContext).inflate(getLayoutId(name), root);
    }

    public int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public Drawable getDrawable(String name) {
        int id = getDrawableId(name);
        return id == 0 ? null : mContext.getResources().getDrawable(id, mContext.getTheme());
    }

    public int getColorId(String name) {
        return getIdentifier(name, "color");
    }

    public int getArrayId(String name) {
        return getIdentifier(name, "array");
    }

    public int getDimensionPixelSize(String name) {
        int id = getIdentifier(name, "dimen");
        return id == 0 ? 0 : mContext.getResources().getDimensionPixelSize(id);
    }

    /**
     * A downloaded string of the device language wins over the bundled one; "" when neither has
     * the name.
     */
    public String getString(String name, Object... formatArgs) {
        String text = ResourcesTool.getInstance().getString(name);
        if (text != null) {
            return formatArgs.length == 0 ? text : String.format(text, formatArgs);
        }
        int id = getIdentifier(name, "string");
        return id == 0 ? "" : mContext.getResources().getString(id, formatArgs);
    }

    /**
     * The string {@code key} of the downloaded language file {@code <resourcesDir>/<language>.json},
     * or the app's string of that name when the file or the key is missing.
     */
    public String getLangString(String resourcesDir, String language, String key) {
        if (resourcesDir != null && language != null) {
            String path = resourcesDir + File.separator + language.toLowerCase(Locale.ROOT) + ".json";
            Map<String, String> strings;
            synchronized (LANG_FILES) {
                strings = LANG_FILES.get(path);
                if (strings == null) {
                    strings = readLangFile(path);
                    if (!strings.isEmpty()) {
                        LANG_FILES.put(path, strings);
                    }
                }
            }
            String text = strings.get(key);
            if (text != null) {
                return text;
            }
        }
        return getString(key);
    }

    private static Map<String, String> readLangFile(String path) {
        try (Scanner scanner = new Scanner(new File(path), StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            String json = scanner.hasNext() ? scanner.next() : "";
            Map<String, String> map = JsonUtil.toMap(json, new TypeToken<HashMap<String, String>>() {
            });
            if (map != null) {
                return map;
            }
        } catch (Exception e) {
            LCXLog.d("No language file " + path + ": " + e.getMessage());
        }
        return new HashMap<>();
    }
}
