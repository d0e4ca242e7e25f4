// Stand-in for the support RenderScript blur: it copies the input pixels to the output unblurred.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        Allocation.copy(input.bitmap, output.bitmap);
    }
}
