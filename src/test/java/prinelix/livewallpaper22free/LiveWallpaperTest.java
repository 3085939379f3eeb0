/*
 * Tests the engine's drawing, frame timing, settings, touch handling and clock through
 * WallpaperHost. Each test checks colours at wall-unit points of the last frame or reads engine
 * fields directly. The clock test changes the default time zone, which restoreZone puts back after
 * each test.
 */
package prinelix.livewallpaper22free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class LiveWallpaperTest extends WallpaperTestBase {

	private final TimeZone zone=TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void drawsTheSceneEvery25msWhileVisible() throws Exception {
		start();
		host.run(100);
		assertColor(0xC8A078, at(200, 100));   // fireplace layer
		assertColor(0x3C2350, at(-190, 250));  // wall 2 through the window
		assertColor(0xD2AA3C, at(-85, 400));   // golden curtains
		assertColor(0x6E4628, at(-235, 600));  // front piece
		assertColor(0xA05A3C, at(-44, 299));   // fireplace decoration
		assertColor(0x5A3214, at(-220, 715));  // chocolates
		assertColor(0xFAFAFA, at(-230, 472));  // white flowers
		assertColor(0x3CB4A0, at(132, 709));   // bottle
		assertColor(0xDC3232, at(124, 320));   // first hanging ornament
		// Fire: at least one pixel with red above 205 and blue below 110 in the box from 120 to
		// 200 by 400 to 500 wall units.
		assertTrue("fire", count(x(120), (int)(400*engine.scaleGlobal), x(200), (int)(500*engine.scaleGlobal),
				p -> Color.red(p)>205 && Color.blue(p)<110)>0);
		pan(0);
		assertColor(0x5AA0DC, at(-524, 88));   // photo 0 through its hole
		assertColor(0x802828, at(-590, 760));  // sofa
		pan(1);
		assertColor(0x8CD28C, at(322, 567));   // photo 1 in its frame
		assertColor(0xB48C28, at(322, 515));   // the frame

		long frames=engine.contadorCiclos;
		host.run(250);
		// 250 ms is ten host steps, so exactly ten frames; while hidden, or visible with the
		// surface destroyed, no frame is counted.
		assertEquals(frames+10, engine.contadorCiclos);
		engine.onVisibilityChanged(false);
		frames=engine.contadorCiclos;
		host.run(250);
		assertEquals(frames, engine.contadorCiclos);
		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(host.holder);
		frames=engine.contadorCiclos;
		host.run(250);
		assertEquals(frames, engine.contadorCiclos);
	}

	@Test
	public void settingChangesRedrawTheirPart() throws Exception {
		// Stored before the engine starts: its first load, with a null key, takes them all.
		set("livewallpaper_background4", "1");
		set("livewallpaper_flores", "2");
		set("livewallpaper_mesita2", "0");
		set("livewallpaper_alfombra", "1");
		start();
		host.run(25);
		assertColor(0x14285A, at(-190, 250));
		assertColor(0x8C3CC8, at(-52, 536));
		assertColor(0xB4463C, at(-30, 755));
		assertColor(0xC8A078, at(132, 680));   // no bottle

		set("livewallpaper_cortina", "0");
		host.run(25);
		assertColor(0xE6E6F0, at(-85, 400));
		set("livewallpaper_cortina", "9");
		host.run(25);
		assertColor(0xE6E6F0, at(-85, 400));
		assertColor(0x14285A, at(-190, 250));

		// In random mode the options stay until the wallpaper is hidden, then all are rolled again.
		set("random", true);
		int[] room=room();
		host.run(100);
		// No new roll while visible, so four frames later the seven sampled points still match.
		assertTrue(Arrays.equals(room, room()));
		// Up to five hide/show rounds, stopping as soon as any sampled point changes; five
		// identical rolls fail the test.
		for (int i=0; i<5 && Arrays.equals(room, room()); i++) {
			engine.onVisibilityChanged(false);
			engine.onVisibilityChanged(true);
			host.run(25);
		}
		// Compared as strings because assertNotEquals on two int arrays checks identity, not
		// content.
		assertNotEquals(Arrays.toString(room), Arrays.toString(room()));
	}

	private int[] room() {
		return new int[]{at(-190, 250), at(-85, 400), at(-230, 472), at(-52, 536), at(132, 680), at(230, 742), at(-30, 755)};
	}

	@Test
	public void dragPansTheRoomAndSwaysTheOrnaments() throws Exception {
		start();
		int width=engine.AnchoDevice;
		touch(MotionEvent.ACTION_DOWN, 200, 300);
		touch(MotionEvent.ACTION_MOVE, 200-width/2f, 300);
		// A leftward drag of half the width must set MiXOffset to 0.6 at once.
		assertEquals(0.6f, engine.MiXOffset, 1e-4);
		// For example, with scaleGlobal 1 and width 320, the next frame must move x(132) left by
		// (int)(0.01*1140)=11 px.
		int before=x(132);
		host.run(25);
		// One frame moves a tenth of the way: 0.51 of the surplus width.
		assertEquals(before-(int)(0.01*(1460*engine.scaleGlobal-width)), x(132), 1);
		for (int i=0; i<3; i++) drag(width, 0);
		// Three full-width left drags pin the offset at 1 and six right drags pin it at 0, so the
		// offset is held within [0, 1].
		assertEquals(1f, engine.MiXOffset, 0);
		for (int i=0; i<6; i++) drag(0, width);
		assertEquals(0f, engine.MiXOffset, 0);
		assertEquals(20f, engine.colgantinaEfecto, 0);

		pan(0.5f);
		float clockX=engine.px_e1, clockY=engine.py_e1;
		touch(MotionEvent.ACTION_DOWN, clockX, clockY);
		for (int i=0; i<10; i++) touch(MotionEvent.ACTION_MOVE, clockX, clockY);
		assertEquals(140f, engine.colgantinaEfecto, 0);
		host.run(250);
		// Ten moves on the clock point raise colgantinaEfecto to 140; 250 ms later it is 130, one
		// less per 25 ms frame.
		assertEquals(130f, engine.colgantinaEfecto, 0);
	}

	private void drag(float from, float to) {
		touch(MotionEvent.ACTION_DOWN, from, 300);
		touch(MotionEvent.ACTION_MOVE, to, 300);
	}

	@Test
	public void clockHandsFollowTheHourAndMinute() throws Exception {
		start();
		// At 3:00 the hour hand points right and the minute hand up, since screen y grows
		// downward; at 21:30 the hour hand points roughly left and the minute hand down.
		checkHands(3, 0, 1, 0, 0, -1);
		checkHands(21, 30, -1, 0, 0, 1);
	}

	/** Sets the local time to hour:minute and looks along each hand's direction. */
	private void checkHands(int hour, int minute, int hourDx, int hourDy, int minuteDx, int minuteDy) throws InterruptedException {
		// Drawn in the same minute as the zone is set.
		if (System.currentTimeMillis()%60000>57000) Thread.sleep(3500);
		long now=System.currentTimeMillis();
		// Zone offset in minutes within [-720, 720): at 10:00 UTC (600) for a target of 3:00
		// (180), floorMod(300, 1440)-720 = -420, which the next line formats as GMT-07:00.
		int offset=Math.floorMod(hour*60+minute-(int)(now/60000%1440)+720, 1440)-720;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset<0 ? "-" : "+", Math.abs(offset)/60, Math.abs(offset)%60)));
		host.run(25);
		float cx=x(139)+0.5f, cy=(float)(254*engine.scaleGlobal);
		assertColor(0x202020, host.frame().getPixel((int)(cx+9*hourDx), (int)(cy+9*hourDy)));
		// Dark 9 px along the hour hand, blue 17 px along the minute hand, and dial colour 9 px
		// opposite the hour hand, so that hand points one way only.
		assertColor(0x283C8C, host.frame().getPixel((int)(cx+17*minuteDx), (int)(cy+17*minuteDy)));
		assertColor(0xF0E6C8, host.frame().getPixel((int)(cx-9*hourDx), (int)(cy-9*hourDy)));
	}
}
