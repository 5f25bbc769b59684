/*
 * Looks up resource ids by name and type in the context's own package through getIdentifier, and
 * uses them to load strings, colors, layouts and a two-state checkbox background. A name that does
 * not exist gives id 0. The id getters return that 0 as is, while the getters that load a resource
 * throw Resources.NotFoundException.
 */
package com.galmelix.hlsdk.util;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

/**
 * 按名称查找应用包内的资源
 */
public class ResUtil {

    private static int GetResId(Context context, String name, String type) {
        // The package passed is the context's own, so only resources in that package are found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int GetLayoutId(Context context, String name) {
        return GetResId(context, name, "layout");
    }

    public static int GetId(Context context, String name) {
        return GetResId(context, name, "id");
    }

    public static int GetStyleId(Context context, String name) {
        return GetResId(context, name, "style");
    }

    public static String GetString(Context context, String name) {
        return context.getString(GetResId(context, name, "string"));
    }

    public static int GetColor(Context context, String name) {
        // The getColor(int, Theme) overload needs API level 23 or later.
        return context.getResources().getColor(GetResId(context, name, "color"), context.getTheme());
    }

    public static View GetLayout(Context context, String name) {
        // With a null root, the layout_ attributes on the XML root are ignored until the view is
        // added to a parent.
        return LayoutInflater.from(context).inflate(GetLayoutId(context, name), null);
    }

    /**
     * 复选框未选中与选中时的图片
     */
    public static void SetCheckBoxBackGround(Context context, CheckBox box, String normal, String checked) {
        StateListDrawable states = new StateListDrawable();
        // The checked state goes first because StateListDrawable uses the first entry that
        // matches; the empty state set matches everything, so if it came first the checked image
        // would never show.
        states.addState(new int[]{android.R.attr.state_checked}, context.getResources().getDrawable(GetResId(context, checked, "drawable"), context.getTheme()));
        states.addState(new int[]{}, context.getResources().getDrawable(GetResId(context, normal, "drawable"), context.getTheme()));
        // The default button drawable is removed, so only the background images are shown.
        box.setButtonDrawable(null);
        box.setBackground(states);
    }
}
