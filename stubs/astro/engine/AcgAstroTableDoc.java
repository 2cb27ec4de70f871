// Stand-in for the astrology chart engine's label document (not served by any registry): the
// name some callers give to DocLabel; DocLabel is the one implementation.
package astro.engine;

public abstract class AcgAstroTableDoc {

    public abstract String getString(String key);
}
