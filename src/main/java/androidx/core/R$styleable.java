/*
 * Holds three public static int arrays of fixed identifier values. The static initializer assigns
 * all of them once, when the class is first loaded, and callers then read them by position.
 */
package androidx.core;

public abstract class R$styleable
{
    public static final int[] ColorStateListItem;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    
    static {
        FontFamily = new int[] { 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716 };
        FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968708, 2130968717, 2130968718, 2130968719, 2130968858 };
        ColorStateListItem = new int[] { 16843173, 16843551, 16844359, 2130968617, 2130968737 };
    }
}
