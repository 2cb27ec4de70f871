// Stand-in for the astrology chart engine's AstroUtil (not served by any registry): the same
// place and time helpers as AstroTimeUtil, under the name some callers import.
package astro.engine;

public class AstroUtil extends AstroTimeUtil {
}
