/*
 * Lists the users from a search response, one row per user with avatar, username and full name.
 * Rows read straight from response.getUsers(), so setResponse swaps in new data and redraws all
 * rows. A row tap reports the user as a story click and an avatar tap as an avatar click to the
 * UserStoryListener.
 */
package app.download.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.postdownloader.model.SearchUserInfoResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

public class UserStoryAdapter extends RecyclerView.Adapter<UserStoryAdapter.UserViewHolder> {
  private Context context;
  private SearchUserInfoResponse response;
  private UserStoryListener listener;

  @Override
  public int getItemCount() {
    // Both the response and its user list must be non-null whenever the RecyclerView asks for the
    // count.
    return this.response.getUsers().size();
  }

  public class UserViewHolder extends RecyclerView.ViewHolder {
    CircleImageView avatar;
    TextView usernameView;
    TextView fullnameView;

    public UserViewHolder(View view) {
      super(view);
      this.avatar = view.findViewById(R.id.imgAvatar);
      this.usernameView = view.findViewById(R.id.tvUsername);
      this.fullnameView = view.findViewById(R.id.tvFullname);
    }
  }

  public interface UserStoryListener {
    void onStoryClick(SearchUserInfoResponse.User user);
    void onAvatarClick(SearchUserInfoResponse.User user);
  }

  public UserStoryAdapter(Context context, SearchUserInfoResponse response, UserStoryListener userStoryListener) {
    this.context = context;
    this.response = response;
    this.listener = userStoryListener;
  }

  public void setResponse(SearchUserInfoResponse searchUserInfoResponse) {
    this.response = searchUserInfoResponse;
    notifyDataSetChanged();
  }

  @Override
  public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // Uses the same row layout and view ids as ReelsTrayAdapter.
    return new UserViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_user_story, viewGroup, false));
  }

  @Override
  public void onBindViewHolder(UserViewHolder userViewHolder, int position) {
    final SearchUserInfoResponse.User user = this.response.getUsers().get(position);
    // Image, texts and both listeners are set on every bind, so a recycled row never keeps an
    // earlier user's data.
    Glide.with(this.context).load(user.getProfilePicUrl()).into(userViewHolder.avatar);
    userViewHolder.usernameView.setText(user.getUsername());
    userViewHolder.fullnameView.setText(user.getFullname());
    userViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Both listeners hold the user bound here rather than a position, so they report that user
        // even if the list later shifts.
        listener.onStoryClick(user);
      }
    });
    userViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        listener.onAvatarClick(user);
      }
    });
  }
}
