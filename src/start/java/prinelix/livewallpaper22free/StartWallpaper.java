package prinelix.livewallpaper22free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import prinelix.livewallpaper22free.stubs.WallpaperHost;

/**
 * The start: runs the wallpaper under Robolectric as the system would for about two seconds and
 * writes its last frame to target/wallpaper.png, then opens the settings screen and writes it to
 * target/settings.png. Not part of the test run (README has its command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWallpaper {

	@Test
	public void start() throws Exception {
		WallpaperHost host=new WallpaperHost(LiveWallpaper.class);
		host.run(2000);
		write(host.frame(), "wallpaper.png");

		View screen=Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get().getWindow().getDecorView();
		Bitmap settings=Bitmap.createBitmap(host.frame().getWidth(), host.frame().getHeight(), Bitmap.Config.ARGB_8888);
		screen.measure(View.MeasureSpec.makeMeasureSpec(settings.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(settings.getHeight(), View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, settings.getWidth(), settings.getHeight());
		screen.draw(new Canvas(settings));
		write(settings, "settings.png");
	}

	private static void write(Bitmap picture, String name) throws IOException {
		File file=new File("target", name);
		try (FileOutputStream out=new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote "+file.getAbsolutePath());
	}
}
