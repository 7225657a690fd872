/*
 * Click listener whose onClick is empty, so clicks it receives do nothing.
 */
package luis.cam.viewoncar;

import android.view.View;

class updateListener implements View.OnClickListener{

	@Override
	public void onClick(View v) {
	}

}
