/*
 * Contract for shaping steps that rewrite a glyph list in place.
 */
package text.shaping;

import vendor.lib.core.text.Glyph;

import java.util.List;

public interface GlyphShaper {

    void apply(List<Glyph> glyphs);
}
