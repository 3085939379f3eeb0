package prinelix.livewallpaper22free;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Fairies: glowing particles that drift and twinkle over the room. A fixed pool, random start
 * values and a lifetime, like the engine's fire particles.
 */
public class Fairies {

	public static final int MAXIMO_PARTICULAS=120;

	/** Shape drawn for every fairy: 0 luz, 1 luz3, 2 luz4, 3 star. */
	public int graficoParticula=1;

	private Bitmap graficos[]=new Bitmap[4];
	private Particula particulas[]=new Particula[MAXIMO_PARTICULAS];
	private Paint pintura=new Paint();
	private Matrix matriz=new Matrix();

	private int anchoPantalla=100;
	private int altoPantalla=100;
	private int minPantalla=100;
	// Pan offset of the last frame drawn. A fairy is stored in room coordinates, so one made at
	// a touch point shows under the finger and then moves with the room.
	private int ultimoXX=0;

	private class Particula {
		boolean creada=false;
		float x,y,vx,vy;
		int tiempo;
		int vida;
		float fase;
		float size;
	}

	public Fairies(Resources res) {
		graficos[0]=BitmapFactory.decodeResource(res,R.drawable.luz);
		graficos[1]=BitmapFactory.decodeResource(res,R.drawable.luz3);
		graficos[2]=BitmapFactory.decodeResource(res,R.drawable.luz4);
		graficos[3]=BitmapFactory.decodeResource(res,R.drawable.star);
		for(int i=0;i<particulas.length;i++) particulas[i]=new Particula();
		pintura.setAntiAlias(true);
		pintura.setFilterBitmap(true);
	}

	public void setCoordenadas(int ancho,int alto,int min,int max) {
		anchoPantalla=ancho;
		altoPantalla=alto;
		minPantalla=min;
	}

	public void creaParticulaPantalla() {
		creaParticula((int)(Math.random()*anchoPantalla),(int)(Math.random()*altoPantalla));
	}

	/** Starts one fairy at screen point (x, y) in the first free slot; none when the pool is full. */
	public void creaParticula(int x,int y) {
		for(Particula p : particulas) {
			if (p.creada==false) {
				p.creada=true;
				p.x=x-ultimoXX;
				p.y=y;
				p.vx=(float)(-1.5+Math.random()*3);
				p.vy=(float)(-1.5+Math.random()*2);
				p.tiempo=0;
				p.vida=(int)(60+Math.random()*90);
				p.fase=(float)(Math.random()*100);
				p.size=(float)(0.4+Math.random()*0.6);
				return;
			}
		}
	}

	public void mueveParticulas(long contadorCiclos) {
		for(Particula p : particulas) {
			if (p.creada==true) {
				// Each fairy wanders on a sine around its drift and slows down as it ages.
				p.x+=p.vx+(float)Math.sin((contadorCiclos+p.fase)*0.15)*1.2f;
				p.y+=p.vy+(float)Math.cos((contadorCiclos+p.fase)*0.11)*0.8f;
				p.vx*=0.99f;
				p.vy*=0.99f;
				p.tiempo++;
				if (p.tiempo>p.vida) p.creada=false;
			}
		}
	}

	public void pintaParticulas(Canvas canvas,long contadorCiclos,int xx) {
		ultimoXX=xx;
		Bitmap grafico=graficos[graficoParticula];
		float escalaPantalla=minPantalla/320f;
		for(Particula p : particulas) {
			if (p.creada==true) {
				// Fades in over 10 frames and out over the last 20, and twinkles meanwhile.
				int alpha=255;
				if (p.tiempo<10) alpha=25*p.tiempo+5;
				if (p.vida-p.tiempo<20) alpha=12*(p.vida-p.tiempo)+15;
				pintura.setAlpha(alpha);
				float escala=p.size*escalaPantalla*(0.8f+0.2f*(float)Math.sin((contadorCiclos+p.fase)*0.5));
				matriz.setTranslate(-grafico.getWidth()/2f,-grafico.getHeight()/2f);
				matriz.postScale(escala,escala);
				matriz.postTranslate(p.x+xx,p.y);
				canvas.drawBitmap(grafico,matriz,pintura);
			}
		}
	}
}
