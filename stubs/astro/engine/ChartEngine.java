// Stand-in for the astrology chart engine (not served by any registry): the same calculator as
// AcgChartCalculator under the name some callers import.
package astro.engine;

public class ChartEngine extends AcgChartCalculator {
}
