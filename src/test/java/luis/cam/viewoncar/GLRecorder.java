package luis.cam.viewoncar;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** A GL10 that records each call as its name followed by its arguments. */
class GLRecorder implements InvocationHandler {
	final List<Object[]> calls = new ArrayList<>();
	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		List<Object> call = new ArrayList<>();
		call.add(method.getName());
		if (args != null)
			call.addAll(Arrays.asList(args));
		calls.add(call.toArray());
		return null;
	}

	Object[] last(String name) {
		Object[] found = null;
		for (Object[] call : calls)
			if (call[0].equals(name))
				found = call;
		return found;
	}

	/** Draws one frame and answers its viewport: left, bottom, width, height. */
	int[] draw(Vout vout) {
		calls.clear();
		vout.onDrawFrame(gl);
		Object[] v = last("glViewport");
		return new int[] {(Integer) v[1], (Integer) v[2], (Integer) v[3], (Integer) v[4]};
	}

	/** The texture coordinates of the last quad drawn. */
	float[] texcoords() {
		FloatBuffer buffer = ((FloatBuffer) last("glTexCoordPointer")[4]).duplicate();
		float[] coords = new float[8];
		buffer.position(0);
		buffer.get(coords);
		return coords;
	}
}
