/*
 * Tracks a vertical scroll offset and eases it through a fling. fling starts a run, advance adds
 * frame time capped at duration, and computeStep turns elapsed time into an extra displacement
 * that callers add to offset. When time runs out, the last step is folded into offset. Velocity in
 * pixels is scaled by 10/viewHeight, matching offsets counted in tenths of the view height.
 */
package com.sydalia.ui.openGl;

public class FlingScroller
{
	public int viewWidth,viewHeight;
	public float offset;
	public boolean flinging;
	public float velocity;
	public float elapsed;
	public float lastStep;
	public float duration;
	
	float targetOffset;
	boolean targetChanged;
	public float dragBase; 
	
	public FlingScroller()
	{
		offset = 0.f;
		flinging = false;
		elapsed = 0.f;
		
		duration = 2.f;
		
		 targetOffset = 0.f;
		 targetChanged = false;
		dragBase = 0.f;
		
		
	}
	
	void reset()
    {
    	flinging = false;
    	elapsed = 0;
    	offset = 0;
    	dragBase = 0;
    	lastStep = 0;
    }
	
	 void setViewSize(int width,int height)
	{
		viewWidth = width;
		viewHeight = height;
	}
	 
	 void stop()
	 {
		 flinging = false;
		 elapsed = 0.f;
		 velocity = 0.f;
		 
		 lastStep =0.0f;
	 }
	 
	 void fling(float v)
	 {
		 flinging = true;
		 elapsed = 0.f;
		 velocity = v;
		 offset += lastStep;
	 }
	 
	 boolean advance(float dt)
	 {		
		 if(flinging)
		 {
			 elapsed+= dt;
			 if(elapsed > duration)
				 elapsed = duration;
			 
			 return true;
		 }
		 else
			 return false;
	 }
	 
	 float computeStep()
	 {
		 float step = 0.f;
		 if(flinging)
		 {
			 float unit = velocity* 10.f / viewHeight;
			 if(velocity > 0) {
				 // After the halving below, the step is unit·e(2d − e)/4 and peaks at unit·d²/4
				 // when e reaches d. With velocity 1000, viewHeight 1000 and d = 2, unit is 10 and
				 // the final step is 10.
				 step = -1.f * (unit/2.f) * ((elapsed-duration) * (elapsed-duration) - duration*duration);
			 }
			 else {
				 step = -1.f * (unit/2.f) * ((elapsed - duration) * (elapsed - duration) - duration*duration);
			 }
			 step /= 2.f;
		 }
		 
		 // Only an exact match ends the fling, which advance guarantees by clamping elapsed to
		 // duration. The final step then moves into offset and 0 is returned, so it is not counted
		 // twice.
		 if(duration == elapsed)
		 {
			 flinging = false;
			 offset += step;
			 step = 0.f;
		 } 
		 
		 lastStep = step; 
		 return step;
	 }
}
