package luis.cam.viewoncar;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the latest RGB565 frame (low byte first) of one camera. The frame goes into a power-of-two
 * texture, and the viewport gives the picture its size and place in the view: dispmode 0 fits the
 * whole frame, 1 stretches it, 2 shows it one to one, 3 scales it by zoomedscale x zoomscale. The
 * drag offsets are the view's window offsets: x negated, y in GL's upward sense.
 */
public class Vout implements GLSurfaceView.Renderer {
	public byte[] image;
	public int frameWidth, frameHeight;
	public boolean mustInit, hasReceivedFrame, hasSnapshot;
	public int dispmode;
	public boolean chgdispmode, IsPan;
	public float zoomscale = 1f, zoomedscale = 1f, bestRatio = 1f;
	public float lastxoff, lastyoff, mxoffset, myoffset;
	public int surfaceWidth, surfaceHeight;
	public Quad mQuad = new Quad();

	private int[] texture = new int[1];
	private int texWidth, texHeight;
	private int left, bottom, width, height;

	public Vout(Context context) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glClearColor(0, 0, 0, 1);
		texture[0] = 0;
		mustInit = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		chgdispmode = true;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (frameWidth <= 0 || frameHeight <= 0)
			return;
		if (mustInit) {
			mustInit = false;
			if (texture[0] != 0)
				gl.glDeleteTextures(1, texture, 0);
			for (texWidth = 1; texWidth < frameWidth; texWidth *= 2);
			for (texHeight = 1; texHeight < frameHeight; texHeight *= 2);
			gl.glGenTextures(1, texture, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, texWidth, texHeight, 0, GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5, null);
			hasReceivedFrame = true;
			chgdispmode = true;
		}
		int size = frameWidth * frameHeight * 2;
		if (hasReceivedFrame && image != null && image.length >= size) {
			hasReceivedFrame = false;
			gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, frameWidth, frameHeight, GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5, ByteBuffer.wrap(image, 0, size));
		}
		if (chgdispmode || IsPan)
			place();
		gl.glViewport(left, bottom, width, height);
		mQuad.draw(gl, (float) frameWidth / texWidth, (float) frameHeight / texHeight);
	}

	private void place() {
		chgdispmode = false;
		IsPan = false;
		bestRatio = Math.min((float) surfaceWidth / frameWidth, (float) surfaceHeight / frameHeight);
		float scale = dispmode == 0 ? bestRatio : dispmode == 3 ? zoomedscale * zoomscale : 1f;
		width = dispmode == 1 ? surfaceWidth : Math.round(frameWidth * scale);
		height = dispmode == 1 ? surfaceHeight : Math.round(frameHeight * scale);
		left = Math.round((surfaceWidth - width) / 2f - lastxoff - mxoffset);
		bottom = Math.round((surfaceHeight - height) / 2f - lastyoff - myoffset);
	}
}
