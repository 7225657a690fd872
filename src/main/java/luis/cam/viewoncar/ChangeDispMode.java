/*
 * Forwards every click to the current wificam activity's changeDispMode().
 */
package luis.cam.viewoncar;

import android.view.View;

class ChangeDispMode implements View.OnClickListener{
	@Override
	public void onClick(View v) {
		wificam mActivity = wificam.getActivityContext();
		mActivity.changeDispMode();
	}
}
