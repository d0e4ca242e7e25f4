// Stand-in for the support RenderScript allocation: it holds the bitmap it was made from.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    public static final int USAGE_GRAPHICS_TEXTURE = 2;

    public enum MipmapControl {
        MIPMAP_NONE
    }

    final Bitmap bitmap;

    private Allocation(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        return new Allocation(b);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        return new Allocation(b);
    }

    public void copyTo(Bitmap b) {
        copy(bitmap, b);
    }

    /**
     * This copies only the overlapping top-left region, whereas the support library's copyTo
     * throws when the bitmap sizes differ.
     */
    static void copy(Bitmap from, Bitmap to) {
        if (from == to) return;
        int w = Math.min(from.getWidth(), to.getWidth());
        int h = Math.min(from.getHeight(), to.getHeight());
        int[] pixels = new int[w * h];
        from.getPixels(pixels, 0, w, 0, 0, w, h);
        to.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
