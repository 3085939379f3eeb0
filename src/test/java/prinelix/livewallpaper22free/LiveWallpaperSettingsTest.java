/*
 * Drives the real settings screen next to a running engine. Values set through its
 * ListPreferences, and image picks answered through Robolectric's activity shadow, must change
 * what the engine draws, and the chosen paths must survive a fresh start. The photos are JPEGs
 * tagged with an EXIF rotation, checked on both sides of a point.
 */
package prinelix.livewallpaper22free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.ListPreference;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LiveWallpaperSettingsTest extends WallpaperTestBase {

	private final Activity screen=Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();

	private void choose(String key, String value) {
		((ListPreference)((LiveWallpaperSettings)screen).findPreference(key)).setValue(value);
	}

	/** Chooses "own photo" for key and answers the picker with file. */
	private void pick(String key, File file) {
		choose(key, "2");
		// The started intent carries request code 1 or 2; receiveResult hands the answer back to
		// onActivityResult with that code.
		Intent picker=shadowOf(screen).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void aChangeReachesTheRunningEngine() throws Exception {
		start();
		choose("livewallpaper_cortina", "1");
		host.run(25);
		// One 25 ms frame after the choice, the curtain point must already show option 1.
		assertColor(0x8C8C8C, at(-85, 400));
	}

	/** A 200x100 JPEG, red on the left and blue on the right, stored turned by 90 degrees. */
	private static File turnedPhoto(String name) throws Exception {
		Bitmap picture=Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(picture);
		canvas.drawColor(Color.BLUE);
		canvas.clipRect(0, 0, 100, 100);
		// Blue fills the whole bitmap, then the clip to x below 100 limits the red fill to the
		// left half.
		canvas.drawColor(Color.RED);
		File file=new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out=new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		ExifInterface exif=new ExifInterface(file.getPath());
		// Only the tag asks for the turn; the pixels stay 200x100. Turned clockwise, the left red
		// half becomes the top.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		return file;
	}

	@Test
	public void pickedPhotosAreDrawnTurnedAndKeptForTheNextStart() throws Exception {
		start();
		pick("livewallpaper_background", turnedPhoto("wall.jpg"));
		pick("livewallpaper_background2", turnedPhoto("frame.jpg"));
		pan(0);
		assertTurnedPhoto(-524, 88, 20);
		pan(1);
		assertTurnedPhoto(322, 567, 20);

		// A new process starts with empty paths and reads them back from pathcf1 and pathcf2.
		LiveWallpaperSettings.filePathSeleccionFoto1="";
		LiveWallpaperSettings.filePathSeleccionFoto2="";
		start();
		pan(0);
		assertTurnedPhoto(-524, 88, 20);
		pan(1);
		assertTurnedPhoto(322, 567, 20);
	}

	@Test
	public void aSavedPathIsReadWholeAndShownOnlyInPhotoMode() throws Exception {
		// Writes pathcf1 by hand before any start, as guardaPath would, so with the statics empty
		// this file is the only source of the path.
		try (FileOutputStream out=RuntimeEnvironment.getApplication().openFileOutput("pathcf1", Context.MODE_PRIVATE)) {
			out.write(turnedPhoto("wall.jpeg").getPath().getBytes());
		}
		set("livewallpaper_background", "0");
		start();
		pan(0);
		assertColor(0x5AA0DC, at(-524, 88));   // the sample photo stays
		set("livewallpaper_background", "2");
		// Switching to photo mode takes effect one frame later, with no new start.
		host.run(25);
		assertTurnedPhoto(-524, 88, 20);
	}

	/** Turned upright, the photo's red half is on top and its blue half below. */
	private void assertTurnedPhoto(double u, double v, double du) {
		assertColor(0xFF0000, at(u, v-du));
		assertColor(0x0000FF, at(u, v+du));
	}

	@Test
	public void aBadPickLeavesTheWallpaperDrawing() throws Exception {
		File text=new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		try (FileOutputStream out=new FileOutputStream(text)) {
			out.write("not an image".getBytes());
		}
		start();
		pick("livewallpaper_background", new File("/nonexistent/photo.jpg"));
		pick("livewallpaper_background2", text);
		Bitmap before=host.frame();
		host.run(100);
		// Bitmap does not override equals, and ShadowFrameSurface makes a new Bitmap for each
		// lock, so this checks that frames are still posted.
		assertNotEquals(before, host.frame());
		assertColor(0xC8A078, at(200, 100));
		assertColor(0x3C2350, at(-190, 250));
	}
}
