/*
 * Declares one method through which implementers expose an Android Handler.
 */
package zallaVel;

import android.os.Handler;

public interface BaseMetroActivity 
{
	public Handler getHandler();
}
