package prinelix.livewallpaper22free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The wallpaper's settings screen. Its preferences live in LiveWallpaper.SHARED_PREFS_NAME, so
 * the engine hears every change. Choosing "own photo" opens the system's image picker.
 */
public class LiveWallpaperSettings extends PreferenceActivity implements
SharedPreferences.OnSharedPreferenceChangeListener {

	/** Paths of the user's own photos, read by the engine on every frame. */
	public static String filePathSeleccionFoto1="";
	public static String filePathSeleccionFoto2="";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getPreferenceManager().setSharedPreferencesName(LiveWallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Request code 1 is the photo on the wall, 2 the photo in the frame.
		if ("livewallpaper_background".equals(key)&&"2".equals(sharedPreferences.getString(key,""))) eligeFoto(1);
		if ("livewallpaper_background2".equals(key)&&"2".equals(sharedPreferences.getString(key,""))) eligeFoto(2);
	}

	private void eligeFoto(int foto) {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), foto);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((resultCode!=RESULT_OK)||(data==null)||(data.getData()==null)) return;
		String path=pathDeImagen(data.getData());
		if (path==null) return;
		if (requestCode==1) {
			filePathSeleccionFoto1=path;
			guardaPath("pathcf1",path);
		} else if (requestCode==2) {
			filePathSeleccionFoto2=path;
			guardaPath("pathcf2",path);
		}
	}

	/** The file behind a picked image: the media store's DATA column, or the path of a file uri. */
	private String pathDeImagen(Uri uri) {
		String path=uri.getPath();
		Cursor cursor=getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor!=null) {
			if (cursor.moveToFirst()) path=cursor.getString(0);
			cursor.close();
		}
		return path;
	}

	/** Keeps the path in a private file, read by the engine's leerPathFoto1 and leerPathFoto2 at start. */
	private void guardaPath(String fichero, String path) {
		try {
			FileOutputStream fos=openFileOutput(fichero, MODE_PRIVATE);
			fos.write(path.getBytes());
			fos.close();
		} catch (IOException e) {
		}
	}
}
