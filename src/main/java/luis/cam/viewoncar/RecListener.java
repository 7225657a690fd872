/*
 * Forwards every click to the current wificam activity's recoding().
 */
package luis.cam.viewoncar;

import android.view.View;

class RecListener implements View.OnClickListener{
	@Override
	public void onClick(View v) {
		wificam mActivity = wificam.getActivityContext();
		mActivity.recoding();
	}

}
