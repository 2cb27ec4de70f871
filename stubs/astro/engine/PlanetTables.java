// Stand-in for the astrology chart engine's name tables (not served by any registry): the same
// tables as ChartTables under the name some callers import.
package astro.engine;

public class PlanetTables extends ChartTables {
}
