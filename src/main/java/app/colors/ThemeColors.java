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

    private ThemeColors() {
    }

    /**
     * Scales the existing alpha by i2/255 using integer division. For example, alpha 200 with i2 =
     * 128 gives 200*128/255 = 100.
     */
    public static int modulateAlpha(int i, int i2) {
        return ColorUtils.setAlphaComponent(i, (Color.alpha(i) * i2) / 255);
    }

    public static int resolveColor(Context context, int i, int i2) {
        TypedValue value = MaterialAttributes.resolve(context, i);
        // i2 is used only when the attribute is absent from the theme.
        return value != null ? resolveTypedValueColor(context, value) : i2;
    }

    public static int resolveNamedColor(Context context, int i, String str) {
        MaterialAttributes.resolveOrThrow(context, i, str);
        return resolveTypedValueColor(context, MaterialAttributes.resolve(context, i));
    }

    public static int resolveViewColor(View view, int i) {
        MaterialAttributes.resolveOrThrow(view, i);
        return resolveTypedValueColor(view.getContext(), MaterialAttributes.resolve(view.getContext(), i));
    }

    public static int resolveViewColorOrDefault(View view, int i, int i2) {
        return resolveColor(view.getContext(), i, i2);
    }

    public static ColorStateList resolveColorStateListOrDefault(Context context, int i, ColorStateList colorStateList) {
        TypedValue value = MaterialAttributes.resolve(context, i);
        ColorStateList resolveTypedValueColorStateList = value != null ? resolveTypedValueColorStateList(context, value) : null;
        // The default is used when the attribute is absent or resolves to no list.
        return resolveTypedValueColorStateList != null ? resolveTypedValueColorStateList : colorStateList;
    }

    public static ColorStateList resolveColorStateList(Context context, int i) {
        TypedValue value = MaterialAttributes.resolve(context, i);
        if (value == null) {
            return null;
        }
        int i2 = value.resourceId;
        if (i2 != 0) {
            return ContextCompat.getColorStateList(context, i2);
        }
        // A literal data value of 0 is treated as unset and yields null.
        // resolveTypedValueColorStateList would instead wrap it.
        int i3 = value.data;
        if (i3 != 0) {
            return ColorStateList.valueOf(i3);
        }
        return null;
    }

    /**
     * Light means a luminance above 0.5 on the 0..1 scale.
     */
    public static boolean isLightColor(int i) {
        return i != 0 && ColorUtils.calculateLuminance(i) > 0.5d;
    }

    /**
     * Argument order matters: i is the background and i2 is drawn over it.
     */
    public static int compositeOver(int i, int i2) {
        return ColorUtils.compositeColors(i2, i);
    }

    /**
     * f scales i2's own alpha before compositing. For example, f = 0.5 on an opaque i2 gives
     * round(255*0.5) = 128.
     */
    public static int blendColors(int i, int i2, float f) {
        return compositeOver(i, ColorUtils.setAlphaComponent(i2, Math.round(((float) Color.alpha(i2)) * f)));
    }

    public static int blendViewColors(View view, int i, int i2, float f) {
        return blendColors(resolveViewColor(view, i), resolveViewColor(view, i2), f);
    }

    /**
     * A resource reference is looked up. Otherwise data holds the literal color value.
     */
    private static int resolveTypedValueColor(Context context, TypedValue typedValue) {
        int i = typedValue.resourceId;
        return i != 0 ? ContextCompat.getColor(context, i) : typedValue.data;
    }

    private static ColorStateList resolveTypedValueColorStateList(Context context, TypedValue typedValue) {
        int i = typedValue.resourceId;
        return i != 0 ? ContextCompat.getColorStateList(context, i) : ColorStateList.valueOf(typedValue.data);
    }
}
