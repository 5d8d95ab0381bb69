/*
 * Lets the user paste or receive a shared link, checks that its host is instagram.com or a
 * subdomain of it, and hands it to FetchPostTask. That task loads the page with Jsoup off the main
 * thread, reads the JSON assigned to window._sharedData, fills the static stories list and opens
 * InstaPostDownloadListActivity. When no media is found, a logged-in user gets a second request
 * for link + "/?__a=1" with the saved cookie, parsed by parseResponse. A logged-out user gets the
 * login sheet instead; logging in through it returns request code 1000, which reruns the task. The
 * static fields link, stories and loginSheet are how the static task reaches fragment state, so
 * initViews must run before any task finishes.
 */
package app.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.postdownloader.activity.AuthActivity;
import com.postdownloader.activity.InstaDownloader;
import com.postdownloader.activity.InstaPostDownloadListActivity;
import com.postdownloader.activity.SearchActivity;
import com.postdownloader.model.Story;
import com.postdownloader.utility.ApiClient;
import com.postdownloader.utility.HeaderUtils;
import com.postdownloader.utility.MediaUtils;

import app.util.AdsPreferences;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.activity.MainApplication;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.nativetemplates.NativeAdStyle;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.nativetemplates.TemplateView;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import retrofit2.Response;

import rx.schedulers.Schedulers;

/**
 * The host must implement MainFragmentListener (checked in onAttach), and initViews casts it to
 * InstaDownloader, so both are required of the activity.
 */
public class InstaMainFragment extends Fragment implements View.OnClickListener {

    private Button pasteButton, downloadButton, loginButton, withoutLoginButton;
    private EditText videoTextInput;
    /**
     * Static so that it outlives the task that fills it; each new FetchPostTask empties the
     * previous list and replaces it with a fresh one.
     */
    public static ArrayList<Story> stories;
    /**
     * Static so the static FetchPostTask can read it in fetchProfile. It is set only by the paste
     * button and setLink, never by typing, so text edited by hand in videoTextInput is ignored by
     * the download.
     */
    private static String link = "";

    /**
     * Created in initViews and shown by FetchPostTask.onPostExecute; a task that finds nothing for
     * a logged-out user relies on it already existing.
     */
    static LoginSheetDialog loginSheet;

    public InstaMainFragment() {
        // Required empty public constructor
    }

    public static InstaMainFragment newInstance() {
        return new InstaMainFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_instamain, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        pasteButton = view.findViewById(R.id.btnPaste);
        pasteButton.setOnClickListener(this);
        downloadButton = view.findViewById(R.id.btnDownload);
        downloadButton.setOnClickListener(this);
        loginButton = view.findViewById(R.id.btnInstaLogin);
        loginButton.setOnClickListener(this);
        withoutLoginButton = view.findViewById(R.id.btnWithoutInstaLogin);
        withoutLoginButton.setOnClickListener(this);
        videoTextInput = view.findViewById(R.id.etEditText);
        // This local shadows the static link; setLink below is what updates the static field.
        String link = ((InstaDownloader) getActivity()).sharedLink;

        // A link shared into the activity is applied once and then cleared on the activity, so a
        // recreated view does not apply it again.
        if (!TextUtils.isEmpty(link)) {
            setLink(link);
            MediaUtils.copyToClipboard(getActivity(), link);
            ((InstaDownloader) getActivity()).sharedLink = null;
        }

        // The login button dismisses the sheet and starts AuthActivity for result 1000;
        // onActivityResult reruns the fetch when that result is OK.
        loginSheet =  LoginSheetDialog.newInstance(new LoginSheetDialog.LoginSheetListener() {
            @Override
            public void onLoginClick() {
                loginSheet.dismiss();

                Intent intent = new Intent(getActivity(), AuthActivity.class);
                intent.putExtra("isDownloadPrivateData", true);
                startActivityForResult(intent, 1000);
            }
        });

        // The native ad is requested only when the user has not removed ads.
        if (!AdsPreferences.getInstance(getContext()).isAdsRemoved()) {
            loadNativeAd(view);
        }
    }

    void startDownload() {
        // Hides the soft keyboard from whichever view has focus before the progress dialog
        // appears.
        View view = getActivity().getCurrentFocus();

        if (view != null) {
            InputMethodManager input = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // A link with no http or https URL in it is rejected here, before any network work.
        if (MediaUtils.matchFirstGroup(link, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            Toast.makeText(getActivity(), "Please Check Link!", Toast.LENGTH_LONG).show();
            return;
        }

        // The task holds only a weak reference to the activity, so a finished activity is not kept
        // alive; the link arrives as strings[0] in doInBackground.
        new FetchPostTask(new WeakReference<>(getActivity())).execute(link);
    }

    @Override
    public void onClick(View v) {
        if (v == pasteButton) {

            // The link is overwritten even when the clipboard held no URL, so a failed paste
            // clears the earlier link and the download button then asks the user to paste first.
            String res = MediaUtils.extractUrl(MediaUtils.getClipboardText(getActivity()));
            link = res;
            if (!TextUtils.isEmpty(res)) {
                videoTextInput.setText(res);
            } else {
                Toast.makeText(getActivity(), "No Link to Paste!", Toast.LENGTH_LONG).show();
            }
        } else if (v == downloadButton) {

            if (!TextUtils.isEmpty(link)) {
                Log.e("instgramURL", link + " <<<" + link.contains("instagram.com"));
                if (isInstagramLink(link))
                    startDownload();
                else {
                    Toast.makeText(getActivity(), "Invalid Link!", Toast.LENGTH_LONG).show();
                }
            } else
                Toast.makeText(getActivity(), "Please Paste Link First!", Toast.LENGTH_LONG).show();
        } else if (v == loginButton) {
            startActivity(new Intent(getActivity(), AuthActivity.class));
        } else if (v == withoutLoginButton) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onAREsult", "onActivityResult " + requestCode + " " + requestCode);
        // Only the login-sheet path uses request code 1000, so a plain AuthActivity launch from
        // loginButton never retriggers a fetch; the retry uses the current static link.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000){
            new FetchPostTask(new WeakReference<Context>(getActivity())).execute(link);
        }
    }

    /**
     * Static nested class, so it cannot touch the fragment instance and works only through the
     * static link, stories and loginSheet fields.
     */
    private static class FetchPostTask extends AsyncTask<String, String, String> {

        private WeakReference<Context> contextRef;
        ProgressDialog progressDialog;
        private String profilePicUrl = "";

        /**
         * Emptying the old list before replacing it means anything still holding the previous
         * reference sees it empty.
         */
        FetchPostTask(WeakReference<Context> context) {
            this.contextRef = context;
            if (stories != null) {
                stories.clear();
            }
            stories = new ArrayList<>();
            profilePicUrl = "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created only while the context is alive; every later dismiss checks it
            // for null for that reason.
            if (contextRef != null && contextRef.get() != null) {
                progressDialog = new ProgressDialog(contextRef.get());
                progressDialog.setMessage("Fetching Post Please Wait..");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(false);
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            Element page = null;
            try {
                Log.e("Link To Download", strings[0]);
                String url = strings[0];
                // Fetches the page with a fixed mobile-browser user agent; any failure leaves page
                // null, and the method then returns "".
                page = Jsoup.connect(url).userAgent("Mozilla/5.0 (Linux; U; Android 4.1.1; en-us; Samsung Galaxy S2 - 4.1.1 - API 16 - 480x800 Build/JRO03S) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30").get();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                page = null;
            } catch (IOException e) {
                e.printStackTrace();
                page = null;
            } catch (Exception e) {
                e.printStackTrace();
                page = null;
            }

            try {
                if (page != null) {
                    // Returns the JSON from the first script that mentions window._sharedData and
                    // yields a non-empty string after stripping.
                    ArrayList<Element> scripts = page.getElementsByTag("script");
                    if (scripts != null && !scripts.isEmpty()) {
                        for (Element scriptElement : scripts) {
                            if (scriptElement != null && scriptElement.toString().contains("window._sharedData")) {
                                String response = extractSharedData(scriptElement.toString());
                                if (!response.isEmpty())
                                    return response;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty result makes new JSONObject("") throw in onPostExecute; the catch there
            // leaves stories empty, which leads to the login or retry branch.
            return "";
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            try {
                Log.d("data :: ", ">> output " + output);
                // Expected shape: entry_data.PostPage[i].graphql.shortcode_media; a missing key
                // throws JSONException and stops parsing, keeping any stories already added.
                JSONObject dataJsonObject = new JSONObject(output);
                JSONArray data;

                if (dataJsonObject.getJSONObject("entry_data").has("PostPage")) {
                    data = dataJsonObject.getJSONObject("entry_data").getJSONArray("PostPage");
                    for (int i = 0; i < data.length(); ++i) {
                        JSONArray display;
                        String userPostCaption = "";

                        // A multi-item post lists its items under edge_sidecar_to_children.edges.
                        // A video adds type 2 with video_url and the last display_resources src as
                        // thumbnail; an image adds type 1 with that src. With three
                        // display_resources, index 2 is used.
                        if (data.getJSONObject(i).getJSONObject("graphql").getJSONObject("shortcode_media").has("edge_sidecar_to_children")) {
                            JSONArray edges = data.getJSONObject(i).getJSONObject("graphql").getJSONObject("shortcode_media").getJSONObject("edge_sidecar_to_children").getJSONArray("edges");
                            for (int j = 0; j < edges.length(); ++j) {
                                display = edges.getJSONObject(j).getJSONObject("node").getJSONArray("display_resources");
                                if (edges.getJSONObject(j).getJSONObject("node").getBoolean("is_video")) {
                                    stories.add(new Story(edges.getJSONObject(j).getJSONObject("node").getString("video_url"), display.getJSONObject(display.length() - 1).getString("src"), 2, 0L));
                                } else {
                                    stories.add(new Story(display.getJSONObject(display.length() - 1).getString("src"), "", 1, 0L));
                                }
                            }
                        } else {
                            // A single post reads shortcode_media directly, and a single video
                            // takes its thumbnail from thumbnail_src rather than
                            // display_resources.
                            display = data.getJSONObject(i).getJSONObject("graphql").getJSONObject("shortcode_media").getJSONArray("display_resources");
                            if (data.getJSONObject(i).getJSONObject("graphql").getJSONObject("shortcode_media").getBoolean("is_video")) {
                                stories.add(new Story(data.getJSONObject(i).getJSONObject("graphql").getJSONObject("shortcode_media").getString("video_url"), data.getJSONObject(i).getJSONObject("graphql").getJSONObject("shortcode_media").getString("thumbnail_src"), 2, 0L));
                            } else {
                                stories.add(new Story(display.getJSONObject(display.length() - 1).getString("src"), "", 1, 0L));
                            }
                        }

                        JSONArray caption = data.getJSONObject(i).getJSONObject("graphql").getJSONObject("shortcode_media").getJSONObject("edge_media_to_caption").getJSONArray("edges");
                        if (caption.length() > 0) {
                            userPostCaption = caption.getJSONObject(0).getJSONObject("node").getString("text");
                        }
                    }
                } else if (dataJsonObject.getJSONObject("entry_data").has("ProfilePage")) {
                    // A profile page adds no stories; it only records profilePicUrl, which
                    // parseResponse uses as the fallback item when the logged-in request finds no
                    // post media.
                    data = dataJsonObject.getJSONObject("entry_data").getJSONArray("ProfilePage");
                    if (data.length() > 0) {
                        profilePicUrl = data.getJSONObject(0).getJSONObject("graphql").getJSONObject("user").getString("profile_pic_url_hd");
                        String bio = data.getJSONObject(0).getJSONObject("graphql").getJSONObject("user").getString("biography");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Nothing found on the page: retry with the login cookie, or ask the user to log in
            if (stories.size() > 0) {
                // Media found: the dialog is closed and the list screen opens on the context the
                // task was started with.
                if (contextRef.get() != null) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Intent intent = new Intent(contextRef.get(), InstaPostDownloadListActivity.class);
                    contextRef.get().startActivity(intent);
                }

            } else {
                if (contextRef.get() != null) {
                    // When logged in, the dialog stays up; fetchProfile's callbacks dismiss it.
                    boolean isLoggedIn = MainApplication.getInstance().getPreferenceManager().isLoggedIn();
                    if (isLoggedIn) {
                        fetchProfile();
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The cast requires the context to be an AppCompatActivity, because the
                        // sheet needs its support fragment manager.
                        loginSheet.show(((AppCompatActivity) contextRef.get()).getSupportFragmentManager(), loginSheet.getTag());
                    }
                }
            }
        }

        private void fetchProfile() {

            // Checks the static link again, since it may have changed while the task was running.
            if (!isInstagramLink(link)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(contextRef.get(), "Try Other Link!", Toast.LENGTH_LONG).show();
                return;
            }

            ApiClient apiClient = ApiClient.getInstance();
            // Sends the cookie saved at login, so the second request is made as the logged-in
            // user.
            apiClient.setHeaders(HeaderUtils.buildHeaders(false, "Cookie", MainApplication.getInstance().getPreferenceManager().getCookie()));
            apiClient.fetchUrl(link + "/?__a=1")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<Response<ResponseBody>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("RespData", "ErrorMsg :: " + e.getMessage());
                            Log.e("BUGGGGTO", "PLACEMENT 1");
                            // The dialog is closed on failure as well, so the spinner never
                            // outlives the request.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(contextRef.get(), "Try Other Link!", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onNext(Response<ResponseBody> response) {
                            Log.d("Respdata", "getRespo----" + response.body());
                            try {
                                // The dialog is closed before the body is parsed; parseResponse
                                // shows its own toast or opens the list.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (response.body() != null) {
                                    // string() reads the whole body, which can be read only once,
                                    // so it is passed on instead of being read again.
                                    parseResponse(response.body().string());
                                } else {
                                    Log.e("BUGGGGTO", "PLACEMENT 2");
                                    Toast.makeText(contextRef.get(), "Try Other Link!", Toast.LENGTH_LONG).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(contextRef.get(), "Try Other Link!", Toast.LENGTH_LONG).show();
                            }
                        }

                    });
        }

        /**
         * Treats the body as HTML and looks for a script assigning window.__additionalDataLoaded,
         * whose JSON has graphql.shortcode_media at its root, the same shape as one PostPage
         * entry.
         */
        private void parseResponse(String output) {
            Log.d("Response", " >>> " + output);
            try {
                Document document = Jsoup.parse(output);
                ArrayList<Element> scripts = document.getElementsByTag("script");
                if (scripts == null || scripts.isEmpty()) {
                    Log.e("BUGGGGTO", "PLACEMENT 4");
                    Toast.makeText(contextRef.get(), "Try Other Link!", Toast.LENGTH_LONG).show();
                    return;
                }

                for (Element scriptElement : scripts) {
                    if (scriptElement != null && scriptElement.toString().contains("window.__additionalDataLoaded")) {
                        try {
                            String response = extractJson(scriptElement.toString());
                            if (!response.isEmpty()) {
                                Log.d("__additionalDataLoaded", " >> " + response);
                                // Log the response in chunks of 1000 characters
                                int numOfHits = response.length() / 1000;
                                for (int i = 0; i <= numOfHits; i++) {
                                    int start = i * 1000;
                                    int end = (i + 1) * 1000;
                                    if (end > response.length()) {
                                        end = response.length();
                                    }

                                    Log.v("Long Resp", response.substring(start, end));
                                }
                                JSONObject object = new JSONObject(response);

                                if (object.getJSONObject("graphql").getJSONObject("shortcode_media").has("edge_sidecar_to_children")) {
                                    JSONArray edges = object.getJSONObject("graphql").getJSONObject("shortcode_media").getJSONObject("edge_sidecar_to_children").getJSONArray("edges");
                                    for (int j = 0; j < edges.length(); ++j) {
                                        JSONArray display = edges.getJSONObject(j).getJSONObject("node").getJSONArray("display_resources");
                                        if (edges.getJSONObject(j).getJSONObject("node").getBoolean("is_video")) {
                                            stories.add(new Story(edges.getJSONObject(j).getJSONObject("node").getString("video_url"), display.getJSONObject(display.length() - 1).getString("src"), 2, 0L));
                                        } else {
                                            stories.add(new Story(display.getJSONObject(display.length() - 1).getString("src"), "", 1, 0L));
                                        }
                                    }
                                } else {
                                    JSONObject graphql = object.getJSONObject("graphql").getJSONObject("shortcode_media");
                                    JSONArray display = graphql.getJSONArray("display_resources");
                                    if (graphql.getBoolean("is_video")) {
                                        stories.add(new Story(graphql.getString("video_url"), graphql.getString("thumbnail_src"), 2, 0L));
                                    } else {
                                        stories.add(new Story(display.getJSONObject(display.length() - 1).getString("src"), "", 1, 0L));
                                        Log.d("mediaAdded", stories.toString());
                                    }
                                }

                                // The list screen opens as soon as a matching script has produced
                                // stories.
                                if (stories.size() > 0) {
                                    if (contextRef != null && contextRef.get() != null) {
                                        Intent intent = new Intent(contextRef.get(), InstaPostDownloadListActivity.class);
                                        contextRef.get().startActivity(intent);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure in one script is caught here, so the loop goes on to the
                            // next matching script.
                            e.printStackTrace();
                        }
                    }
                }

                // No post media found: fall back to the profile picture, if any
                if (stories.size() == 0) {
                    if (!TextUtils.isEmpty(profilePicUrl)) {
                        stories.add(new Story(profilePicUrl, "", 1, 0L));
                        if (stories.size() > 0 && contextRef != null && contextRef.get() != null) {
                            Intent intent = new Intent(contextRef.get(), InstaPostDownloadListActivity.class);
                            contextRef.get().startActivity(intent);
                        }
                        return;
                    }
                    // Reached when neither post media nor a profile picture was found.
                    Toast.makeText(contextRef.get(), "Try Other Link!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Has no methods; onAttach uses it only to check the host activity's type.
     */
    public interface MainFragmentListener {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement MainFragmentListener fails at once with a
        // RuntimeException.
        if (!(context instanceof MainFragmentListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    private static boolean isInstagramLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            String host = new URI(url.trim()).getHost();
            if (host == null) {
                return false;
            }
            host = host.toLowerCase(Locale.ROOT);
            return host.equals("instagram.com") || host.endsWith(".instagram.com");
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Only literal text is removed, so the result is JSON only when the script tag is written
     * exactly in this form; otherwise the leftover text makes the JSONObject constructor throw in
     * onPostExecute.
     */
    public static String extractSharedData(String text) {
        String jsonString = text
                .replace("<script type=\"text/javascript\">", "")
                .replace(";</script>", "")
                .replace("window._sharedData = ", "");
        return jsonString;
    }

    public static String extractJson(String text) {
        String jsonString = text
                .replace("<script type=\"text/javascript\">", "")
                .replace(";</script>", "")
                .replace("window.__additionalDataLoaded = ", "");

        Log.e("replacedStr", jsonString.indexOf("{\"graphql") + " " + jsonString);
        // Cuts from the first {"graphql. If that text is absent, indexOf returns -1 and substring
        // throws StringIndexOutOfBoundsException, which parseResponse's per-script catch absorbs.
        jsonString = jsonString.substring(jsonString.indexOf("{\"graphql"));
        return jsonString;
    }

    /**
     * Needs videoTextInput to be bound already; initViews calls it only after findViewById has
     * run.
     */
    public void setLink(String res) {
        res = MediaUtils.extractUrl(res);
        link = res;

        if (!TextUtils.isEmpty(res)) {
            videoTextInput.setText(res);
        } else {
            Toast.makeText(getActivity(), "No Link to Paste!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The template view is styled, filled and made visible only once an ad has loaded.
     */
    private void loadNativeAd(View view) {
        TemplateView templateView = view.findViewById(R.id.native_ad_container);

        AdLoader adLoader = new AdLoader.Builder(getContext(), getResources().getString(R.string.admob_native_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // OnUnifiedNativeAdLoadedListener implementation.
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        NativeAdStyle styles = new NativeAdStyle.NativeAdStyleBuilder().build();
                        templateView.setStyles(styles);
                        templateView.setNativeAd(unifiedNativeAd);
                        templateView.setVisibility(View.VISIBLE);
                    }

                })
                .build();

        // Asks the mediation adapter for its native-banner format and attaches those extras to the
        // request.
        FacebookExtras extras = new FacebookExtras();
        extras.setNativeBanner(true);
        Bundle mediationExtras = extras.build();
        adLoader.loadAd(new AdRequest.Builder().addTestDevice("EB67FD1EFD4F2A8B5DB4C66A20A044DF").addNetworkExtrasBundle(FacebookAdapter.class, mediationExtras).build());
    }

}
