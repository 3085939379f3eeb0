// Stand-in for the system's wallpaper host, the part of Android that attaches a live wallpaper
// to the screen: under Robolectric it builds the service, takes one engine, allows it to draw,
// gives it a surface of the display's size and shows it, then lets its Handler run.
package prinelix.livewallpaper22free.stubs;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

public class WallpaperHost {

	public final WallpaperService service;
	public final WallpaperService.Engine engine;
	public final SurfaceHolder holder;
	private final ShadowFrameSurface surface;

	public WallpaperHost(Class<? extends WallpaperService> wallpaper) throws ReflectiveOperationException {
		service=Robolectric.buildService(wallpaper).create().get();
		engine=service.onCreateEngine();
		holder=engine.getSurfaceHolder();
		engine.onCreate(holder);
		// The system sets this when it attaches the engine to a window.
		Field drawingAllowed=WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		drawingAllowed.setAccessible(true);
		drawingAllowed.setBoolean(engine, true);
		DisplayMetrics metrics=service.getResources().getDisplayMetrics();
		surface=Shadow.extract(holder.getSurface());
		surface.setSize(metrics.widthPixels, metrics.heightPixels);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels);
		engine.onVisibilityChanged(true);
	}

	/** Lets the engine's own Handler run for the given time, 25 ms at a step. */
	public void run(int milliseconds) {
		for (int t=0; t<milliseconds; t+=25) ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
	}

	/** The last frame the engine posted. */
	public Bitmap frame() {
		return surface.getShownFrame();
	}
}
