/*
 * Exposes seven static final int arrays that match those in the other two packages, each sorted
 * ascending. The private constructor leaves the class usable only through these fields.
 */
package io.sentry.android.ndk;

public final class R$styleable {
    private R$styleable() {}

    public static final int[] colorItemAttrs = { 0x010101a5, 0x0101031f, 0x01010647, 0x7f040054,
            0x7f040100 };

    public static final int[] fontProviderAttrs = { 0x7f0400df, 0x7f0400e0, 0x7f0400e1, 0x7f0400e2,
            0x7f0400e3, 0x7f0400e4, 0x7f0400e5 };

    /**
     * This array has ten entries. Of the seven arrays, only gradientAttrs, with twelve, is longer,
     * while fragmentContainerAttrs and gradientItemAttrs hold two each.
     */
    public static final int[] fontAttrs = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
            0x01010570, 0x7f0400dd, 0x7f0400e6, 0x7f0400e7, 0x7f0400e8, 0x7f0401c3 };

    public static final int[] fragmentAttrs = { 0x01010003, 0x010100d0, 0x010100d1 };

    public static final int[] fragmentContainerAttrs = { 0x01010003, 0x010100d1 };

    public static final int[] gradientAttrs = { 0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
            0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512,
            0x01010513 };

    public static final int[] gradientItemAttrs = { 0x010101a5, 0x01010514 };
}
