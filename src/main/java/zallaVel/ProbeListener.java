/*
 * Receives a probe's success or failure and supplies its context and handler.
 */
package zallaVel;

import android.content.Context;
import android.os.Handler;

public interface ProbeListener {
	public void onFailure(long start);

	public void onSuccess(long start);

	public Context getContext();

	public Handler getHandler();
}
