/*
 * Renders comments as list rows in a single layout, filling author name, comment text, icon avatar
 * and a relative age from each comment's user and creation time. A new row is inflated on every
 * getView call.
 */
package com.ralveto.lexicast.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveto.lexicast.R;
import com.ralveto.lexicast.parse.MyParseComment;
import com.ralveto.lexicast.parse.MyParseUser;
import com.ralveto.lexicast.tools.Toolbox;

import java.util.Date;
import java.util.List;

public class CommentArrayAdapter extends ArrayAdapter<MyParseComment> {
    private List<MyParseComment> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    public CommentArrayAdapter(Context context, List<MyParseComment> list) {
        // The superclass keeps the same list, so getCount and mList.get(position) agree on
        // positions.
        super(context, R.layout.comment_reply, list);

        mInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyParseComment comment = mList.get(position);
        // convertView is ignored, and every call inflates a fresh row.
        RelativeLayout theLayout = (RelativeLayout) mInflater.inflate(R.layout.comment_reply, null);

        // Pad the first ListView item
        if (position == 0) {
            // The first row gets 16 dp on three sides and 8 dp below; at density 3.0 that is 48
            // and 24 px.
            int moreDP = Math.round(Toolbox.pxFromDp(16));
            int lessDP = Math.round(Toolbox.pxFromDp(8));
            theLayout.setPadding(moreDP, moreDP, moreDP, lessDP);
        }

        // Author
        TextView author = (TextView) theLayout.findViewById(R.id.message_author);
        // Author and avatar both come from the comment's user, so each comment needs its user
        // available when bound.
        author.setText(comment.getUser().getVisibleName());

        // Message
        TextView message = (TextView) theLayout.findViewById(R.id.message_message);
        message.setText(comment.getComment());

        // Avatar
        TextView avatar = (TextView) theLayout.findViewById(R.id.message_avatar);
        avatar.setTypeface(Toolbox.LexiTypeface);
        avatar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        avatar.setText(MyParseUser.convertAvatar(comment.getUser().getAvatar()));
        avatar.setTextColor(MyParseUser.convertAvatarColor(comment.getUser().getAvatarColor()));

        // Age
        TextView age = (TextView) theLayout.findViewById(R.id.message_age);
        // Age in seconds, with thresholds at 60 s, 3600 s and 24 hours; division truncates, so
        // 3599 s reads "59 mins".
        long commentAge = (new Date().getTime() - comment.getCreatedAt().getTime()) / 1000;

        if (commentAge < 60) {
            age.setText("Now");
        } else if (commentAge < 3600) {
            commentAge = commentAge/60;
            if (commentAge == 1) {
                age.setText(commentAge + " min");
            } else {
                age.setText(commentAge + " mins");
            }
        } else if (commentAge/3600 < 24) {
            // 90000 s (25 hours) fails the 24-hour test and moves on to days, giving "1 day".
            commentAge = commentAge/3600;
            if (commentAge == 1) {
                age.setText(commentAge + " hour");
            } else {
                age.setText(commentAge + " hours");
            }
        } else {
            commentAge = commentAge/3600/24;
            if (commentAge == 1) {
                age.setText(commentAge + " day");
            } else {
                age.setText(commentAge + " days");
            }
        }

        return theLayout;
    }
}
