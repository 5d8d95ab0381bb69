/*
 * Shows the media files saved in one public Pictures subfolder as a two-column grid, newest first,
 * and drives selecting, sharing, saving and deleting them through the options menu. onCreateView
 * builds the adapter over the shared stories list, and both onResume and swipe-to-refresh go
 * through refreshContent, which empties that list, refills it from disk, sorts it and leaves
 * selection mode. The host activity must implement FragmentInteractionListener, and grid taps are
 * forwarded to it. A banner ad is shown only when the network is available and ads are not
 * removed. The menu shown depends on whether the adapter is in selection mode.
 */
package app.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.download.ui.SavedMediaAdapter;
import app.util.AdsPreferences;
import app.util.ImageSaver;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.postdownloader.model.Story;
import com.postdownloader.utility.MediaUtils;
import com.postdownloader.utility.NetworkUtils;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DownloadFragment extends Fragment {

    /**
     * The adapter is given this same list instance, so reloads clear and refill it in place rather
     * than replacing it; assigning a new list would leave the adapter showing stale data.
     */
    public ArrayList<Story> stories = new ArrayList<>();
    public SavedMediaAdapter adapter;
    SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private FragmentInteractionListener listener;
    private AdView adView;
    private TextView noDataView;
    View rootView;
    /**
     * Set only in onCreateOptionsMenu and reused by onPrepareOptionsMenu to re-inflate the menu.
     */
    private MenuInflater menuInflater;
    public Menu menu;
    public static DownloadFragment newInstance() {
        DownloadFragment fragment = new DownloadFragment();
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later grid taps are not forwarded to the detached activity; the click handler
        // checks for null first.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes files added or removed elsewhere appear when the user
        // returns.
        refreshContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // SelectAll, Share, Repost and actionRate act and then fall through to the superclass
        // result; only actionShare and Delete return true directly.
        if (item.getItemId() == R.id.SelectAll) {
            if (adapter != null) {
                adapter.toggleSelectAll();
            }
        } else if (item.getItemId() == R.id.Share) {
            if (adapter != null) {
                adapter.shareSelected();
            }
        } else if (item.getItemId() == R.id.Repost) {
            if (adapter != null) {
                adapter.saveSelected();
            }
        }else if (item.getItemId() == R.id.actionRate) {
            if(getContext() != null){
                ImageSaver.rateApp(getContext());
            }

        }else if (item.getItemId() == R.id.actionShare) {
            if(getContext() != null){
                ImageSaver.shareApp(getContext());
            }
            return true;

        }else if (item.getItemId() == R.id.Delete) {
            if (adapter != null) {
                adapter.deleteSelected();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, neither onCreateOptionsMenu nor onPrepareOptionsMenu would be called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    public void reloadStories() {
        stories.clear();
        loadStories(stories);
    }

    /**
     * Builds the public Pictures path plus the nameFolder string, for example
     * Pictures/<nameFolder>. mkdir creates only that last directory, and its result is not
     * checked.
     */
    String getSavePath() {
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getPath() + File.separator + getResources().getString(R.string.nameFolder);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return path;
    }

    void hideRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Uses swipeRefresh, adapter and noDataView, which are assigned in onCreateView, so it must
     * run only after the view exists; onResume and the refresh gesture both satisfy this.
     */
    void refreshContent() {
        // Load stories and reset the refreshing icon
        reloadStories();
        hideRefreshing();

        // Exit selection mode
        if (adapter != null) {
            adapter.exitSelectionMode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.downloadfragment, container, false);

        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        adapter = new SavedMediaAdapter(getActivity(), stories, new ItemClickListener() {
            @Override
            public void onItemClick(String url) {
                if(listener != null){
                    listener.onStorySelected(url);
                }
            }
        }, this);

        recyclerView.setAdapter(adapter);

        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new RefreshListener());

        noDataView = rootView.findViewById(R.id.tvNoData);

        // Sets the empty-state label from the list as it stands now; loadStories sets it again
        // after each reload.
        if(stories.isEmpty()){
            noDataView.setVisibility(View.VISIBLE);
        }else{
            noDataView.setVisibility(View.GONE);
        }

        // All three conditions must hold. Otherwise the ad frame keeps whatever visibility the
        // layout gives it.
        if(getContext() != null && NetworkUtils.isNetworkAvailable(getContext())
                && !AdsPreferences.getInstance(requireContext()).isAdsRemoved()) {
            final FrameLayout frameLayout = rootView.findViewById(R.id.frmAdView);
            frameLayout.setVisibility(View.VISIBLE);
            adView = rootView.findViewById(R.id.adView);

            String deviceId = "YOUR_TEST_DEVICE_ID";
            AdRequest adRequest = new AdRequest
                    .Builder()
                    .addTestDevice(deviceId)
                    .build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Hides the whole container when loading fails, so no blank ad area is left in
                    // the layout.
                    frameLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {

                }
            });
        }
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        // The menu is cleared and rebuilt on each prepare, so a change in selection mode switches
        // between the two menus the next time the menu is prepared.
        if (adapter.selectionMode) {
            menuInflater.inflate(R.menu.selection_mode_menu, menu);
        } else {
            menuInflater.inflate(R.menu.menu, menu);
        }

        super.onPrepareOptionsMenu(menu);
    }

    void loadStories(ArrayList<Story> stories) {
        File f = new File(getSavePath());
        File[] files = f.listFiles();  // Get files from the save path

        // Add every saved file as a story
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    // The type is 1 for any file that MediaUtils does not report as a video, and 2
                    // for a video.
                    int mediaType = 1;
                    if(MediaUtils.isVideoFile(file.getAbsolutePath())){
                        mediaType = 2;
                    }
                    // The file's last-modified time is stored on each story because the sort below
                    // orders by it.
                    stories.add(new Story(file.getAbsolutePath(), "", mediaType, file.lastModified()));
                    adapter.notifyDataSetChanged();
                }
            }

            // Sorting runs once, after every file has been added, so each reload shows the whole
            // folder in date order.
            Collections.sort(stories, new StoryDateComparator());  // Sort the stories according to the date
            adapter.notifyDataSetChanged();

            if(stories.isEmpty()){
                noDataView.setVisibility(View.VISIBLE);
            }else{
                noDataView.setVisibility(View.GONE);
            }
        } else {
            // The folder can't be listed: the list, emptied by reloadStories, shows as empty.
            adapter.notifyDataSetChanged();
            noDataView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            // Failing at attach time means the listener is always set while the fragment is
            // attached.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        if (adapter.selectionMode) {
            inflater.inflate(R.menu.selection_mode_menu, menu);
        } else {
            inflater.inflate(R.menu.menu, menu);
        }

        // The menu and inflater are kept so onPrepareOptionsMenu can rebuild the menu later.
        this.menu = menu;
        this.menuInflater = inflater;
    }

    public interface FragmentInteractionListener {
        void onStorySelected(String storyId);
    }

    // Interface for adapter item click listener
    public interface ItemClickListener {
        void onItemClick(String storyId);
    }

    /**
     * Swipe-to-refresh runs the same reload as onResume, and hideRefreshing then stops the
     * spinner.
     */
    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            refreshContent();
        }
    }

    // Comparator: newest story first
    class StoryDateComparator implements Comparator<Story> {
        @Override
        public int compare(Story story1, Story story2) {
            // The arguments are swapped to get descending order. For example, if story1 has a time
            // of 1000 and story2 has 2000, the result is positive, so story1 sorts after the newer
            // story2.
            return story2.getLastModified().compareTo(story1.getLastModified());
        }
    }
}
