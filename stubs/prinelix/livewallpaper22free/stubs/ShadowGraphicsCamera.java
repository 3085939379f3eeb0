// Stand-in for android.graphics.Camera, whose natives do nothing under Robolectric: a 3-D
// rotation seen through a device's perspective (the camera 576 px, 8 inches, in front of the
// screen), with a save/restore stack.
package prinelix.livewallpaper22free.stubs;

import android.graphics.Camera;
import android.graphics.Matrix;

import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Camera.class)
public class ShadowGraphicsCamera {

	private static final float DISTANCE=576f;

	// Row-major 3x3 rotation in 3-D space, where y points up and z into the screen.
	private float[] rotation={1,0,0, 0,1,0, 0,0,1};
	private final ArrayDeque<float[]> saved=new ArrayDeque<>();

	@Implementation
	protected void save() {
		saved.push(rotation.clone());
	}

	@Implementation
	protected void restore() {
		rotation=saved.pop();
	}

	@Implementation
	protected void rotateX(float degrees) {
		float c=cos(degrees), s=sin(degrees);
		concat(new float[]{1,0,0, 0,c,-s, 0,s,c});
	}

	@Implementation
	protected void rotateY(float degrees) {
		float c=cos(degrees), s=sin(degrees);
		concat(new float[]{c,0,s, 0,1,0, -s,0,c});
	}

	/** Positive degrees turn counter-clockwise on the screen. */
	@Implementation
	protected void rotateZ(float degrees) {
		float c=cos(degrees), s=sin(degrees);
		concat(new float[]{c,-s,0, s,c,0, 0,0,1});
	}

	/** Screen point (x, y) is (x, -y, 0) in space; it is rotated, then projected back. */
	@Implementation
	protected void getMatrix(Matrix matrix) {
		float[] r=rotation;
		matrix.setValues(new float[]{
				r[0], -r[1], 0,
				-r[3], r[4], 0,
				r[6]/DISTANCE, -r[7]/DISTANCE, 1});
	}

	private void concat(float[] b) {
		float[] a=rotation, p=new float[9];
		for (int i=0; i<3; i++)
			for (int j=0; j<3; j++)
				p[i*3+j]=a[i*3]*b[j]+a[i*3+1]*b[3+j]+a[i*3+2]*b[6+j];
		rotation=p;
	}

	private static float cos(float degrees) {
		return (float)Math.cos(Math.toRadians(degrees));
	}

	private static float sin(float degrees) {
		return (float)Math.sin(Math.toRadians(degrees));
	}
}
