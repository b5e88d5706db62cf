/*
 * Maps a few widget property names to default sizes; ChartHeight, for example, gives the bits of
 * 400.0, which Double.longBitsToDouble turns back into 400.0.
 */
package ny0k;

public final class Props
{
	/**
	 * Default widget sizes in pixels, handed out as raw double bits. An unknown name gives 0.
	 */
	public static long getValueBits(String name)
	{
		double value = 0;
		if ("ChartHeight".equals(name)) {
			value = 400;
		} else if ("ChartWidth".equals(name)) {
			value = 600;
		}
		return Double.doubleToLongBits(value);
	}
}
