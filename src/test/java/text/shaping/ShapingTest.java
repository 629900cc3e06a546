/*
 * Runs BengaliVowelShaper over hand-built glyph lists and renders each glyph as its characters
 * followed by its code, so reordering and substitution both show in one string. A third test
 * checks LengthDescComparator's order.
 */
package text.shaping;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import vendor.lib.core.text.Glyph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShapingTest {

    private static String shape(String... chars) {
        // Maps each code point to a {glyph code, width} pair for the split vowel parts; U+09BE
        // also gets an override glyph with code 80.
        Map<Integer, int[]> glyphInfo = new HashMap<>();
        glyphInfo.put(0x09c7, new int[]{7, 500});
        glyphInfo.put(0x09be, new int[]{8, 400});
        glyphInfo.put(0x09d7, new int[]{9, 400});
        Map<String, Glyph> overrides = new HashMap<>();
        overrides.put("\u09be", new Glyph(80, 410, "\u09be"));
        List<Glyph> glyphs = new ArrayList<>();
        for (String c : chars) {
            // Every input glyph carries code 1, so any other code in the output was assigned by
            // the shaper.
            glyphs.add(new Glyph(1, 600, c));
        }
        new BengaliVowelShaper(glyphInfo, overrides).apply(glyphs);
        StringBuilder out = new StringBuilder();
        for (Glyph g : glyphs) {
            out.append(g.chars).append(g.code).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void twoPartVowelSignsAreSplitAndThePreBasePartMovesBeforeTheConsonant() {
        // U+09CB: left part from glyphInfo, right part from the override.
        assertEquals("\u09c77 \u09951 \u09be80", shape("\u0995", "\u09cb"));
        assertEquals("\u09c77 \u09951 \u09d79", shape("\u0995", "\u09cc"));
    }

    @Test
    public void preBaseVowelSignMovesBeforeTheGlyphItFollows() {
        // Only the pre-base sign U+09BF moves, ahead of U+0995, and nothing is recoded.
        assertEquals("\u09bf1 \u09951 \u09281", shape("\u0995", "\u09bf", "\u0928"));
        assertEquals("\u09951 \u09be1", shape("\u0995", "\u09be"));
    }

    @Test
    public void lengthDescComparatorSortsLongestFirstThenNaturalOrder() {
        List<String> words = new ArrayList<>(Arrays.asList("b", "ccc", "a", "dd"));
        Collections.sort(words, new LengthDescComparator());
        // Equal lengths fall back to natural order, so a comes before b.
        assertEquals(Arrays.asList("ccc", "dd", "a", "b"), words);
    }
}
