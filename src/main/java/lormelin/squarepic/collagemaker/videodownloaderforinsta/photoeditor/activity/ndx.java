/*
 * Checks at construction that the running app's package name, encoded as Base64, contains a fixed
 * fragment. When it does not, a Handler posts a task that after 100 ms kills the current process
 * and then tries to finish the activities and exit. Otherwise the encoded name is only logged. The
 * Context must be an Activity for that task, because it is cast to one.
 */
package lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ndx {



    private Context mContext;

    String app;

    public ndx(Context mcontext){
        mContext = mcontext;

        lib();

    }

    public void lib(){
        app = mContext.getPackageName();


        byte[] data = new byte[0];
        try {
            data = app.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String MK_Lib = Base64.encodeToString(data, Base64.DEFAULT);

        if (!MK_Lib.contains("bmluZWN1dGZvcmluc3RhZ3JhbS5zcXVhcmV")) {

            Log.d("REGG_IN", MK_Lib);


            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ((Activity) mContext).finishAffinity();
                    } else {
                        ((Activity) mContext).finish();
                    }

                    System.exit(0);
                }
            }, 100);
        } else {
            Log.d("REGG_OUT",MK_Lib);
        }



    }

}
