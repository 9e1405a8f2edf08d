/*
 * Shows a long toast joined from three string resources, then opens the live wallpaper chooser and
 * closes itself once the chooser returns.
 */
package uistore.fieldsystem.wonderforest_free;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class Start extends Activity {
private int REQUEST_CODE = 1;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //maketoast
        String makeres = getString(R.string.toast1);
        makeres += getString(R.string.app_name);
        makeres += getString(R.string.toast2);
		Toast.makeText(this, makeres, Toast.LENGTH_LONG).show();

        //ライブ壁紙の選択画面を開く
        //API 11未満, 11〜13, 14以上で処理をわけてみた
        final int Ve = Integer.parseInt(Build.VERSION.SDK);
        Intent intent = new Intent(); 
        if(Ve < 11){
        	intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER); 
        }else if(11<=Ve && Ve<14){
    		intent.setClassName("com.android.wallpaper.livepicker",
									"com.android.wallpaper.livepicker.LiveWallpaperActivity");
        }else if(14<=Ve){
        	intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
        super.onActivityResult(requestCode, resultCode, intent); 
        // Any result for this request, including a cancel, finishes the activity.
        if (requestCode == REQUEST_CODE) {
            finish();
        }
        }
}
