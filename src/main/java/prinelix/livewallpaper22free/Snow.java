package prinelix.livewallpaper22free;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Snow: flakes that fall from the top of the screen. A fixed pool, random start values, and a
 * flake lives until it passes the bottom.
 */
public class Snow {

	public static final int MAXIMO_PARTICULAS=1500;

	private Bitmap graficos[]=new Bitmap[3];
	private Particula particulas[]=new Particula[MAXIMO_PARTICULAS];
	private Paint pintura=new Paint();
	private Matrix matriz=new Matrix();
	private int siguiente=0;

	private int anchoPantalla=100;
	private int altoPantalla=100;

	private class Particula {
		boolean creada=false;
		int forma;
		float x,y,vx,vy;
		float fase;
		float size;
	}

	public Snow(Resources res) {
		graficos[0]=BitmapFactory.decodeResource(res,R.drawable.bolita);
		graficos[1]=BitmapFactory.decodeResource(res,R.drawable.star);
		graficos[2]=BitmapFactory.decodeResource(res,R.drawable.luz3);
		for(int i=0;i<particulas.length;i++) particulas[i]=new Particula();
		pintura.setAntiAlias(true);
		pintura.setFilterBitmap(true);
	}

	public void setCoordenadas(int ancho,int alto,int min,int max) {
		anchoPantalla=ancho;
		altoPantalla=alto;
	}

	/** Adds one flake of shape forma (0 to 2) above the top edge; none when the pool is full. */
	public void generaParticulas(long contadorCiclos,int forma) {
		for(int k=0;k<particulas.length;k++) {
			Particula p=particulas[siguiente];
			siguiente=(siguiente+1)%particulas.length;
			if (p.creada==false) {
				p.creada=true;
				p.forma=forma;
				p.x=(float)(Math.random()*anchoPantalla);
				p.y=(float)(-Math.random()*altoPantalla*0.1);
				// A flake crosses the screen in about 100 to 200 frames at speed 1.
				p.vy=(float)(altoPantalla*(0.005+Math.random()*0.005));
				p.vx=(float)(-0.5+Math.random());
				p.fase=(float)(contadorCiclos%100+Math.random()*100);
				p.size=(float)(0.4+Math.random()*0.6);
				return;
			}
		}
	}

	public void mueveParticulas(long contadorCiclos,float velocidad) {
		for(Particula p : particulas) {
			if (p.creada==true) {
				p.y+=p.vy*velocidad;
				p.x+=(p.vx+(float)Math.sin((contadorCiclos+p.fase)*0.08))*velocidad;
				if (p.y>altoPantalla+20) p.creada=false;
			}
		}
	}

	public void pintaParticulas(Canvas canvas,float escala) {
		for(Particula p : particulas) {
			if (p.creada==true) {
				Bitmap grafico=graficos[p.forma];
				float e=escala*p.size;
				matriz.setTranslate(-grafico.getWidth()/2f,-grafico.getHeight()/2f);
				matriz.postScale(e,e);
				matriz.postTranslate(p.x,p.y);
				canvas.drawBitmap(grafico,matriz,pintura);
			}
		}
	}
}
