/*
 * Renders chat messages as list rows, picking a self or other layout by matching the sender's
 * object id against the logged-in Parse user. It then fills the message text, the icon avatar and
 * a relative age. Each getView call inflates a new row and ignores convertView.
 */
package com.ralveto.lexicast.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParseUser;
import com.ralveto.lexicast.R;
import com.ralveto.lexicast.parse.MyParseChat;
import com.ralveto.lexicast.parse.MyParseUser;
import com.ralveto.lexicast.tools.Toolbox;

import java.util.Date;
import java.util.List;

public class ChatArrayAdapter extends ArrayAdapter<MyParseChat> {

    private List<MyParseChat> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    public ChatArrayAdapter(Context context, List<MyParseChat> list) {
        // The same list object goes to the superclass, so ArrayAdapter's count and
        // mList.get(position) index the same items.
        super(context, R.layout.chat_other, list);

        mInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MyParseChat theMessage = mList.get(position);
        final RelativeLayout theLayout;

        // Reads the current user's object id directly, so a logged-in user is required here.
        if (theMessage.getUserFrom().getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
            theLayout = (RelativeLayout) mInflater.inflate(R.layout.chat_self, null);
        } else {
            theLayout = (RelativeLayout) mInflater.inflate(R.layout.chat_other, null);
        }

        // Pad the first ListView item
        if (position == 0) {
            // The first row gets 16 dp padding on left, top and right and 8 dp below; at density
            // 2.0 that is 32 and 16 px.
            int moreDP = Math.round(Toolbox.pxFromDp(16));
            int lessDP = Math.round(Toolbox.pxFromDp(8));
            theLayout.setPadding(moreDP, moreDP, moreDP, lessDP);
        }



        // Message
        TextView message = (TextView) theLayout.findViewById(R.id.message_message);
        message.setText(theMessage.getMessage());

        // Avatar
        TextView avatar = (TextView) theLayout.findViewById(R.id.message_avatar);
        avatar.setTypeface(Toolbox.LexiTypeface);
        avatar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        avatar.setText(MyParseUser.convertAvatar(theMessage.getUserFrom().getAvatar()));
        avatar.setTextColor(MyParseUser.convertAvatarColor(theMessage.getUserFrom().getAvatarColor()));

        // Age
        TextView age = (TextView) theLayout.findViewById(R.id.message_age);
        // Seconds since creation by the device clock; a creation time ahead of the clock gives a
        // negative age, which falls into the "Now" case.
        long messageAge = (new Date().getTime() - theMessage.getCreatedAt().getTime()) / 1000;

        if (messageAge < 60) {
            age.setText("Now");
        } else if (messageAge < 3600) {
            // Truncating division: 150 s gives 2 mins, and 119 s still gives 1 min.
            messageAge = messageAge/60;
            if (messageAge == 1) {
                age.setText(messageAge + " min");
            } else {
                age.setText(messageAge + " mins");
            }
        } else if (messageAge/3600 < 24) {
            // 7200 s gives 2 hours, and 86399 s still gives 23 hours.
            messageAge = messageAge/3600;
            if (messageAge == 1) {
                age.setText(messageAge + " hour");
            } else {
                age.setText(messageAge + " hours");
            }
        } else {
            // From 86400 s on, days are shown: 90000 s gives 1 day, 200000 s gives 2 days.
            messageAge = messageAge/3600/24;
            if (messageAge == 1) {
                age.setText(messageAge + " day");
            } else {
                age.setText(messageAge + " days");
            }
        }

        return theLayout;
    }
}
