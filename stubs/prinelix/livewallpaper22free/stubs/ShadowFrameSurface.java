// Stand-in for the display's buffer queue: a Robolectric shadow of android.view.Surface, whose
// own surface has no buffer under Robolectric. Locking gives a canvas over a Bitmap of the
// surface's size, and posting keeps that Bitmap as the frame shown.
package prinelix.livewallpaper22free.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Surface.class)
public class ShadowFrameSurface {

	private int width;
	private int height;
	private Bitmap locked;
	private Bitmap shown;

	/** The system gives the surface its size before the engine hears onSurfaceChanged. */
	public void setSize(int width, int height) {
		this.width=width;
		this.height=height;
	}

	/** The last posted frame, or null before the first. */
	public Bitmap getShownFrame() {
		return shown;
	}

	@Implementation
	protected Canvas lockCanvas(Rect inOutDirty) {
		if (width<=0 || height<=0) return null;
		locked=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		return new Canvas(locked);
	}

	@Implementation
	protected Canvas lockHardwareCanvas() {
		return lockCanvas(null);
	}

	@Implementation
	protected void unlockCanvasAndPost(Canvas canvas) {
		shown=locked;
		locked=null;
	}
}
