/*
 * Shows a login panel inside a dialog 320dp wide and closes the dialog depending on each reported
 * login result. The constructor builds the panel and sizes the window to the panel's own height.
 * Later calls pass busy state and results on to the panel.
 */
package zallaVel;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.LeftPage;
import com.sydalia.ui.UiCallback;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;

/**
 * 会话密码框
 */
public class LoginDialog extends Dialog
{
	public LoginPageCallback contentView;

	public LoginDialog(UiCallback callback)
	{
		super(callback.getContext(), R.style.bubble_dialog);

		int width = UiUtils.dpToPx(callback.getContext(), 320);
		int heightsize = width/20;

		if (BaseTheme.brand == BaseTheme.Brand.COMMON1_HAIER_SMART)
		{
			contentView = new LoginPageLayout(callback);
		}
		else
		{
			contentView = new LoginPageLayout(callback);
		}

		LinearLayout vendor = (LinearLayout)contentView;
		vendor.setOrientation(LinearLayout.VERTICAL);

		setContentView(vendor);

		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = width;
		lp.height = contentView.getPanelHeight();
		w.setAttributes(lp);		
	}

	/**
	 * A null title always dismisses. The judgeOnOffKey title dismisses on failure, and any other
	 * title dismisses on success. The panel is told the result either way, even after dismiss.
	 */
	public void onLoginResult (boolean success, String title)
	{
		if(title == null)
		{
			dismiss();
		}
		else
		{
			if(title.equals(LeftPage.judgeOnOffKey))
			{
				if (!success) 
				{
					dismiss();
				}
			}
			else if (success)
			{
				dismiss();
			}
		}
		contentView.onLoginResult(success, title);
	}

	public void setBusy(boolean busy)
	{
		contentView.setBusy(busy);
	}
	
}
