/*
 * Checks the fairy and snow effects through rendered frames: each test stores preferences, starts
 * the engine, lets the host run in 25 ms steps and counts matching pixels in regions of the last
 * frame.
 */
package prinelix.livewallpaper22free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;

import java.util.function.IntPredicate;

import org.junit.Test;

public class FairiesAndSnowTest extends WallpaperTestBase {

	/**
	 * The tests expect fairy shape 3 to match PINK but not CYAN, and snow shape 3 to match CYAN.
	 */
	private static final IntPredicate PINK=p -> Color.red(p)>200 && Color.green(p)<190 && Color.blue(p)>180;
	private static final IntPredicate CYAN=p -> Color.red(p)<180 && Color.green(p)>200 && Color.blue(p)>200;
	private static final IntPredicate WHITE=p -> Color.red(p)>200 && Color.green(p)>200 && Color.blue(p)>200;

	@Test
	public void fairiesShowWhereTouchedInTheChosenShapeAndMoveWithThePan() throws Exception {
		set("livewallpaper_fairies1", true);
		set("livewallpaper_fairies2", true);
		set("livewallpaper_shape", "3");
		start();
		host.run(300);
		assertTrue(count(0, 0, 320, 470, PINK)>0);
		assertEquals(0, count(0, 0, 320, 470, CYAN));
		// 4000 ms is 160 frames and Fairies.vida stays below 150, so every fairy from the start
		// has died; the test expects no new ones without a touch.
		host.run(4000);
		assertEquals(0, count(0, 0, 320, 470, PINK));

		touch(MotionEvent.ACTION_DOWN, 100, 400);
		host.run(300);
		int near=count(50, 350, 150, 450, PINK);
		assertTrue(near>0);
		assertEquals(near, count(0, 0, 320, 470, PINK));
		double before=centreX(PINK);
		pan(0.6f);
		// Fairies keep room coordinates, so their centre must shift with the room, by a tenth of
		// the surplus width 1460*scaleGlobal-320, within 8 px of drift.
		assertEquals(before-0.1*(1460*engine.scaleGlobal-320), centreX(PINK), 8);
	}

	private double centreX(IntPredicate match) {
		double sum=0;
		int n=0;
		for (int y=0; y<470; y++)
			for (int x=0; x<320; x++)
				if (match.test(host.frame().getPixel(x, y))) { sum+=x; n++; }
		// NaN when nothing matches; callers assert a match first.
		return sum/n;
	}

	/** Snow shows only through the window, whose open part below the curtain starts 105 px down. */
	private int inWindow(IntPredicate match) {
		return count(5, 105, 90, 260, match);
	}

	@Test
	public void snowFallsInTheChosenAmountSpeedSizeAndShape() throws Exception {
		start();
		host.run(700);
		assertEquals(0, inWindow(WHITE));

		set("livewallpaper_snow_cantidad2", "4");
		set("livewallpaper_snow_shape", "1");
		set("livewallpaper_snow_size", "3");
		set("livewallpaper_snow_speed", "1");
		// Slow flakes fall at most 3.2 px a frame: in 28 frames none reaches the window.
		host.run(700);
		assertEquals(0, inWindow(WHITE));
		set("livewallpaper_snow_speed", "3");
		host.run(400);
		int large=inWindow(WHITE);
		assertTrue(large>0);
		assertEquals(0, inWindow(CYAN));

		set("livewallpaper_snow_size", "1");
		host.run(25);
		int small=inWindow(WHITE);
		// Size 1 must cover under 40 % of the size-3 area; for example, large 1000 allows at most
		// 399.
		assertTrue(small>0 && small*2.5<large);

		set("livewallpaper_snow_shape", "3");
		host.run(1500);
		// Snow stores the shape per flake, so cyan shows only as new flakes fall into the window.
		assertTrue(inWindow(CYAN)>0);
	}
}
