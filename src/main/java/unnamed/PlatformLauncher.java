/*
 * Reports platformRequest's outcome as a code: 1 if it returned true, 0 if false, 3 if it threw.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class PlatformLauncher
{
	public static int launchUrl(MIDlet midlet, String url)
	{
		try
		{
			if(!midlet.platformRequest(url))
				return 0;
		}
		catch(Exception exception)
		{
			return 3;
		}
		return 1;
	}
}
