package luis.cam.viewoncar;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The textured rectangle that Vout draws over the whole viewport. reverse mirrors the picture left
 * to right.
 */
class Quad {
	public boolean reverse = false;
	private final FloatBuffer vertices = newBuffer();
	private final FloatBuffer texcoords = newBuffer();

	private static FloatBuffer newBuffer() {
		return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	Quad() {
		vertices.put(new float[] {-1, -1, 1, -1, -1, 1, 1, 1}).position(0);
	}

	/** Draws the part of the texture from (0, 0) to (u, v); its first row is the picture's top. */
	public void draw(GL10 gl, float u, float v) {
		float left = reverse ? u : 0, right = reverse ? 0 : u;
		texcoords.put(new float[] {left, v, right, v, left, 0, right, 0}).position(0);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
