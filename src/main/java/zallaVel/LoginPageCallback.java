/*
 * Contract a login panel offers its dialog: results, busy state, height and refresh.
 */
package zallaVel;

public interface LoginPageCallback 
{
	public void onLoginResult (boolean success, String title);
	public void setBusy(boolean busy);
	public int getPanelHeight();
	public void refresh();
}
