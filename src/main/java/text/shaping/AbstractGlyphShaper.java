/*
 * Reorders a glyph list in place. Whenever a glyph is followed by one whose chars appear in the
 * subclass's vowel-sign list, the two swap places, so the sign comes first.
 */
package text.shaping;

import vendor.lib.core.text.Glyph;

import java.util.List;

public abstract class AbstractGlyphShaper implements GlyphShaper {

    @Override
    public void apply(List<Glyph> glyphs) {
        for (int i = 0; i < glyphs.size(); i++) {
            Glyph g = glyphs.get(i);
            Glyph next = peekNext(glyphs, i);
            // Move a listed vowel sign in front of the glyph it follows
            if (next != null && getVowelSigns().contains(next.chars)) {
                glyphs.set(i, next);
                // Skipping the moved glyph stops it from being paired again. For example, [A, S,
                // B] with S listed becomes [S, A, B], and the scan resumes at B.
                i++;
                glyphs.set(i, g);
            }
        }
    }

    public final Glyph peekNext(List<Glyph> glyphs, int i) {
        i++;
        if (i < glyphs.size()) {
            return glyphs.get(i);
        }
        // Returns null at the last index, which ends the check for that glyph.
        return null;
    }

    public abstract List<String> getVowelSigns();


}
