// Stand-in for the vendor text library's Glyph, which is not served here: only what text.shaping uses.
package vendor.lib.core.text;

public class Glyph {

    public final int code;

    public final int width;

    /** The characters this glyph stands for. */
    public final String chars;

    public Glyph(int code, int width, String chars) {
        this.code = code;
        this.width = width;
        this.chars = chars;
    }
}
