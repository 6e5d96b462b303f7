/*
 * Checks ThemeColors against the app theme under Robolectric. It covers present attributes of
 * three kinds (a colour reference, a literal colour, a colour state list), the fallback, null or
 * exception given for an absent attribute, and the alpha, blend and lightness helpers. The
 * resolvers are expected to agree on the same colour, so a change to one must keep them in line.
 */
package app.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.View;

import club.soltatia.match.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeColorsTest {

    /**
     * Wrapping the application in AppTheme makes the attributes resolve against that theme,
     * whatever theme the application context carries.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void resolvesColorsTheThemeHas() {
        // The expected value comes straight from the colour resource, so the test follows any
        // change to it and checks only that the attribute leads there.
        int primary = context.getColor(R.color.colorPrimary);
        // colorPrimary is a @color reference in AppTheme.
        assertEquals(primary, ThemeColors.resolveColor(context, R.attr.colorPrimary, Color.RED));
        // The string argument is passed as given; with a present attribute it has no effect on the
        // result.
        assertEquals(primary, ThemeColors.resolveNamedColor(context, R.attr.colorPrimary, "ThemeColorsTest"));
        // A view built on the themed context must give the same colour as the context.
        assertEquals(primary, ThemeColors.resolveViewColor(new View(context), R.attr.colorPrimary));
        // A single colour given as a state list must have it as its default colour.
        assertEquals(primary, ThemeColors.resolveColorStateList(context, R.attr.colorPrimary).getDefaultColor());
        // android:panelColorBackground, inherited from the framework theme, is a literal #000.
        assertEquals(Color.BLACK, ThemeColors.resolveColor(context, android.R.attr.panelColorBackground, Color.RED));
        // The literal colour must also come back wrapped as a state list.
        assertEquals(Color.BLACK, ThemeColors.resolveColorStateList(context, android.R.attr.panelColorBackground).getDefaultColor());
        // textColorPrimary refers to a colour state list resource.
        ColorStateList text = ThemeColors.resolveColorStateListOrDefault(context, android.R.attr.textColorPrimary, null);
        // Being stateful shows that the whole list was resolved, not just one colour from it.
        assertTrue(text.isStateful());
        // resolveColor must reduce the stateful list to its default colour rather than fail.
        assertEquals(text.getDefaultColor(), ThemeColors.resolveColor(context, android.R.attr.textColorPrimary, Color.RED));
    }

    @Test
    public void absentAttributeGivesTheDefaultOrNullAndARequiredOneThrows() {
        // AppTheme (AppCompat) does not set material's colorSecondary.
        ColorStateList fallback = ColorStateList.valueOf(Color.GREEN);
        // Each resolver has its own answer for an absent attribute: the given default, the very
        // same fallback instance, null, or an IllegalArgumentException.
        assertEquals(Color.RED, ThemeColors.resolveColor(context, R.attr.colorSecondary, Color.RED));
        assertSame(fallback, ThemeColors.resolveColorStateListOrDefault(context, R.attr.colorSecondary, fallback));
        assertNull(ThemeColors.resolveColorStateList(context, R.attr.colorSecondary));
        assertThrows(IllegalArgumentException.class,
                () -> ThemeColors.resolveNamedColor(context, R.attr.colorSecondary, "ThemeColorsTest"));
    }

    @Test
    public void alphaBlendAndLightness() {
        // 0xC8 is alpha 200; scaling by 128/255 gives 100.4, and the expected 0x64 is 100, with
        // the RGB part unchanged.
        assertEquals(0x64FF0000, ThemeColors.modulateAlpha(0xC8FF0000, 128));
        // Black at alpha 0x80 (128) over white leaves 255 × 127/255 = 127 (0x7F) per channel, and
        // the result is fully opaque.
        assertEquals(0xFF7F7F7F, ThemeColors.compositeOver(Color.WHITE, 0x80000000));
        // An even blend of 255 and 0 is 127.5; the expected 0x7F means the half is dropped, the
        // same as compositeOver above.
        assertEquals(0xFF7F7F7F, ThemeColors.blendColors(Color.WHITE, Color.BLACK, 0.5f));
        assertTrue(ThemeColors.isLightColor(Color.YELLOW));
        assertFalse(ThemeColors.isLightColor(Color.DKGRAY));
        // Zero alpha counts as not light, whatever the channels.
        assertFalse(ThemeColors.isLightColor(Color.TRANSPARENT));
    }
}
