/*
 * Resolves theme attributes to colors or color state lists, and mixes colors by alpha. Each
 * resolver asks MaterialAttributes for a TypedValue. It then prefers that value's resourceId,
 * loaded through ContextCompat, over its raw data, and the two private helpers at the bottom keep
 * that rule. The blend methods combine setAlphaComponent with compositeColors, and blendViewColors
 * feeds the view resolvers into them. Every method is static and keeps no state.
 */
package app.colors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public class ThemeColors {

    /**
     * Private, so the class cannot be instantiated.
     */
    private ThemeColors() {
    }

    /**
     * Scales the existing alpha by alphaScale/255 using integer division. For example, alpha 200 with
     * alphaScale = 128 gives 200*128/255 = 100.
     */
    public static int modulateAlpha(int color, int alphaScale) {
        return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alphaScale) / 255);
    }

    public static int resolveColor(Context context, int attr, int defaultColor) {
        TypedValue value = MaterialAttributes.resolve(context, attr);
        // defaultColor is used only when the attribute is absent from the theme.
        return value != null ? resolveTypedValueColor(context, value) : defaultColor;
    }

    public static int resolveNamedColor(Context context, int attr, String errorMessageComponent) {
        // resolveOrThrow is called only to fail with errorMessageComponent when the attribute is
        // missing. Its return value is dropped and the attribute is resolved again on the next
        // line.
        MaterialAttributes.resolveOrThrow(context, attr, errorMessageComponent);
        return resolveTypedValueColor(context, MaterialAttributes.resolve(context, attr));
    }

    public static int resolveViewColor(View view, int attr) {
        MaterialAttributes.resolveOrThrow(view, attr);
        return resolveTypedValueColor(view.getContext(), MaterialAttributes.resolve(view.getContext(), attr));
    }

    public static int resolveViewColorOrDefault(View view, int attr, int defaultColor) {
        // Only the view's context is used, so this behaves like resolveColor and falls back to
        // defaultColor instead of throwing.
        return resolveColor(view.getContext(), attr, defaultColor);
    }

    public static ColorStateList resolveColorStateListOrDefault(Context context, int attr, ColorStateList defaultValue) {
        TypedValue value = MaterialAttributes.resolve(context, attr);
        // A value without a resource id becomes a single-color state list from its data, even when
        // that data is 0.
        ColorStateList resolved = value != null ? resolveTypedValueColorStateList(context, value) : null;
        return resolved != null ? resolved : defaultValue;
    }

    /**
     * Returns null when the attribute is missing, and also when it has neither a resource id nor
     * nonzero data.
     */
    public static ColorStateList resolveColorStateList(Context context, int attr) {
        TypedValue value = MaterialAttributes.resolve(context, attr);
        if (value == null) {
            return null;
        }
        int resourceId = value.resourceId;
        if (resourceId != 0) {
            return ContextCompat.getColorStateList(context, resourceId);
        }
        int data = value.data;
        if (data != 0) {
            return ColorStateList.valueOf(data);
        }
        return null;
    }

    public static boolean isLightColor(int color) {
        // The cutoff is relative luminance above 0.5. White (1.0) counts as light, while mid gray
        // 0xFF808080 (about 0.216) does not; color 0 is always treated as dark.
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5d;
    }

    /**
     * Argument order matters: overlay is drawn over background.
     */
    public static int compositeOver(int background, int overlay) {
        return ColorUtils.compositeColors(overlay, background);
    }

    /**
     * overlayAlpha scales overlay's own alpha before compositing. For example, overlayAlpha = 0.5 on
     * an opaque overlay gives round(255*0.5) = 128.
     */
    public static int blendColors(int background, int overlay, float overlayAlpha) {
        return compositeOver(background, ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * overlayAlpha)));
    }

    public static int blendViewColors(View view, int backgroundAttr, int overlayAttr, float overlayAlpha) {
        return blendColors(resolveViewColor(view, backgroundAttr), resolveViewColor(view, overlayAttr), overlayAlpha);
    }

    private static int resolveTypedValueColor(Context context, TypedValue typedValue) {
        int resourceId = typedValue.resourceId;
        // A resource id takes precedence, and data is used only when the attribute holds an inline
        // color.
        return resourceId != 0 ? ContextCompat.getColor(context, resourceId) : typedValue.data;
    }

    private static ColorStateList resolveTypedValueColorStateList(Context context, TypedValue typedValue) {
        int resourceId = typedValue.resourceId;
        return resourceId != 0 ? ContextCompat.getColorStateList(context, resourceId) : ColorStateList.valueOf(typedValue.data);
    }
}
