/*
 * Feeds the leaderboard ListView from a list of backend user objects, building each row's rank,
 * name, score, attempt count and rounded profile photo. getView reads the score column chosen by
 * the public topScore flag, so a caller that flips the flag must refresh the list before the rows
 * change. Photos arrive later, through ImageDownloader's background thread.
 */
package com.evnoza.staystrong.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evnoza.staystrong.R;
import com.evnoza.staystrong.util.ImageDownloader;
import com.makeramen.RoundedImageView;
import com.parse.ParseObject;

import java.util.List;

// One row per user: rank, photo, name, score (topScore, or topAllScore when the flag is off) and attempts.
public class LeaderboardAdapter extends ArrayAdapter<ParseObject> {

    /**
     * Defaults to false, so rows show topAllScore until a caller sets it to true.
     */
    public boolean topScore;
    ImageDownloader imageDownloader = new ImageDownloader();

    public LeaderboardAdapter(Context context, List<ParseObject> users) {
        super(context, R.layout.leaderboard_list, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row each time, so that a photo still on its way lands in its own row.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.leaderboard_list, parent, false);
        // Rank comes from list position alone, so the list must already be in ranking order:
        // position 0 shows "1".
        ParseObject user = getItem(position);
        ((TextView) row.findViewById(R.id.rank_number)).setText(String.valueOf(position + 1));
        ((TextView) row.findViewById(R.id.user_name)).setText(user.getString("userName"));
        ((TextView) row.findViewById(R.id.user_score)).setText(String.valueOf(user.getInt(topScore ? "topScore" : "topAllScore")));
        ((TextView) row.findViewById(R.id.user_attempts)).setText(String.valueOf(user.getInt("attemptsCount")));
        String url = user.getString("profilePhotoUrl");
        // A null or empty URL leaves the layout's own image in place.
        if (url != null && !url.equals("")) {
            // Radius 255, no background mutation and no oval; the download runs on its own thread
            // and sets the image later.
            imageDownloader.downloadImage(url, (RoundedImageView) row.findViewById(R.id.profile_pic), 255, false, false);
        }
        return row;
    }
}
