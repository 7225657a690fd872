/*
 * Handles clicks on the four GL views. Clicking a view makes it current, and also the audio source
 * when its native side is working; clicking the already current view toggles the controls.
 */
package luis.cam.viewoncar;

import android.view.View;

class surfaceListener implements View.OnClickListener{
	private boolean IsShow = false;
	private long  cur_time = 0;
	private long  last_time = 0;
	private int idxchanged=0;
	@Override
	public void onClick(View v) {
		wificam mActivity = wificam.getActivityContext();
		int oldidx = mActivity.mRenderManager.curIdx;	

		for(int i=0; i<4; i++){
			if(v == mActivity.mGLView[i]){
				mActivity.mRenderManager.curIdx = i;
				if(mActivity.mRenderManager.native_working[i])
					mActivity.mRenderManager.audioIdx = i;				
				break;
			}
		}			
		
		cur_time = System.currentTimeMillis();
		last_time = cur_time;
		// a repeated tap on the same view toggles the controls
		if(oldidx!=mActivity.mRenderManager.curIdx)
		{
			idxchanged=0;			
		}
		else
		{
			idxchanged++;
			// IsShow is passed before it flips, so the first repeat tap hides the controls and the
			// next shows them; ShowCtrl2 stays hidden either way.
			if(IsShow==true)
			{
				mActivity.ShowCtrl(IsShow);
				mActivity.ShowCtrl2(false);
				IsShow = false;
			}
			else
			{
				mActivity.ShowCtrl(IsShow);
				mActivity.ShowCtrl2(false);
				IsShow = true;
			}
		}
			
	}	

}
