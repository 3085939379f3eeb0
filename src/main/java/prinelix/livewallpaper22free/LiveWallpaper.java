/*
 * Runs an Android live wallpaper whose engine repaints a layered picture of bitmap sprites every
 * 20 or 25 ms while visible. All bitmaps live in one indexed Sprites array: the constructor fills
 * default slots, and onSharedPreferenceChanged sets option fields and swaps slots from stored
 * preferences, including two user photos whose paths come from private files and static fields of
 * LiveWallpaperSettings. drawFrame locks the surface, calls pintarWallpaper (which runs
 * pintarFondo1 and then myFairies), and reposts itself on a Handler. Touch drags or launcher
 * offsets set MiXOffset, which pintarFondo1 eases into a horizontal pan. Every draw helper paints
 * into engineCanvas with the shared FiltroSprite paint, so alpha and color filter set by one call
 * carry over to the next.
 */
package prinelix.livewallpaper22free;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * The system calls onCreateEngine for each wallpaper instance it shows, and each call builds a
 * separate TestPatternEngine with its own sprites, timers and option state.
 */
public class LiveWallpaper extends WallpaperService {

	/**
	 * Preference file the engine opens in MODE_PRIVATE and watches for changes while it runs.
	 */
	public static final String SHARED_PREFS_NAME="livewallpapersettings"; 

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new TestPatternEngine();
	}


	/**
	 * Holds all drawing, touch and option state. It also listens to its own preference file, so
	 * option changes take effect while the wallpaper is running.
	 */
	class TestPatternEngine extends Engine implements
	SharedPreferences.OnSharedPreferenceChangeListener {


		/**
		 * Set only by playMusic and stopped by stopMusic; it is valid only while musicplaying is
		 * true.
		 */
		private MediaPlayer mPlayer;

		/**
		 * Handler on the thread that builds the engine; drawFrame posts mDrawPattern to it with a
		 * delay, and that repeated post is the frame loop.
		 */
		private final Handler mHandler = new Handler();
		private final Runnable mDrawPattern = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		/**
		 * Set in onVisibilityChanged and cleared in onSurfaceDestroyed; drawFrame reposts itself
		 * only while it is true, so clearing it ends the loop.
		 */
		private boolean mVisible;


		/**
		 * Slot indices into Sprites for the slots that have names; every other slot is addressed
		 * by its bare number.
		 */
		public static final int Grafico_foto=0;
		public static final int Grafico_fondo=2;
		public static final int Grafico_luz=7;
		public static final int Grafico_llama=5;
		public static final int Grafico_reloj=10;
		public static final int Grafico_decorado=20;


		/**
		 * Anchor codes for drawSprite(n,x,y,posint), telling which point of the bitmap lands on
		 * (x,y); POS_UP_LEFT and any unknown code use the default top-left.
		 */
		public static final int POS_UP_LEFT=0;
		public static final int POS_UP_RIGHT=1;
		public static final int POS_DOWN_LEFT=2;
		public static final int POS_DOWN_RIGHT=3;
		public static final int POS_CENTER=4;
		public static final int POS_UP_CENTER=5;
		public static final int POS_DOWN_CENTER=6;

		/**
		 * Canvas locked for the current frame. The draw helpers paint into it, so they may only be
		 * called from inside pintarWallpaper while drawFrame holds the lock.
		 */
		public Canvas engineCanvas;
		GradientDrawable mGradient;
		private boolean mHorizontal;
		/**
		 * Raw resource ids for playMusic, indexed 0..4 and filled by loadMusic.
		 */
		private int[] Music=new int[5];
		private boolean musicplaying=false;
		/**
		 * Alternates between 0 and 1 on each short tap in the central area while no music is
		 * playing.
		 */
		private int nMusic=1;
		private Boolean haveMusic=true;

		/**
		 * Times in milliseconds of this frame and the previous one, plus a frame counter that
		 * drives the animation phases and the every-100-frames photo retry.
		 */
		long nowTiempo=0;
		long lastTiempo=0;
		public long contadorCiclos=0;
		int horaDelDia=0;
		int minutoDelDia=0;

		/**
		 * AltoDevice is not the raw height, because initFrameParams stores height*100/90. All four
		 * values stay at 100 until the first surface change.
		 */
		public int AnchoDevice=100; //tamanyo de la pantalla en pixeles
		public int AltoDevice=100; 
		public int MaxDevice=100;
		public int MinDevice=100;

		private String miTexto1="Your Name";
		/**
		 * Select where photo slots 0 and 1 come from (0, 1 or 2, where 2 decodes a user file);
		 * both are parsed from preferences.
		 */
		private int tipoBackgroundInt1=0;
		private int tipoBackgroundInt2=1;
		private int numeroStars=1;
		private int speedInt=1;
		private int activarMusica=0;
		private Boolean fairies1=true;
		private Boolean fairies2=true;
		private Boolean sounds=true;
		private Boolean reloj=true;
		private Boolean chocolatinas=true;
		private int snowShape=1;
		/**
		 * Ranges 0..3; each frame makes 6 times this many snow spawn calls, and none at 0.
		 */
		private int snowCantidad=0;
		private int cortina=2; //0 cortinas vanis, 1 puntillas gris, 2, cortinas doradas
		private int alfombra=0;
		private int flores=1;
		private int mesita=2;
		/**
		 * Multipliers mapped from preference values 1..3: speed becomes 0.6, 1.0 or 1.7, and size
		 * becomes 0.7, 1.0 or 1.6.
		 */
		private float snowSpeed=1.0f;
		private float snowSize=1.0f;

		/**
		 * Previous touch point, used to measure drag distance between move events.
		 */
		private float lastX=0;
		private float lastY=0;

		/**
		 * Target density given to every bitmap decode; resource decodes are scaled from the
		 * resource's own density to this value.
		 */
		private int EngineInDensity=240;
		
		private static final int MaxSprites=50;

		/**
		 * 50 slots, of which 0–28 are filled. Slots 0 and 1 hold the two user photos, and the
		 * Grafico_ constants name some of the slots.
		 */
		private Bitmap Sprites[]=new Bitmap[MaxSprites];

		
		/* para el offset */
		
		public volatile boolean usaOldOffset=false;
		/**
		 * MiXOffset is the pan target in 0..1, where 0.5 is centered; MiXOffsetAux trails it and
		 * is the value pintarFondo1 actually draws with. The usaOldOffset flag above picks the
		 * source: launcher offsets when true, touch drags when false.
		 */
		public volatile float MiXOffset=0.5f;
		public volatile float MiXOffsetAux=0.5f;

		/**
		 * MiColor is the text paint. FiltroSprite is the paint used by every bitmap draw, and its
		 * alpha and color filter persist between calls, which is why drawing code restores them
		 * with setAlpha(255) and resetColorFilterMulAdd.
		 */
		private Paint MiColor;
		private Paint FiltroSprite;
		private SharedPreferences mPreferences;
		Typeface fuente;

		/**
		 * Order matters. Slots 0-28 get defaults first so that the full preference pass can
		 * replace slots 0, 1, 3, 22, 23, 25 and 26. The photo paths are read before that pass so
		 * cargaFoto1 and cargaFoto2 can find them.
		 */
		TestPatternEngine() {

			// Create Paint
			MiColor=new Paint();
			MiColor.setAntiAlias(true);
			MiColor.setTextSize(10);
			MiColor.setARGB(255,255,255,255);

			FiltroSprite=new Paint();
			FiltroSprite.setAntiAlias(true);
			FiltroSprite.setARGB(255,255,255,255);

			loadSprite(Grafico_foto,R.drawable.fotoejemplo);  //si es el fondo gardado por el usuario , al cargarlo lo eseja
			loadSprite(1,R.drawable.fotoejemplo);
			loadSprite(Grafico_fondo,R.drawable.fondoalfachimeneavalentin);
			// Slot 3 starts with a small image; the preference pass replaces it with the picture
			// chosen by livewallpaper_background4 (1..4).
			loadSprite(3,R.drawable.bolita); 
			loadSprite(Grafico_llama,R.drawable.llama5);
			loadSprite(6,R.drawable.llama6);
			loadSprite(Grafico_luz,R.drawable.luz);
			loadSprite(8,R.drawable.luz4);
			loadSprite(9,R.drawable.luz3);
			loadSprite(Grafico_reloj,R.drawable.flechacorta);
			loadSprite(11,R.drawable.flechalarga);
			loadSprite(12,R.drawable.bolita); 
			loadSprite(13,R.drawable.relojnuevo); //alto y ancho escalados
			loadSprite(14,R.drawable.colgadina1);
			loadSprite(15,R.drawable.colgadina2);
			loadSprite(16,R.drawable.colgadina3);
			loadSprite(17,R.drawable.colgadina4);
			loadSprite(18,R.drawable.colgadina5);
			loadSprite(Grafico_decorado,R.drawable.cachitochimenea);
			loadSprite(21,R.drawable.cachitosofa);
			loadSprite(22,R.drawable.star);
			loadSprite(23,R.drawable.star);
			loadSprite(24,R.drawable.cachitodelantecortina);
			loadSprite(25,R.drawable.flores); //0 no hay nada, 1 flores blancas, 2 flores moradas
			loadSprite(26,R.drawable.botella); //0 no hay nada, 1 botella chimenea colores, 2 botella gas
			loadSprite(27,R.drawable.marco2);
			loadSprite(28,R.drawable.chocolatinas);

			// The listener registered here is removed again in onDestroy.
			mPreferences=LiveWallpaper.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			mPreferences.registerOnSharedPreferenceChangeListener(this); //para que avise con cada cambio en pantalla de opciones

			leerPathFoto1(); //lee el path de la foto del usuario
			leerPathFoto2(); //lee el path de la foto del usuario

			// just load the default values
			onSharedPreferenceChanged(mPreferences, null); //lee todas la opciones


			// Font loaded from the app's assets and set on MiColor for text.
			fuente = Typeface.createFromAsset(getAssets(),"sflow.ttf"); 
			MiColor.setTypeface(fuente);


			// Fills all MAXIMO_PARTICULAS slots with idle particles (creada false), which
			// pintarFondo1 reuses every frame instead of allocating new ones.
			int i=0;
			for(i=0;i<particulaFuego.length;i++) 
			particulaFuego[i]=new ParticulaFuego();

			
		}
		/**
		 * ordenCambiar is set when the wallpaper is hidden with random on; the next drawFrame
		 * consumes it and reruns the full preference pass, so a new random layout is rolled.
		 * random mirrors the "random" preference.
		 */
		private boolean ordenCambiar=false;
		private boolean random=false;

		/**
		 * Copies the saved path from private file pathcf1 into the static
		 * LiveWallpaperSettings.filePathSeleccionFoto1. Returns false if the file can't be opened
		 * or read, or if the text has no '.'; in that last case the field keeps the raw buffer
		 * untrimmed. Returns true only after trimming.
		 */
		public boolean leerPathFoto1(){ //lee el path de la foto del usuario
			try {
				FileInputStream fis;
				fis = openFileInput("pathcf1");
				InputStreamReader isr=new InputStreamReader(fis);
				char[] inputBuffer=new char[300];
				// A single read of at most 300 chars, so anything past that is not taken.
				isr.read(inputBuffer);
				LiveWallpaperSettings.filePathSeleccionFoto1=new String(inputBuffer);
				isr.close();
				int posicionPunto=LiveWallpaperSettings.filePathSeleccionFoto1.lastIndexOf('.');
				if (posicionPunto==-1)
					return false;

				// Drops the unread '\0' padding of the 300-char buffer, whatever the extension's length.
				LiveWallpaperSettings.filePathSeleccionFoto1=LiveWallpaperSettings.filePathSeleccionFoto1.trim();

			} catch (IOException e) {
				return false;
			} 
			return true;

		}
		/**
		 * Same steps as leerPathFoto1 for the second photo, reading file pathcf2 into
		 * filePathSeleccionFoto2.
		 */
		public boolean leerPathFoto2(){ //lee el path de la foto del usuario
			try {
				FileInputStream fis;
				fis = openFileInput("pathcf2");
				InputStreamReader isr=new InputStreamReader(fis);
				char[] inputBuffer=new char[300];
				isr.read(inputBuffer);
				LiveWallpaperSettings.filePathSeleccionFoto2=new String(inputBuffer);
				isr.close();
				int posicionPunto=LiveWallpaperSettings.filePathSeleccionFoto2.lastIndexOf('.');
				if (posicionPunto==-1)
					return false;

				LiveWallpaperSettings.filePathSeleccionFoto2=LiveWallpaperSettings.filePathSeleccionFoto2.trim();

			} catch (IOException e) {
				return false;
			} 
			return true;

		}
		MediaPlayer mp=null;
		/**
		 * Plays a one-shot sound resource only when sounds is true, each time at a random volume;
		 * mp holds the most recent player and is replaced on the next call.
		 */
		void tocaSonido(int recurso){
			if (sounds==true){
			mp = MediaPlayer.create(LiveWallpaper.this.getBaseContext(), recurso); 
				float volumen;
				// Math.random() lies in [0,1), so the volume falls in [0.05, 0.75).
				volumen=(float) (0.05+Math.random()*0.7);
				mp.setVolume(volumen,volumen); // de 0 a 1   
				mp.start();  
			}
		}

		/**
		 * The constructor and drawFrame call this with key null to apply every option; key2 then
		 * becomes "" and every key-guarded block runs. With a real key, only the matching sprite
		 * block reloads, while the plain fields below are re-read on every call. Strings that
		 * match no listed value leave the current setting unchanged.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) //si cambia una
		{
			
			random=sharedPreferences.getBoolean("random", false);
			// Raw choices for the guarded blocks below; the random branch may overwrite them
			// before they are used.
			String backrandomitemInt=sharedPreferences.getString("livewallpaper_background4", "2");
			String cortinarandomitemInt=sharedPreferences.getString("livewallpaper_cortina", "2");
			String alfombrarandomitemInt=sharedPreferences.getString("livewallpaper_alfombra", "0");
			String floresrandomitemInt=sharedPreferences.getString("livewallpaper_flores", "1");
			String mesitarandomitemInt=sharedPreferences.getString("livewallpaper_mesita2", "2");
			String snowCantidadItemInt=sharedPreferences.getString("livewallpaper_snow_cantidad2", "1");
			String snowSpeedItemInt=sharedPreferences.getString("livewallpaper_snow_speed", "2");

			
			// Random mode ignores the stored choices. (int)(Math.random()*3.95+1) yields 1..4,
			// *2.95 yields 0..2, *1.95 yields 0..1 and *2.95+1 yields 1..3; for example, a random
			// value of 0.8 gives (int)4.16 = 4. Because random is read first, switching it off
			// takes effect on this same call.
			if (random==true){
				backrandomitemInt=(""+(int)(Math.random()*3.95+1)).trim();
				cortinarandomitemInt=(""+(int)(Math.random()*2.95+0)).trim();
				alfombrarandomitemInt=(""+(int)(Math.random()*1.95+0)).trim();
				floresrandomitemInt=(""+(int)(Math.random()*2.95+0)).trim();
				mesitarandomitemInt=(""+(int)(Math.random()*2.95+0)).trim();
				snowCantidadItemInt=(""+(int)(Math.random()*3.95+1)).trim();
				snowSpeedItemInt=(""+(int)(Math.random()*2.95+1)).trim();
			} 
			
			// A null key means "apply everything". Mapping it to "" lets the equals checks run
			// without null tests, and the empty-key test catches that case.
			String key2=key;
			if (key2==null) key2="";

			
			// tipoBackground is reused below as a scratch string for each guarded block.
			String tipoBackground=sharedPreferences.getString("livewallpaper_background", "0");
			if (tipoBackground.compareToIgnoreCase("0")==0){tipoBackgroundInt1=0;}
			else if (tipoBackground.compareToIgnoreCase("1")==0){tipoBackgroundInt1=1;}
			else if (tipoBackground.compareToIgnoreCase("2")==0){tipoBackgroundInt1=2;}

			String tipoBackground2=sharedPreferences.getString("livewallpaper_background2", "1");
			if (tipoBackground2.compareToIgnoreCase("0")==0){tipoBackgroundInt2=0;}
			else if (tipoBackground2.compareToIgnoreCase("1")==0){tipoBackgroundInt2=1;}
			else if (tipoBackground2.compareToIgnoreCase("2")==0){tipoBackgroundInt2=2;}

			

			// Slot 3 is the first sprite pintarFondo1 draws; values 1-4 pick its picture.
			if ((key2.equals("livewallpaper_background4")==true)||(key2.equals(""))){
				tipoBackground=backrandomitemInt;
				if (tipoBackground.compareToIgnoreCase("1")==0){loadSprite(3,R.drawable.fondochimeneavalentin);}
				else if (tipoBackground.compareToIgnoreCase("2")==0){loadSprite(3,R.drawable.fondo4);}
				else if (tipoBackground.compareToIgnoreCase("3")==0){loadSprite(3,R.drawable.fondo2);}
				else if (tipoBackground.compareToIgnoreCase("4")==0){loadSprite(3,R.drawable.fondo3);}
			}
			// mesita sets both the bitmap in slot 26 and which branch pintarFondo1 uses to place
			// it. At 0 the slot gets a placeholder and nothing is drawn.
			if ((key2.equals("livewallpaper_mesita2")==true)||(key2.equals(""))){
				tipoBackground=mesitarandomitemInt;
				if (tipoBackground.compareToIgnoreCase("0")==0){mesita=0; loadSprite(26,R.drawable.star); } //no tiene nada
				else if (tipoBackground.compareToIgnoreCase("1")==0){mesita=1; loadSprite(26,R.drawable.mesitaconflor); } //mesita con flores y velon
				else if (tipoBackground.compareToIgnoreCase("2")==0){mesita=2; loadSprite(26,R.drawable.botella); } //botella gas colores
			}

			// Same pattern for slot 25: flores 0 draws nothing, and 1 and 2 use different
			// positions and scales in pintarFondo1.
			if ((key2.equals("livewallpaper_flores")==true)||(key2.equals(""))){
				tipoBackground=floresrandomitemInt;
				if (tipoBackground.compareToIgnoreCase("0")==0){flores=0;  loadSprite(25,R.drawable.star); } //no hay nada, 1 flores blancas, 2 flores moradas 
				else if (tipoBackground.compareToIgnoreCase("1")==0){flores=1; loadSprite(25,R.drawable.flores); } //flores blancas
				else if (tipoBackground.compareToIgnoreCase("2")==0){flores=2; loadSprite(25,R.drawable.floresvioleta); } //flores moradas
			}

			// Slot 22 is drawn for every value, and cortina also selects its position in
			// pintarFondo1, so each bitmap and its offsets must stay paired.
			if ((key2.equals("livewallpaper_cortina")==true)||(key2.equals(""))){
				tipoBackground=cortinarandomitemInt;
				if (tipoBackground.compareToIgnoreCase("0")==0){cortina=0; loadSprite(22,R.drawable.cortina1); } //vanis
				else if (tipoBackground.compareToIgnoreCase("1")==0){cortina=1; loadSprite(22,R.drawable.cortina2); } //gris
				else if (tipoBackground.compareToIgnoreCase("2")==0){cortina=2; loadSprite(22,R.drawable.cortina3); } //doradas
			}

			// Only values 0 and 1 exist; at 0, slot 23 holds a placeholder and is not drawn.
			if ((key2.equals("livewallpaper_alfombra")==true)||(key2.equals(""))){
				tipoBackground=alfombrarandomitemInt;
				if (tipoBackground.compareToIgnoreCase("0")==0){alfombra=0; loadSprite(23,R.drawable.star); } 
				else if (tipoBackground.compareToIgnoreCase("1")==0){alfombra=1; loadSprite(23,R.drawable.alfombra2); } 
			}

			String tipoShapeFairiesString=sharedPreferences.getString("livewallpaper_shape", "2");
			if (tipoShapeFairiesString.compareToIgnoreCase("1")==0){myFairies.graficoParticula=0;}
			else if (tipoShapeFairiesString.compareToIgnoreCase("2")==0){myFairies.graficoParticula=1;}
			else if (tipoShapeFairiesString.compareToIgnoreCase("3")==0){myFairies.graficoParticula=2;}
			else if (tipoShapeFairiesString.compareToIgnoreCase("4")==0){myFairies.graficoParticula=3;}

			// Value 4 maps to snowShape 3, which makes pintarFondo1 pick a random shape 0..2 every
			// frame.
			String tipoSnowString=sharedPreferences.getString("livewallpaper_snow_shape", "2");
			if (tipoSnowString.compareToIgnoreCase("1")==0){snowShape=0;}
			else if (tipoSnowString.compareToIgnoreCase("2")==0){snowShape=1;}
			else if (tipoSnowString.compareToIgnoreCase("3")==0){snowShape=2;}
			else if (tipoSnowString.compareToIgnoreCase("4")==0){snowShape=3;}

			// Speed and amount read from the possibly randomized strings, while shape and size
			// always come from the stored preferences.
			if (snowSpeedItemInt.compareToIgnoreCase("1")==0){snowSpeed=0.6f;}
			else if (snowSpeedItemInt.compareToIgnoreCase("2")==0){snowSpeed=1.0f;}
			else if (snowSpeedItemInt.compareToIgnoreCase("3")==0){snowSpeed=1.7f;}

			tipoSnowString=sharedPreferences.getString("livewallpaper_snow_size", "2");
			if (tipoSnowString.compareToIgnoreCase("1")==0){snowSize=0.7f;}
			else if (tipoSnowString.compareToIgnoreCase("2")==0){snowSize=1.0f;}
			else if (tipoSnowString.compareToIgnoreCase("3")==0){snowSize=1.6f;}

			// Value 1 maps to 0, which turns snow spawning off.
			if (snowCantidadItemInt.compareToIgnoreCase("1")==0){snowCantidad=0;}
			else if (snowCantidadItemInt.compareToIgnoreCase("2")==0){snowCantidad=1;}
			else if (snowCantidadItemInt.compareToIgnoreCase("3")==0){snowCantidad=2;}
			else if (snowCantidadItemInt.compareToIgnoreCase("4")==0){snowCantidad=3;}

			// These flags and the text are re-read on every change, whatever the key.
			haveMusic=sharedPreferences.getBoolean("livewallpaper_music", true);
			fairies1=sharedPreferences.getBoolean("livewallpaper_fairies1", false);
			fairies2=sharedPreferences.getBoolean("livewallpaper_fairies2", false);
			reloj=sharedPreferences.getBoolean("livewallpaper_reloj", true);
			chocolatinas=sharedPreferences.getBoolean("livewallpaper_chocolatinas", true);

			miTexto1=sharedPreferences.getString("livewallpaper_texto1", "");

			// Any option change stops music that is playing.
			if (musicplaying==true) stopMusic();

			// Slot 0 source: values 0 and 1 load bundled pictures, and 2 decodes the user's file
			// through cargaFoto1.
			if ((key2.equals("livewallpaper_background")==true)||(key2.equals(""))){ if (tipoBackgroundInt1==0) loadSprite(Grafico_foto,R.drawable.fotoejemplo); }
			if ((key2.equals("livewallpaper_background")==true)||(key2.equals(""))){if (tipoBackgroundInt1==1) loadSprite(Grafico_foto,R.drawable.yourphoto);}

			if ((key2.equals("livewallpaper_background")==true)||(key2.equals(""))){if (tipoBackgroundInt1==2) cargaFoto1();}
			// For value 0, slot 1 gets a placeholder and pintarFondo1 skips drawing it.
			if ((key2.equals("livewallpaper_background2")==true)||(key2.equals(""))){if (tipoBackgroundInt2==0) loadSprite(1,R.drawable.star); }
			if ((key2.equals("livewallpaper_background2")==true)||(key2.equals(""))){if (tipoBackgroundInt2==1) loadSprite(1,R.drawable.fotoejemplo2);}
			if ((key2.equals("livewallpaper_background2")==true)||(key2.equals(""))){if (tipoBackgroundInt2==2) cargaFoto2();}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// By default we don't get touch events, so enable them.
			setTouchEventsEnabled(true);
		}


		/**
		 * Stops the frame loop and detaches the preference listener so the destroyed engine gets
		 * no further callbacks.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDrawPattern);
			mPreferences.unregisterOnSharedPreferenceChangeListener(this);
		}

		/**
		 * Becoming visible draws a frame at once, which also restarts the loop; becoming hidden
		 * removes the pending frame. Music stops on every visibility change.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (musicplaying==true) stopMusic(); //parar musica al salir
			if (visible) {
				drawFrame();
				int i=0;
				// When fairies1 is on, 15 particles are seeded across the screen each time the
				// wallpaper becomes visible.
				if (fairies1==true) for(i=0;i<15;i++) myFairies.creaParticulaPantalla();
			} else {
				
				mHandler.removeCallbacks(mDrawPattern);
			}
			
			// Hiding with random on flags ordenCambiar, so a new layout is rolled before the next
			// frame is drawn.
			if ((visible==false)&&(random==true)) ordenCambiar=true;  //cambiar configuracion al salir
		
		}
		
	
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Re-measures the display before drawing, since every placement depends on
			// AnchoDevice, AltoDevice and the helpers' coordinates.
			initFrameParams();
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing mVisible stops drawFrame from reposting, and removeCallbacks drops a frame
			// already queued.
			mVisible = false;
			mHandler.removeCallbacks(mDrawPattern);
		}

		/**
		 * Last raw values passed to onOffsetsChanged.
		 */
		float xOff;
		float yOff;
		float xS;
		float yS;
		float xP;
		float yP;

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			
			// Launcher page scrolling moves the pan only when usaOldOffset is true; otherwise
			// MiXOffset comes from touch drags. Each call draws a frame immediately.
			if (usaOldOffset==true) this.MiXOffset=xOffset;
			xOff=xOffset;
			yOff=yOffset;
			xS=xOffsetStep;
			yS=yOffsetStep;
			xP=xPixelOffset;
			yP=yPixelOffset;
			drawFrame();
			
		}

		// for listen touch events
		@Override
		public void onTouchEvent(MotionEvent event) {
			

			// Press resets the drag tally and spawns particles. Move pans the picture, adds to the
			// tally and can boost colgantinaEfecto. Release with little travel inside the central
			// area acts as a tap for music.
			float miX=event.getX();
			float miY=event.getY();
			// The central tap zone spans 20%..80% of width and height; on a 1080-wide screen, x
			// must fall between 216 and 864.
			float margenPequeno=AnchoDevice*0.2f;
			float margenGrande=AnchoDevice*0.8f;
			float margenPequenoY=AltoDevice*0.2f;
			float margenGrandeY=AltoDevice*0.8f;

			if (event.getAction()==MotionEvent.ACTION_DOWN) {  //si es pulsa
				
				// Presses in the outer quarters step xTest and yTest by one; on a 1080-wide
				// screen, the right quarter starts past 810.
				if (miX>(AnchoDevice*3/4)) xTest++;
				if (miX<(AnchoDevice*1/4)) xTest--;
				if (miY>(AltoDevice*3/4)) yTest++;
				if (miY<(AltoDevice*1/4)) yTest--;
			
				
				
				// activarMusica tallies finger travel in pixels from this press; on release, a
				// total under 15 counts as a tap.
				activarMusica=0;
				lastX=miX;
				lastY=miY;
				if ((mVisible==true)&&(fairies2==true)) for(int i=0;i<2;i++) myFairies.creaParticula((int)miX,(int)miY);
			} else if (event.getAction()==MotionEvent.ACTION_MOVE) { //si muevo dedo
				
				// Dragging within ±100 by ±150 scaled units of (px_e1, py_e1) raises
				// colgantinaEfecto by 15 while it is below 130, so it peaks at 144. It also sets
				// activarMusica to 100 so the release is not taken as a tap.
				if ((miX>px_e1-(int)(scaleGlobal*100))&&(miX<px_e1+(int)(scaleGlobal*100))&&(miY>py_e1-(int)(scaleGlobal*150))&&(miY<py_e1+(int)(scaleGlobal*150))) 
					{
					if (colgantinaEfecto<130) colgantinaEfecto+=15;
					activarMusica=100;
					}
				
				if (usaOldOffset==false){
					
					// Pans against the finger by 20% of the move as a fraction of width: dragging
					// 540 px left on a 1080-wide screen adds 0.1. The result is clamped to 0..1.
					MiXOffset-=((miX-lastX)/AnchoDevice)*0.2f;  //mover foto
					if (MiXOffset<0) MiXOffset=0; 
					if (MiXOffset>1) MiXOffset=1;
				
				}
				
				if ((mVisible==true)&&(fairies2==true)) for(int i=0;i<2;i++) myFairies.creaParticula((int)miX,(int)miY);
				// Adds the x plus y distance moved since the last event.
				activarMusica+=(int)( java.lang.Math.abs(miX-lastX)+  java.lang.Math.abs(miY-lastY));
				
				lastX=miX; 
				lastY=miY;

				
			} else if (event.getAction()==MotionEvent.ACTION_UP) { 

				// A tap stops music that is playing; otherwise it only advances nMusic.
				if ((activarMusica<15)&&(haveMusic==true)&&(miX>margenPequeno)&&(miX<margenGrande)&&(miY>margenPequenoY)&&(miY<margenGrandeY)){
					if (musicplaying==true) stopMusic();
					else  nMusic=(nMusic+1)%2; //presento el siguiente
				}
			}

			super.onTouchEvent(event);
		}

		/**
		 * Draws one frame and schedules the next. A pending ordenCambiar is applied first, so the
		 * re-rolled layout shows in this frame. The canvas is posted in finally only if the lock
		 * succeeded, so an exception from pintarWallpaper still releases it.
		 */
		void drawFrame(){
			final SurfaceHolder holder = getSurfaceHolder();
			if (ordenCambiar){
				ordenCambiar=false;
				onSharedPreferenceChanged(mPreferences, null);
			}

			// API 26 and later use the hardware-accelerated canvas and redraw every 25 ms; older
			// releases use the software canvas every 20 ms.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				engineCanvas = null;
				try {       
					engineCanvas = holder.lockHardwareCanvas();
					if (engineCanvas != null) pintarWallpaper(engineCanvas);
				} finally {
					if (engineCanvas != null) {
						try {
							holder.unlockCanvasAndPost(engineCanvas);	
						} catch (Exception ex){ //por si se sale aleatorio de la app 
							ex.printStackTrace();
						}
					}
				}


				// Removing before posting keeps at most one frame queued, even though callbacks
				// also call drawFrame directly; skipping the repost while hidden ends the loop.
				mHandler.removeCallbacks(mDrawPattern);
				if (mVisible) mHandler.postDelayed(mDrawPattern, 25 /* 1/40 sec = 25 ms */);
			} else {
				engineCanvas = null;
				try {       
					engineCanvas = holder.lockCanvas();
					if (engineCanvas != null) pintarWallpaper(engineCanvas);
				} finally {
					if (engineCanvas != null) {
						try {
							holder.unlockCanvasAndPost(engineCanvas);	
						} catch (Exception ex){ //por si se sale aleatorio de la app 
							ex.printStackTrace();
						}
					}
				}

				mHandler.removeCallbacks(mDrawPattern);
				if (mVisible) mHandler.postDelayed(mDrawPattern, 20 /* 1/50 sec =  20 ms */);
			}

		}

		//===============================================================
		// Draw The wallpaper
		//===============================================================
		Matrix mMatrix=new Matrix();
		/**
		 * Particle helpers created with the engine; initFrameParams passes them the screen size.
		 */
		Fairies myFairies=new Fairies(LiveWallpaper.this.getResources());
		Snow mySnow=new Snow(LiveWallpaper.this.getResources());
		/**
		 * Shared by both 3D draw helpers to build each sprite's matrix into mMatrix.
		 */
		Camera mCamera=new Camera();

		/**
		 * Per-frame entry point. It updates the timers, counter and time-of-day fields, draws the
		 * scene with pintarFondo1, then moves and draws myFairies on top, passing xxFondoGlobal so
		 * they follow the pan.
		 */
		void pintarWallpaper(Canvas canvas) {


			lastTiempo=nowTiempo;
			nowTiempo=System.currentTimeMillis();
			contadorCiclos++;

			// Local hour (0-23) and minute that turn the slot 10 and 11 sprites in pintarFondo1.
			Date d1=new Date();
			horaDelDia=d1.getHours();
			minutoDelDia=d1.getMinutes();

			canvas.save();

			pintarFondo1(canvas); 
			
			myFairies.mueveParticulas(contadorCiclos);
			myFairies.pintaParticulas(canvas,contadorCiclos,xxFondoGlobal);  



			canvas.restore();




		}

		/** Store the last loaded from file path */
		public volatile String ultimoPathCargado1="";
		/**
		 * pintarFondo1 compares these with the current settings paths to detect a newly chosen
		 * photo.
		 */
		public volatile String ultimoPathCargado2="";

		/**
		 * Decodes the user file into slot 0 in two passes: bounds only, then a subsampled decode
		 * sized by pixel count. For example, 2000x1500 = 3,000,000 exceeds 1,440,000 but not
		 * 3,600,000, so every 4th pixel is kept and the result is 500x375. EXIF rotations of 90,
		 * 180 and 270 are applied by copying through a rotated matrix. Exceptions are swallowed,
		 * and ultimoPathCargado1 is set either way, so the path check does not retry every frame.
		 */
		void cargaFoto1(){
			try {

				int scaleFactor=1;


				// Recycles the old bitmap first; until the new decode is assigned, the slot still
				// refers to the recycled bitmap.
				removeSprite(Grafico_foto);
				BitmapFactory.Options bmOptions = new BitmapFactory.Options(); 
				bmOptions.inSampleSize =1;
				bmOptions.inTargetDensity=EngineInDensity;
				bmOptions.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, only outWidth and outHeight are filled and no
				// pixels are allocated.
				BitmapFactory.decodeFile(LiveWallpaperSettings.filePathSeleccionFoto1, bmOptions);

				long tamanyo=bmOptions.outHeight*bmOptions.outWidth;
				if (tamanyo>360000) {scaleFactor=2;  }
				if (tamanyo>1440000) {scaleFactor=4;  }
				if (tamanyo>3600000) {scaleFactor=6;  }
				if (tamanyo>5760000) {scaleFactor=8;  }


				bmOptions.inJustDecodeBounds = false; 
				bmOptions.inSampleSize=scaleFactor;

				Sprites[Grafico_foto]=BitmapFactory.decodeFile(LiveWallpaperSettings.filePathSeleccionFoto1, bmOptions);

				ExifInterface exif = new ExifInterface(
						LiveWallpaperSettings.filePathSeleccionFoto1);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);

				Log.w("ExifInteface .........", "rotation =" + orientation);

				Log.e("orientation", "" + orientation);
				Matrix m=new Matrix();

				if ((orientation == ExifInterface.ORIENTATION_ROTATE_180)){
					m.postRotate(180);

					Log.w("in orientation", "" + orientation);
					Sprites[Grafico_foto]=Bitmap.createBitmap(Sprites[Grafico_foto], 0, 0, Sprites[Grafico_foto].getWidth(), Sprites[Grafico_foto].getHeight(), m, true);

				}
				else if ((orientation == ExifInterface.ORIENTATION_ROTATE_90)){
					m.postRotate(90);

					Log.e("in orientation", "" + orientation);
					Sprites[Grafico_foto]=Bitmap.createBitmap(Sprites[Grafico_foto], 0, 0, Sprites[Grafico_foto].getWidth(), Sprites[Grafico_foto].getHeight(), m, true);
				}
				else if ((orientation == ExifInterface.ORIENTATION_ROTATE_270)){
					m.postRotate(270);
					Log.e("in orientation", "" + orientation);
					Sprites[Grafico_foto]=Bitmap.createBitmap(Sprites[Grafico_foto], 0, 0, Sprites[Grafico_foto].getWidth(), Sprites[Grafico_foto].getHeight(), m, true);
				}

			} catch (Exception e) {
			}

			ultimoPathCargado1=LiveWallpaperSettings.filePathSeleccionFoto1;
		}
		/**
		 * Same two-pass decode and EXIF handling for slot 1, with lower size thresholds. For
		 * example, 1000x800 = 800,000 exceeds 640,000, so the factor is 4 and the result is
		 * 250x200.
		 */
		void cargaFoto2(){
			try {

				int scaleFactor=1;


				removeSprite(1);
				BitmapFactory.Options bmOptions = new BitmapFactory.Options(); 
				bmOptions.inSampleSize =1;
				bmOptions.inTargetDensity=EngineInDensity;
				bmOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(LiveWallpaperSettings.filePathSeleccionFoto2, bmOptions);

				long tamanyo=bmOptions.outHeight*bmOptions.outWidth;  
				if (tamanyo>160000) {scaleFactor=2;  }
				if (tamanyo>640000) {scaleFactor=4;  }
				if (tamanyo>1600000) {scaleFactor=6;  }
				if (tamanyo>2560000) {scaleFactor=8;  }


				bmOptions.inJustDecodeBounds = false; 
				bmOptions.inSampleSize=scaleFactor;

				Sprites[1]=BitmapFactory.decodeFile(LiveWallpaperSettings.filePathSeleccionFoto2, bmOptions);

				ExifInterface exif = new ExifInterface(
						LiveWallpaperSettings.filePathSeleccionFoto2);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);

				Log.w("ExifInteface .........", "rotation =" + orientation);

				Log.e("orientation", "" + orientation);
				Matrix m=new Matrix();


				if ((orientation == ExifInterface.ORIENTATION_ROTATE_180)){
					m.postRotate(180);

					Log.w("in orientation", "" + orientation);
					Sprites[1]=Bitmap.createBitmap(Sprites[1], 0, 0, Sprites[1].getWidth(), Sprites[1].getHeight(), m, true);

				}
				else if ((orientation == ExifInterface.ORIENTATION_ROTATE_90)){
					m.postRotate(90);

					Log.e("in orientation", "" + orientation);
					Sprites[1]=Bitmap.createBitmap(Sprites[1], 0, 0, Sprites[1].getWidth(), Sprites[1].getHeight(), m, true);
				}
				else if ((orientation == ExifInterface.ORIENTATION_ROTATE_270)){
					m.postRotate(270);
					Log.e("in orientation", "" + orientation);
					Sprites[1]=Bitmap.createBitmap(Sprites[1], 0, 0, Sprites[1].getWidth(), Sprites[1].getHeight(), m, true);
				}

			} catch (Exception e) {
			}

			ultimoPathCargado2=LiveWallpaperSettings.filePathSeleccionFoto2;
		}
		
		/**
		 * scaleGlobal is the number of screen pixels per source pixel of the slot 2 image,
		 * recomputed each frame. Scene offsets below are in those source units. xxFondoGlobal is
		 * the current pan in screen pixels.
		 */
		double scaleGlobal=1;
		int xxFondoGlobal=0;


		/**
		 * Paints back to front, so later sprites cover earlier ones: fill color, slot 3, snow,
		 * photo 0, slot 2, photo 1 and slot 27, then slots 22, 23, 24, 20, 21, 28, 25 and 26, the
		 * ParticulaFuego sprites, and finally the reloj group. Each x is the screen center plus
		 * the pan xx plus a scaled source offset.
		 */
		void pintarFondo1(Canvas canvas) {

			canvas.drawColor(0xFFD1B180); 
			int xx=0;

			// Reloads photo 0 when the settings path has changed since the last load. Every 100
			// frames it also retries while the slot is empty and the path is longer than 5 chars.
			if ((ultimoPathCargado1.compareTo(LiveWallpaperSettings.filePathSeleccionFoto1)!=0)&&(tipoBackgroundInt1==2)){ cargaFoto1();  }
			if (((contadorCiclos%100)==0L)&&(LiveWallpaperSettings.filePathSeleccionFoto1.length()>5)&&(tipoBackgroundInt1==2)&&(Sprites[Grafico_foto]==null))
			{
				cargaFoto1();
			} 
			
			if ((ultimoPathCargado2.compareTo(LiveWallpaperSettings.filePathSeleccionFoto2)!=0)&&(tipoBackgroundInt2==2)){ cargaFoto2();  }
			if (((contadorCiclos%100)==0L)&&(LiveWallpaperSettings.filePathSeleccionFoto2.length()>5)&&(tipoBackgroundInt2==2)&&(Sprites[1]==null))
			{
				cargaFoto2();
			} 


			// medidas de la pared; si falla se usan 854x854
			double anchoFondo=854;
			double altoFondo=854;
			try {
				anchoFondo=Sprites[Grafico_fondo].getWidth();
				altoFondo=Sprites[Grafico_fondo].getHeight();
			} catch (Exception e) {
				// With no slot 2 bitmap, the frame starts dark blue and the 854 defaults drive the
				// scaling.
				canvas.drawColor(0xFF000088); 

			}

			// Fits the slot 2 image height to AltoDevice; AltoDevice 1600 with an 854-high image
			// gives about 1.87.
			scaleGlobal=AltoDevice/altoFondo;
			
			// Width by which the scaled image overflows the screen; a 1460-wide image at 1.87 is
			// about 2735 px, so on a 1080 screen the overflow is about 1655.
			double desplazo=(anchoFondo*scaleGlobal)-AnchoDevice;
			// Moves the drawn offset 10% of the remaining way toward the target each frame, so a
			// jump eases in over a few dozen frames.
			MiXOffsetAux=MiXOffsetAux*0.9f+MiXOffset*0.1f;
			// Pans only when the overflow exceeds 10 px. With MiXOffsetAux 0.75 and an overflow of
			// 1655, xx = -(int)(0.25*1655) = -413, which shifts the scene left; 0.5 keeps it
			// centered.
			if (desplazo>10) xx=-(int) ((MiXOffsetAux-0.5f)*desplazo);
			xxFondoGlobal=xx;
			
			draw3DSpriteTr(3, (AnchoDevice/2)+xx, 0, 0f, 0f, 0f, (float)scaleGlobal, (float)scaleGlobal, 0.5f, 0f); //pintamos la pared

			// Snow is clipped to ±730 source units around the scene center.
			int axi=(AnchoDevice/2)+xx+(int)(scaleGlobal*(-730));
			int axd=(AnchoDevice/2)+xx+(int)(scaleGlobal*(730));
			
			canvas.save();
			canvas.clipRect(new RectF(axi,0,axd,AltoDevice)); //recorta donde has pintado la pared en la anterior linea

			if (snowCantidad>0){
				int nuevosCopos=snowShape;
				if (nuevosCopos==3 )  nuevosCopos=(int)(Math.random()*2.95); //random copos de nieve
				// 6, 12 or 18 spawn calls per frame for snowCantidad 1..3.
				for(int i=0;i<6*snowCantidad;i++) mySnow.generaParticulas(contadorCiclos,nuevosCopos);
			}
			mySnow.mueveParticulas(contadorCiclos,snowSpeed);
			
			mySnow.pintaParticulas(canvas,snowSize*(float)scaleGlobal);  
			canvas.restore();

			try{
				// Photo 0 is drawn before slot 2, so slot 2 is painted over it.
				if ((tipoBackgroundInt1==0)||(tipoBackgroundInt1==1)||(tipoBackgroundInt1==2)){

					try {

						
						int ixFoto1=(int)(scaleGlobal*(-524));
						int iy1=AltoDevice-(int)(scaleGlobal*(766));


						int iwidth=Sprites[Grafico_foto].getWidth();
						int iheight=Sprites[Grafico_foto].getHeight();
						// Caps the height used for scaling at 70% of the width. A 1200x900 photo
						// uses 840, giving a scale of scaleGlobal*90/840, so its width spans about
						// 129 source units.
						int posMax=iwidth*70/100;

						if (posMax<iheight) iheight=posMax;

						// Tilted by pitch -3, yaw 10 and roll -14, and anchored at its center. An
						// empty slot 0 throws and simply skips the photo.
						draw3DSpriteTr(Grafico_foto, (AnchoDevice/2)+xx+ixFoto1, iy1, -3, 10, -14, (float)scaleGlobal*90/iheight, ((float)scaleGlobal*90)/iheight, 0.5f, 0.5f);
						
						setAlpha(255);

					} catch (Exception e) {

					}


				}

				draw3DSpriteTr(Grafico_fondo, (AnchoDevice/2)+xx, 0, 0f, 0f, 0f, (float)scaleGlobal, (float)scaleGlobal, 0.5f, 0f);
				
				// Photo 1 is skipped for value 0 and clipped to the source rectangle from
				// (287,527) to (353,608).
				if ((tipoBackgroundInt2==1)||(tipoBackgroundInt2==2)){

					int axi1=(AnchoDevice/2)+xx+(int)(scaleGlobal*(287)); 
					int azi1=(int)(scaleGlobal*(527));
					int axd1=(AnchoDevice/2)+xx+(int)(scaleGlobal*(353));
					int azd1=(int)(scaleGlobal*(608));

					try {

						int ixFoto2=(int)(scaleGlobal*322);
						int iy2=(int)(scaleGlobal*(560));
						int iy3=(int)(scaleGlobal*567);

					

						int iwidth2=Sprites[1].getWidth();
						int iheight2=Sprites[1].getHeight();
						// Caps the width used for scaling at 80% of the height: 1200x1000 uses
						// 800, so its 1000 height spans 85 source units; 600x1000 uses 600.
						int posMax2=iheight2*80/100;

						if (iwidth2<posMax2) posMax2=iwidth2;
						iwidth2=posMax2;


						setAlpha(255);
						canvas.save();
						canvas.clipRect(new RectF(axi1,azi1,axd1,azd1));
						draw3DSpriteTr(1, (AnchoDevice/2)+xx+ixFoto2, iy3, 0f, -10f, -2f, (float)scaleGlobal*68/iwidth2, ((float)scaleGlobal*68)/iwidth2, 0.5f, 0.5f);
						canvas.restore();

						// Slot 27 is drawn after the restore, so it is not clipped by the photo
						// window.
						draw3DSpriteTr(27, (AnchoDevice/2)+xx+ixFoto2, iy2, 0f, 0f, 0f, (float)scaleGlobal, (float)scaleGlobal, 0.5f,0.5f);  //dibujo el marco
						setAlpha(255);

					} catch (Exception e) {

					}

				}



				resetColorFilterMulAdd();
				setAlpha(255);
			} catch (Exception e) {
				// Any other failure in this block fills the canvas dark, over what has been drawn
				// so far.
				canvas.drawColor(0xFF000022); 

			}


			//pinto las cortinas
			FiltroSprite.setAntiAlias(true);
			int ix=0;
			int iy=0;
			// Each cortina value has its own offset for slot 22, matched to the bitmap chosen in
			// onSharedPreferenceChanged.
			if (cortina==0){
				ix=(AnchoDevice/2)+xx+(int)(scaleGlobal*(-215));
				iy=(int)(scaleGlobal*(278));
			} else if (cortina==1){
				ix=(AnchoDevice/2)+xx+(int)(scaleGlobal*(-189));
				iy=(int)(scaleGlobal*(300));
			} else if (cortina==2){
				ix=(AnchoDevice/2)+xx+(int)(scaleGlobal*(-192));
				iy=(int)(scaleGlobal*(297));
			}
			draw3DSpriteTr(22, ix, iy, 0f, 0f, 0f, (float)scaleGlobal, (float)scaleGlobal, 0.5f, 0.5f); 


			if (alfombra==0){

			} else if (alfombra==1){
				ix=(AnchoDevice/2)+xx+(int)(scaleGlobal*(-135));
				iy=(int)(scaleGlobal*(755));
				draw3DSpriteTr(23, ix, iy, 0f, 0f, 0f, (float)scaleGlobal, (float)scaleGlobal, 0.5f, 0.5f); 
			}
			// pongo la cachito de delante de las cortinastra al fondo



			ix=(AnchoDevice/2)+xx+(int)(scaleGlobal*(-266));
			iy=(int)(scaleGlobal*(565));
			draw3DSpriteTr(24, ix, iy, 0f, 0f, 0f, (float)scaleGlobal, (float)scaleGlobal, 0.5f, 0.5f); 

			ix=(AnchoDevice/2)+xx+(int)(scaleGlobal*(-44));
			iy=(int)(scaleGlobal*(299));
			draw3DSpriteTr(Grafico_decorado, ix, iy, 0f, 0f, 0f, (float)scaleGlobal, (float)scaleGlobal, 0.5f, 0.5f); 

			ix=(AnchoDevice/2)+xx+(int)(scaleGlobal*(-590));
			iy=(int)(scaleGlobal*(799));
			draw3DSpriteTr(21, ix, iy, 0f, 0f, 0f, (float)scaleGlobal, (float)scaleGlobal, 0.5f, 0.5f); 

			
			if (chocolatinas){
				ix=(AnchoDevice/2)+xx+(int)(scaleGlobal*(-220));
				iy=(int)(scaleGlobal*(715));
				draw3DSpriteTr(28, ix, iy, 0f, 0f, 0f, (float)scaleGlobal, (float)scaleGlobal, 0.5f, 0.5f);
			}


			// Value 2 uses a different position and 0.8 of the scale.
			if (flores==1){
				ix=(AnchoDevice/2)+xx+(int)(scaleGlobal*(-230));
				iy=(int)(scaleGlobal*(472));
				draw3DSpriteTr(25, ix, iy, 0f, 0f, 0f, (float)scaleGlobal, (float)scaleGlobal, 0.5f, 0.5f); 
			} 
			else if (flores==2){
				ix=(AnchoDevice/2)+xx+(int)(scaleGlobal*(-52));
				iy=(int)(scaleGlobal*(536));
				draw3DSpriteTr(25, ix, iy, 0f, 0f, 0f, (float)scaleGlobal*0.8f, (float)scaleGlobal*0.8f, 0.5f, 0.5f); 
			} 

			// Value 1 is drawn at 0.6 of the scale; value 0 draws nothing.
			if (mesita==1){
				ix=(AnchoDevice/2)+xx+(int)(scaleGlobal*(270));
				iy=(int)(scaleGlobal*(742));
				draw3DSpriteTr(26, ix, iy, 0f, 0f, 0f, (float)scaleGlobal*0.6f, (float)scaleGlobal*0.6f, 0.5f, 0.5f);
			} 
			else if (mesita==2){
				ix=(AnchoDevice/2)+xx+(int)(scaleGlobal*(132));
				iy=(int)(scaleGlobal*(709));
				draw3DSpriteTr(26, ix, iy, 0f, 0f, 0f, (float)scaleGlobal, (float)scaleGlobal, 0.5f, 0.5f); 
			} 


			//*** pintar las particulas de fuego



			setAlpha(200);
			// Each frame starts up to 8 idle particles near (160, 490) source units. Each one
			// rises (vy from -6 to -4), drifts toward x 0 (x *= 0.97), shrinks 15% per frame and
			// spins. It goes idle once tiempo passes 9, which is 6 to 10 draws after a start of
			// 0..4.
			int hacerNuevos=8;
			for(int i=0;i<this.particulaFuego.length;i++){
				ParticulaFuego elementoLuz=this.particulaFuego[i]; 
				if (hacerNuevos>0){
					if (elementoLuz.creada==false) {
						hacerNuevos--;
						elementoLuz.creada=true;
						elementoLuz.x=(float) (-30+Math.random()*60.0);
						elementoLuz.y=(float) (-3.0+Math.random()*5);
						elementoLuz.vx=(float) (-2.0+Math.random()*4);
						elementoLuz.vy=(float) (-6.0+Math.random()*2);
						elementoLuz.tiempo=(int)(Math.random()*5);
						elementoLuz.rota=0; //360
						elementoLuz.vrota=(float)(-8+Math.random()*16);
						elementoLuz.size=(float) (0.15+Math.random()*0.22);
					}
				}

				if (elementoLuz.creada==true) {
					elementoLuz.rota+=elementoLuz.vrota;
					elementoLuz.x+=elementoLuz.vx;
					elementoLuz.x*=0.97f;
					elementoLuz.y+=elementoLuz.vy;
					elementoLuz.size*=0.85f;

					elementoLuz.tiempo++;
					if (elementoLuz.tiempo>9) elementoLuz.creada=false;
					// Fades with age: tiempo 1 gives alpha 114 and tiempo 10 gives 60. This
					// replaces the 200 set before the loop.
					setAlpha(120-elementoLuz.tiempo*6);
					// Slot 6 is anchored at 50% of its width and 80% of its height.
					draw3DSpriteTr(6,  (AnchoDevice/2)+xx+(int)((elementoLuz.x+160f)*scaleGlobal),(int)((elementoLuz.y+490f)*scaleGlobal), 0, 0, elementoLuz.rota, elementoLuz.size*(float)scaleGlobal, elementoLuz.size*(float)scaleGlobal, 0.5f ,0.8f);

				}


			}
			
			// Restores the shared paint so later sprites are not faded.
			resetColorFilterMulAdd();
			setAlpha(255);


			//******* fin pintar particulas fuego
			
			//DIBUJO LAS COLGANTINAS

			if ((reloj==true ))  {
			
				
				// Decays by 1 per frame down to 20, which undoes the boost from touch drags.
				if (colgantinaEfecto>20) colgantinaEfecto--;
				// Slot 18 sways ±14 degrees with a period of about 31 frames (2π/0.2).
				float rotacion=(float)Math.sin((contadorCiclos+10)*0.2)*14.0f;
				
				draw3DSpriteTr(18, (AnchoDevice/2)+xx+(int)(139*scaleGlobal), (int)(294*scaleGlobal), 0, 0, rotacion, (float)scaleGlobal, (float)scaleGlobal, 0.5f,0);

				// Swing amplitude grows with colgantinaEfecto: at 20, slot 14 swings ±1.5 degrees,
				// and at 144 about ±10.8.
				float sinus=(colgantinaEfecto*1.5f)*0.05f*(float)Math.sin((contadorCiclos+20)*0.12) ;
				
				draw3DSpriteTr(14, (AnchoDevice/2)+xx+(int)(scaleGlobal*124), (int)(scaleGlobal*284), 0, 0, sinus, (float)scaleGlobal, (float)scaleGlobal, 0.5f,0);

				sinus=(colgantinaEfecto*2f)*0.05f*(float)Math.sin((contadorCiclos+30)*0.12) ;
				draw3DSpriteTr(15, (AnchoDevice/2)+xx+(int)(scaleGlobal*134), (int)(scaleGlobal*284), 0, 0, sinus, (float)scaleGlobal, (float)scaleGlobal, 0.5f,0);

				sinus=(colgantinaEfecto*2.2f)*0.05f*(float)Math.sin((contadorCiclos+40)*0.14) ;
				draw3DSpriteTr(16, (AnchoDevice/2)+xx+(int)(scaleGlobal*144), (int)(scaleGlobal*284), 0, 0, sinus, (float)scaleGlobal, (float)scaleGlobal, 0.5f,0);

				sinus=(colgantinaEfecto*2f)*0.05f*(float)Math.sin((contadorCiclos+50)*0.12) ;
				draw3DSpriteTr(17, (AnchoDevice/2)+xx+(int)(scaleGlobal*154), (int)(scaleGlobal*284), 0, 0, sinus, (float)scaleGlobal, (float)scaleGlobal, 0.5f,0);

				
				
				draw3DSpriteTr(13, (AnchoDevice/2)+xx+(int)(139*scaleGlobal), (int)(254*scaleGlobal), 0, 0, 0, (float)scaleGlobal, (float)scaleGlobal, 0.483f, 0.6f);


				// Negative roll turns by hour*30 and minute*6 degrees. At 15:40 that gives -450
				// (the same as -90) and -240. The hour sprite does not move within an hour.
				draw3DSpriteTr(Grafico_reloj, (AnchoDevice/2)+xx+(int)(139*scaleGlobal), (int)(254*scaleGlobal), 0, 0, -horaDelDia*30, 0.7f*(float)scaleGlobal, 0.7f*(float)scaleGlobal, 0.3f, 0.6f);
				draw3DSpriteTr(11, (AnchoDevice/2)+xx+(int)(139*scaleGlobal), (int)(254*scaleGlobal), 0, 0, -minutoDelDia*6, 0.7f*(float)scaleGlobal, 0.7f*(float)scaleGlobal, 0.28f, 0.72f);
				draw3DSpriteTr(12, (AnchoDevice/2)+xx+(int)(139*scaleGlobal), (int)(254*scaleGlobal), 0, 0, 0, 0.7f*(float)scaleGlobal, 0.7f*(float)scaleGlobal, 0.35f, 0.42f);

				// Sets the hotspot that onTouchEvent tests; it is updated only while reloj is on.
				px_e1=(AnchoDevice/2)+xx+(int)(139*scaleGlobal);
				py_e1=(int)(scaleGlobal*334);
				

			}
			
			//pintamos los textos
			MiColor.setTextSize(20);
			MiColor.setARGB(255, 255, 255, 255); 
			MiColor.setTextAlign(Paint.Align.LEFT); 

		}

		/**
		 * Triangle wave with period 60: it rises by 6 per step from 80 at 0 to 254 at 29; 30 gives
		 * 260, clamped to 255, and then it falls back. Input 45 gives 80+6*15 = 170. A negative
		 * input gives a negative remainder and is clamped to 80.
		 */
		private int alphaCiclico1(int in){
			int result;
			int periodo=in%60;
			if (periodo<30) result=80+6*periodo; else
				result=80+6*(60-periodo);

			if (result<80) result=80;
			if (result>255) result=255;

			return result;
		}

		/**
		 * Same shape between 120 and 255 with a step of 5; inputs 28..32 (mod 60) clamp at 255,
		 * and input 10 gives 170.
		 */
		private int alphaCiclico2(int in){
			int result;
			int periodo=in%60;
			if (periodo<30) result=120+5*periodo; else
				result=120+5*(60-periodo);

			if (result<120) result=120;
			if (result>255) result=255;

			return result;
		}

		/**
		 * Reads the default display size and stores the height scaled by 100/90 in integer math,
		 * so 1440 becomes 1600. It then derives the min and max sides and passes all four values
		 * to the particle helpers.
		 */
		void initFrameParams() {

			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getMetrics(metrics);
			AnchoDevice = metrics.widthPixels;
			AltoDevice =  metrics.heightPixels;
			AltoDevice = (AltoDevice*100)/90;

			// Determine the  screen dimmension		
			if (AnchoDevice >=  AltoDevice) {
				MinDevice = AltoDevice;
				MaxDevice = AnchoDevice;
			} else {
				MinDevice = AnchoDevice;
				MaxDevice = AltoDevice;
			}

			// determine the rotation of the screen
			int rot = display.getOrientation(); 
			// mHorizontal is true only for 90 and 270 rotations.
			if ((rot == Surface.ROTATION_0) || (rot == Surface.ROTATION_180))
				mHorizontal = false;
			else 
				mHorizontal = true;

			myFairies.setCoordenadas(AnchoDevice,AltoDevice, MinDevice,MaxDevice);
			mySnow.setCoordenadas(AnchoDevice,AltoDevice, MinDevice,MaxDevice);

			
		}

		// objeto particula 
		private class ParticulaFuego {
			public ParticulaFuego() {

			}
			/**
			 * State of one particle: creada marks an active slot, x and y are source-unit offsets
			 * from the emission point, tiempo is its age in frames, and rota and vrota are the
			 * roll and its change per frame.
			 */
			boolean creada=false;
			float x,y,vx,vy; 
			int tiempo;
			float rota;
			float vrota;
			float size;
		}

		/**
		 * Created with the engine and filled by the constructor; MAXIMO_PARTICULAS is a
		 * compile-time constant, so declaring it below this line is fine.
		 */
		private ParticulaFuego particulaFuego[]=new ParticulaFuego[MAXIMO_PARTICULAS]; 

		public static final int MAXIMO_PARTICULAS=70;

		/**
		 * colgantinaEfecto sets the swing amplitude of slots 14-17 and rests at 20. px_e1 and
		 * py_e1 hold the touch hotspot set while drawing.
		 */
		volatile float colgantinaEfecto=20;
		volatile float px_e1=0;
		volatile float py_e1=0;
		volatile float px_e2=0;
		volatile float py_e2=0;
		volatile float px_e3=0;
		volatile float py_e3=0;
		volatile float px_e4=0;
		volatile float py_e4=0;
		volatile float px_e5=0;
		volatile float py_e5=0;


		/**
		 * Changed only by presses in the outer quarters of the screen.
		 */
		int xTest=0;
		int yTest=0;


		//============================================================
		// Acceso rapido a Sprites
		//============================================================


		public boolean createSprite(int n,int Ancho, int Alto) {
			// Replaces slot n with a blank ARGB_8888 bitmap; returns false if that throws, for
			// example for a non-positive size or an index outside 0..49.
			try{
				removeSprite(n);
				Sprites[n]=Bitmap.createBitmap(Ancho, Alto, Bitmap.Config.ARGB_8888);

				return true;
			} catch (Exception ex){
				return false;
			}
		}

		/**
		 * Stops at the first failure and returns false; slots created before it keep their new
		 * bitmaps.
		 */
		public boolean createSprites(int Desde,int Cantidad,int Ancho, int Alto) {
			int k;
			for(k=0;k<Cantidad;k++)
				if (!createSprite(Desde+k,Ancho,Alto)) return false; //avisa con false cuando falla

			return true;
		}

		/**
		 * Recycles the slot's bitmap but leaves the reference in the array, so the slot must be
		 * reassigned before it is drawn again. Returns false for an empty slot or an out-of-range
		 * n instead of throwing.
		 */
		public boolean removeSprite(int n) {
			try{
				if (Sprites[n].isRecycled()==false) Sprites[n].recycle();

				return true;
			} catch (Exception ex){
				return false;
			}
		}

		/**
		 * Unlike the load helpers, this and getSpriteHeight throw on an empty slot.
		 */
		public int getSpriteWidth(int n)  {
			return Sprites[n].getWidth();
		}

		public int getSpriteHeight(int n)  {
			return Sprites[n].getHeight();
		}

		  
		/**
		 * Frees the slot, then decodes the drawable scaled to EngineInDensity. Returns false only
		 * if something throws; a null decode result still returns true.
		 */
		public  boolean loadSprite(int n,int R_drawable)  { 
			try { 
				removeSprite(n); //libero sprite
				BitmapFactory.Options cfg = new BitmapFactory.Options();
				cfg.inTargetDensity=EngineInDensity;
				Sprites[n]=BitmapFactory.decodeResource(getResources(),R_drawable,cfg); //cargo la imagen
				return true;
			} catch (Exception ex){
				return false;
			}
		}

		/**
		 * Same as loadSprite but requests ARGB_4444, which uses half the memory per pixel of
		 * ARGB_8888 at a lower color depth.
		 */
		public  boolean loadSprite4444(int n,int R_drawable)  { 
			try { 
				removeSprite(n); //libero sprite 
				BitmapFactory.Options cfg = new BitmapFactory.Options();
				cfg.inTargetDensity=EngineInDensity;
				cfg.inPreferredConfig=Bitmap.Config.ARGB_4444;
				Sprites[n]=BitmapFactory.decodeResource(getResources(),R_drawable,cfg); //cargo la imagen
				return true;
			} catch (Exception ex){
				return false;
			}
		}


		
		/**
		 * inSampleSize subsamples in both directions; scaleTo 2 keeps a quarter of the pixels.
		 */
		public  boolean loadScaledSprite(int n,int R_drawable,int scaleTo) { 

			try { 
				removeSprite(n);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize=scaleTo;
				opts.inTargetDensity=EngineInDensity;

				Sprites[n]=BitmapFactory.decodeResource(getResources(),R_drawable,opts);
				return true;
			} catch (Exception ex){
				return false;
			}

		}

		
		/**
		 * Draws with the top-left corner at (x,y), using FiltroSprite's current alpha and filter.
		 */
		public void drawSprite(int n, int x, int y) {
			engineCanvas.drawBitmap(Sprites[n], x, y, FiltroSprite);
 
		}

		/**
		 * With POS_CENTER, a 100x60 bitmap at (200,100) is drawn from (150,70).
		 */
		public void drawSprite(int n, int x, int y, int posint) {

			int new_x = x;
			int new_y = y;
			switch (posint){
			case POS_CENTER: 
				new_x=x- Sprites[n].getWidth()/2; 
				new_y=y- Sprites[n].getHeight()/2;
				break;
			case POS_UP_CENTER:  
				new_x=x- Sprites[n].getWidth()/2; 
				break;
			case POS_DOWN_CENTER: 
				new_x=x- Sprites[n].getWidth()/2; 
				new_y=y- Sprites[n].getHeight();
				break;
			case POS_DOWN_LEFT: 
				new_y=y- Sprites[n].getHeight();
				break;
			case POS_DOWN_RIGHT: 
				new_x=x- Sprites[n].getWidth();
				new_y=y- Sprites[n].getHeight();
				break;
			case POS_UP_RIGHT:  
				new_x=x- Sprites[n].getWidth();
				break;
				// default top_left
			} 
			drawSprite(n, new_x, new_y);

		}


		/**
		 * Shifts the bitmap so its point (cancelX*width, cancelY*height) sits at the origin,
		 * rotates it in 3D with the Camera (pitch about X, yaw about Y, roll about Z), scales it,
		 * and moves it to (x,y). That anchor therefore lands on (x,y), and rotation and scale
		 * pivot on it; cancelX 0.5 with cancelY 0 hangs the sprite from its top center.
		 */
		public  void draw3DSpriteTr(int n, int x, int y, float Pitch, float Yaw, float Roll,float escalaX,float escalaY,float cancelX,float cancelY) { 
			int ancho=Sprites[n].getWidth(); //calculo una sola vez
			int alto=Sprites[n].getHeight(); //calculo una sola vez
			// save and restore keep the rotations from piling up on the shared Camera across
			// calls.
			mCamera.save();
			mCamera.rotateX(Pitch);
			mCamera.rotateY(Yaw);
			mCamera.rotateZ(Roll); 
			mCamera.getMatrix(mMatrix);
			mCamera.restore();

			mMatrix.preTranslate(-(int)(ancho*cancelX),-(int)(alto*cancelY));
			mMatrix.postScale(escalaX,escalaY);
			mMatrix.postTranslate(x,y); 
			
			engineCanvas.drawBitmap(Sprites[n],mMatrix,FiltroSprite);
		} 

			 

		
		/**
		 * Same placement as draw3DSpriteTr without rotation; the Camera, left in its restored
		 * state, supplies a matrix with no rotation as the starting point.
		 */
		public  void draw3DSpriteFast(int n, int x, int y, float escalaX,float escalaY,float cancelX,float cancelY) {
			int ancho=Sprites[n].getWidth(); //calculo una sola vez
			int alto=Sprites[n].getHeight(); //calculo una sola vez
			
			mCamera.getMatrix(mMatrix); //de momento solo para coger una nueva matrix ya iniciada
			
			mMatrix.preTranslate(-(int)(ancho*cancelX),-(int)(alto*cancelY));
			mMatrix.postScale(escalaX,escalaY);
			mMatrix.postTranslate(x,y); 

			engineCanvas.drawBitmap(Sprites[n],mMatrix,FiltroSprite);
			
		}
		
		
		public void setColor(int pA,int pR,int pG,int pB) {
			MiColor.setARGB(pA,pR,pG,pB);
		}

		/**
		 * Splits packed ARGB: 0x80FF0000 gives alpha 128, red 255, green 0 and blue 0.
		 */
		public void setColor(int pRgb) {
			MiColor.setARGB((pRgb>>24)&0xFF,(pRgb>>16)&0xFF,(pRgb>>8)&0xFF,(pRgb)&0xFF);
		}

		/**
		 * Packs each triple as 0xRRGGBB for LightingColorFilter's per-channel multiply and add.
		 * Components must stay within 0..255 or they spill into the next channel; (255,128,0)
		 * packs to 0xFF8000.
		 */
		public void setColorFilterMulAdd(int pR,int pG,int pB,int pR1,int pG1,int pB1) {
			LightingColorFilter filter = new LightingColorFilter((pR*65536)+(pG*256)+pB,(pR1*65536)+(pG1*256)+pB1);
			FiltroSprite.setColorFilter(filter);
		}
		public void setColorFilterMulAdd(int pMul,int pAdd) {

			LightingColorFilter filter = new LightingColorFilter(pMul,pAdd);
			FiltroSprite.setColorFilter(filter);
		}

		public void setColorFilterMul(int pMul) {

			// Multiply-only filter: an add of 0 leaves each channel scaled by pMul's matching byte
			// over 255.
			LightingColorFilter filter = new LightingColorFilter(pMul, 0);
			FiltroSprite.setColorFilter(filter);
		}
		
		/**
		 * The alpha stays on FiltroSprite for every later draw until it is changed again.
		 */
		public void setAlpha(int pA) {
			FiltroSprite.setAlpha(pA);
		}
		public void resetColorFilterMulAdd() {

			FiltroSprite.setColorFilter(null);
		}
		/**
		 * Stores only the resource id; an n outside 0..4 throws internally and returns false.
		 */
		public boolean loadMusic(int n,int R_drawable)  {

			try { 

				Music[n]=R_drawable;
				return true;
			} catch (Exception ex){
				return false;
			}
		}

		public void playMusic(int n, boolean Loop,int MusicAmplify) 
		{
			// Stops the current player first, then starts a new one for Music[n]; setting
			// musicplaying lets stopMusic and the touch, visibility and preference handlers stop
			// it later.
			if (musicplaying==true) mPlayer.stop();  /// paro la que estaba
			mPlayer = MediaPlayer.create(LiveWallpaper.this.getBaseContext(),Music[n]);

			mPlayer.setVolume(MusicAmplify, MusicAmplify);
			mPlayer.setLooping(Loop);
			mPlayer.start();  
			  
			musicplaying=true;
		}



		public void stopMusic() {

			// Stops the player only when one is marked as playing, and clears the flag in every
			// case.
			if (musicplaying==true) mPlayer.stop();
			musicplaying=false;

		} 
	}
}
