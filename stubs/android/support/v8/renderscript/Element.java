// Stand-in for the support RenderScript element type: four 8-bit channels is the only one used.
package android.support.v8.renderscript;

public class Element {
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
