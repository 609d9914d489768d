/*
 * Shows each string item as a cell with a label and an icon, and turns a tap into a share call on
 * the hosting activity. The activity passed in is both the inflater source and the ShareActivity
 * target, so it must implement that interface or a tap throws ClassCastException.
 */
package com.evnoza.staystrong.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoza.staystrong.R;
import com.evnoza.staystrong.util.ShareActivity;

import java.util.ArrayList;

// One cell per social channel; a tap shares through the activity.
public class ShareIntentListAdapter extends ArrayAdapter {

    Activity activity;
    int layoutId;

    public ShareIntentListAdapter(Activity activity, int layoutId, ArrayList items) {
        super(activity, layoutId, items);
        this.activity = activity;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell on every call; convertView is never reused.
        View cell = activity.getLayoutInflater().inflate(layoutId, parent, false);
        // Items are cast to String, so the list must hold strings only; final so the listener can
        // capture it.
        final String item = (String) getItem(position);
        ((TextView) cell.findViewById(R.id.text1)).setText(item);
        ((ImageView) cell.findViewById(R.id.imageButton)).setImageResource(item.equals("Facebook") ? R.drawable.ico_fb : R.drawable.ico_twitter);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact text "Facebook" goes to Facebook; every other item, e.g.
                // "Twitter", tweets.
                if (item.equals("Facebook")) {
                    ((ShareActivity) activity).shareOnFacebook();
                } else {
                    ((ShareActivity) activity).shareOnTwitter();
                }
            }
        });
        return cell;
    }
}
