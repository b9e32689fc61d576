/*
 * Fills the screen with a logo and a "connecting" status line whose trailing dots advance each
 * time tick() is called. The constructor builds the four dot frames before buildLayout, because
 * buildLayout reads frame 0 for the first text.
 */
package zallaVel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.Tickable;

public class SimpleLoginView extends LinearLayout implements Tickable{
public String connectingText=null;
String[] dotFrames=null;
int dotIndex=0;
ImageView logoView=null;
TextView statusText;
	public SimpleLoginView(Context context) {
		super(context);
		
		
		connectingText=context.getResources().getString(R.string.connecting_device);
		
		// Frames with zero to three trailing dots; tick cycles through indices 0 to 3.
		dotFrames=new String[]{ connectingText,connectingText+".",connectingText+"..",connectingText+"..."
				};
		
		buildLayout(context);
	}
	@Override
	public void tick() {
		statusText.setText(dotFrames[dotIndex]);
		dotIndex++;
		if(dotIndex>3){
			dotIndex=0;
		}
	}
	private void buildLayout(Context context){
		this.setOrientation(VERTICAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		this.setGravity(Gravity.CENTER);
		
		LinearLayout logoBox=new LinearLayout(context);
		logoBox.setOrientation(VERTICAL);
		
		logoBox.setGravity(Gravity.CENTER);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		int picWidth,picHeight,paddingBtm;
		
		// In portrait the logo box is 3/4 of the screen height with a 48:80 width-to-height ratio:
		// a 1920 px tall screen gives 1440 high, 864 wide and 180 px of bottom padding. In
		// landscape the width is a third of the screen width, the height follows the same ratio,
		// and there is no padding.
		if(dm.widthPixels<dm.heightPixels){//portrait orientation
			picHeight=dm.heightPixels*3/4;
			picWidth=picHeight *48 /80;
			paddingBtm=picHeight/8;
			
		}else{
			picWidth=dm.widthPixels *1 / 3;
			picHeight= picWidth *80/48;
			paddingBtm=0;
		}
		
		logoBox.setLayoutParams(new LayoutParams(picWidth,picHeight));
		this.setPadding(0, 0, 0, paddingBtm);
		ImageView logo=new ImageView(context);
		logo.setImageResource(R.drawable.splish_icon);
		logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		logoBox.addView(logo,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		this.setBackgroundColor(0xff014da1);
		
		this.addView(logoBox);
		statusText=new TextView(context);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.CENTER|Gravity.BOTTOM;
		statusText.setText(dotFrames[0]);
		statusText.setLayoutParams(lp);
		statusText.setTextSize(15);
		statusText.getPaint().setFakeBoldText(true);
		statusText.setTextColor(-1);
		this.addView(statusText);
	}
}
