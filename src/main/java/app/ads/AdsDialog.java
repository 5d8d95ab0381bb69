/*
 * Shows a bottom sheet that promotes another app. It has a name, a description, an optional banner
 * and an icon, both looked up by drawable name, an install button that logs the view and opens
 * that app's store page, and an exit button that finishes the host activity. The six-argument
 * constructor stores the five strings twice, in fields and in the fragment arguments, so
 * setupDialog can fill the fields again whenever they start out empty.
 */
package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.Analytics;
import app.util.ImageSaver;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

/**
 * This ads dialog appears on exiting the app
 */

public class AdsDialog extends BottomSheetDialogFragment {

    private String appName = null;
    private String appDesc = null;
    private String installPackage = null;
    private String mediaName = null;
    private String iconName = null;

    /**
     * Null only when the sheet came through the no-argument constructor. setupDialog takes that as
     * the sign to restore every field from the arguments.
     */
    private Context context = null;

    /** Recreates the sheet after a rotation or a restore; setupDialog reads the arguments back. */
    public AdsDialog() {
    }

    public AdsDialog(Context context, String appName, String appDesc, String installPackage, String mediaName, String iconName) {

        this.context = context;

        this.appName = appName;
        this.appDesc = appDesc;
        this.installPackage = installPackage;
        this.mediaName = mediaName;
        this.iconName = iconName;

        Bundle arguments = new Bundle();
        // The array order is fixed as name, description, package, media, icon. setupDialog reads
        // back indices 0 to 4 in that same order.
        arguments.putStringArray("app", new String[]{appName, appDesc, installPackage, mediaName, iconName});
        setArguments(arguments);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {

        super.setupDialog(dialog, style);

        if (context == null) {
            String[] app = getArguments().getStringArray("app");
            // Uses the hosting activity, so on this path the exit button's cast to Activity holds.
            context = getActivity();
            appName = app[0];
            appDesc = app[1];
            installPackage = app[2];
            mediaName = app[3];
            iconName = app[4];
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_ads, null);

        dialog.setContentView(view);

        TextView tvAppName = view.findViewById(R.id.tvAppName);
        tvAppName.setText(appName);

        TextView tvAppDesc = view.findViewById(R.id.tvAppDesc);
        tvAppDesc.setText(appDesc);

        Button btnInstall = view.findViewById(R.id.btnInstall);
        btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // logging event
                Analytics.logExitAdView(appName, context);

                // opening store
                ImageSaver.openStore(context, installPackage);
            }
        });

        Button btnExit = view.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((Activity)context).finish();
            }
        });

        // loading media
        ImageView ivMedia = view.findViewById(R.id.ivMedia);
        if (!TextUtils.isEmpty(mediaName)) {
            // Looks up the drawable by resource name in this app's own package, so mediaName must
            // be the bare name of a drawable resource, not a path or a URI.
            ivMedia.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(mediaName, "drawable", context.getPackageName())));
        }
        else {
            // With no media name the banner is removed from the layout rather than left as blank
            // space.
            ivMedia.setVisibility(View.GONE);
        }

        // loading icon
        ImageView ivAppIcon = view.findViewById(R.id.ivAppIcon);
        Log.e("Ads Dialog", ">>>" + iconName);
        // Without an icon name the icon view keeps whatever image the layout gives it.
        if (!TextUtils.isEmpty(iconName)) {
            ivAppIcon.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(iconName, "drawable", context.getPackageName())));
        }
    }
}
