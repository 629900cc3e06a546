/*
 * Splits each glyph whose chars equal one of two escaped strings into two glyphs, then runs the
 * inherited swap so listed vowel signs move before the glyph they follow. New glyphs come from
 * glyphFor, which prefers an override keyed by the character's string and otherwise builds one
 * from the glyphInfo entry for the character's code.
 */
package text.shaping;

import vendor.lib.core.text.Glyph;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BengaliVowelShaper extends AbstractGlyphShaper {

    public static final String[] vowelSigns = {"\u09bf", "\u09c7", "\u09c8"};

    public final Map<String, Glyph> glyphOverrides;

    public final Map<Integer, int[]> glyphInfo;

    public BengaliVowelShaper(Map<Integer, int[]> glyphInfo, Map<String, Glyph> glyphOverrides) {
        this.glyphInfo = glyphInfo;
        this.glyphOverrides = glyphOverrides;
    }

    @Override
    public void apply(List<Glyph> glyphs) {
        int codePoint;
        // The size is re-read on every pass because each split adds a glyph; the inserted right
        // part at i+1 matches neither string and is passed over.
        for (int i = 0; i < glyphs.size(); i++) {
            Glyph glyph = glyphs.get(i);
            if (glyph.chars.equals("\u09cb")) {
                codePoint = 2494;
            } else if (glyph.chars.equals("\u09cc")) {
                codePoint = 2519;
            } else {
                continue;
            }
            // Split the two-part vowel sign into its left and right parts
            replaceAndInsert(i, glyphs, '\u09c7', (char) codePoint);
        }
        super.apply(glyphs);
    }

    @Override
    public List<String> getVowelSigns() {
        return Arrays.asList(vowelSigns);
    }

    public final Glyph glyphFor(char character) {
        Glyph o = glyphOverrides.get(String.valueOf(character));
        if (o != null) {
            return o;
        }
        // The character must be present in one of the two maps, otherwise info is null and the
        // array access throws.
        int[] info = glyphInfo.get((int) character);
        return new Glyph(info[0], info[1], String.valueOf(character));
    }

    /**
     * The list must support both set and add, because the glyph at i is replaced and the second
     * part is inserted after it.
     */
    public final void replaceAndInsert(int i, List<Glyph> glyphs, char first, char second) {
        Glyph g1 = glyphFor(first);
        Glyph g2 = glyphFor(second);
        glyphs.set(i, g1);
        glyphs.add(i + 1, g2);
    }
}
