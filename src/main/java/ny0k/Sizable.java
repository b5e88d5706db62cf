/*
 * Callers decode each value with Double.longBitsToDouble.
 */
package ny0k;

/**
 * A widget that tells its preferred size, as raw double bits.
 */
public interface Sizable
{
	long getPreferredHeight();

	long getPreferredWidth();
}
