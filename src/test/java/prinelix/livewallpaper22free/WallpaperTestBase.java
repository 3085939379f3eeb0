package prinelix.livewallpaper22free;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import java.util.function.IntPredicate;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import prinelix.livewallpaper22free.stubs.WallpaperHost;

/** Starts the wallpaper as the system does and reads its frames by wall units. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class WallpaperTestBase {

	WallpaperHost host;
	LiveWallpaper.TestPatternEngine engine;

	/** The photo paths are statics, which outlive a test in Robolectric's sandbox. */
	@Before
	public void clearPhotoPaths() {
		LiveWallpaperSettings.filePathSeleccionFoto1="";
		LiveWallpaperSettings.filePathSeleccionFoto2="";
	}

	void start() throws ReflectiveOperationException {
		host=new WallpaperHost(LiveWallpaper.class);
		engine=(LiveWallpaper.TestPatternEngine)host.engine;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	static void set(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	static void set(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	/** Pans at once, with no easing. */
	void pan(float offset) {
		engine.MiXOffset=offset;
		engine.MiXOffsetAux=offset;
		host.run(25);
	}

	/** The last frame's pixel at a point of the wall, in wall units from its centre. */
	int at(double u, double v) {
		return host.frame().getPixel(x(u), (int)(v*engine.scaleGlobal));
	}

	int x(double u) {
		return engine.AnchoDevice/2+engine.xxFondoGlobal+(int)(u*engine.scaleGlobal);
	}

	static void assertColor(int rgb, int pixel) {
		assertTrue(String.format("expected %06X, found %08X", rgb, pixel), near(rgb, pixel, 12));
	}

	static boolean near(int rgb, int pixel, int tolerance) {
		return Math.abs(Color.red(pixel)-Color.red(rgb))<=tolerance
				&& Math.abs(Color.green(pixel)-Color.green(rgb))<=tolerance
				&& Math.abs(Color.blue(pixel)-Color.blue(rgb))<=tolerance;
	}

	/** Pixels of the last frame inside [x0, x1) x [y0, y1) that match. */
	int count(int x0, int y0, int x1, int y1, IntPredicate match) {
		Bitmap frame=host.frame();
		int n=0;
		for (int y=Math.max(0, y0); y<Math.min(frame.getHeight(), y1); y++)
			for (int x=Math.max(0, x0); x<Math.min(frame.getWidth(), x1); x++)
				if (match.test(frame.getPixel(x, y))) n++;
		return n;
	}

	void touch(int action, float x, float y) {
		MotionEvent event=MotionEvent.obtain(0, 0, action, x, y, 0);
		host.engine.onTouchEvent(event);
		event.recycle();
	}
}
