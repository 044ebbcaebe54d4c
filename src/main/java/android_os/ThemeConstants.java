/*
 * Holds shared shading, highlight and glow factors and a translucent black shadow color.
 */
package android_os;

import android.graphics.Color;

public class ThemeConstants
{
  public static float shadeAmount = 0.35f, highlightAmount = 0.2f, glowAmount = 0f;
  public static final int shadowColor = Color.argb(196, 0, 0, 0);
}
