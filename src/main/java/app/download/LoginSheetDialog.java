/*
 * A bottom sheet with a single login button that forwards the tap to the listener given in
 * newInstance.
 */
package app.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

public class LoginSheetDialog extends BottomSheetDialogFragment {

    /**
     * Static rather than stored in the fragment's arguments, so each newInstance call replaces the
     * listener for every instance, and a recreated sheet keeps the last one set.
     */
    private static LoginSheetListener listener;

    static LoginSheetDialog newInstance(LoginSheetListener listener) {
        LoginSheetDialog instance = new LoginSheetDialog();
        LoginSheetDialog.listener = listener;
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_login_dialog,
                container, false);
        Button loginBtn = view.findViewById(R.id.btnInstaLogin);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sheet built without newInstance has no listener, and then the tap does
                // nothing.
                if (listener != null)
                    listener.onLoginClick();
            }
        });
        return view;
    }

    public interface LoginSheetListener {
        void onLoginClick();
    }
}
