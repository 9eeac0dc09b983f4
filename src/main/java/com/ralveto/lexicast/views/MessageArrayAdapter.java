/*
 * Renders feed messages as list rows showing icon avatar, text, author, comment count and relative
 * age. A tap opens CommentActivity, and a long press offers Chat, Comment and Cancel in a dialog.
 * Both comment paths build the intent extras from the row's own TextViews, so the comment screen
 * receives the exact avatar glyph, color, text, age and author the row displayed when it was
 * bound. Chat is offered only when the message's user is not the current user.
 */
package com.ralveto.lexicast.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParseUser;
import com.ralveto.lexicast.ChatActivity;
import com.ralveto.lexicast.CommentActivity;
import com.ralveto.lexicast.R;
import com.ralveto.lexicast.parse.MyParseMessage;
import com.ralveto.lexicast.parse.MyParseUser;
import com.ralveto.lexicast.tools.Toolbox;

import java.util.Date;
import java.util.List;

public class MessageArrayAdapter extends ArrayAdapter<MyParseMessage> {

    private List<MyParseMessage> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    public MessageArrayAdapter(Context context, List<MyParseMessage> list) {
        // The list is shared with the superclass, so its count lines up with mList indices; since
        // getView is overridden, the layout passed here does not shape the rows.
        super(context, R.layout.message, list);

        mInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated per call and convertView is ignored, so each row's listeners
        // capture only its own views and message.
        final RelativeLayout theLayout = (RelativeLayout) mInflater.inflate(R.layout.message, null);

        // Pad the first listView item
        if (position == 0) {
            // The first row gets 16 dp on three sides and 8 dp below; at density 2.0 that is 32
            // and 16 px.
            int moreDP = Math.round(Toolbox.pxFromDp(16));
            int lessDP = Math.round(Toolbox.pxFromDp(8));
            theLayout.setPadding(moreDP, moreDP, moreDP, lessDP);
        }

        final MyParseMessage theMessage = mList.get(position);

        // Avatar
        final TextView avatar = (TextView) theLayout.findViewById(R.id.message_avatar);
        avatar.setTypeface(Toolbox.LexiTypeface);
        avatar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        avatar.setText(MyParseUser.convertAvatar(theMessage.getUser().getAvatar()));
        // The color set here is read back at tap time through getTextColors().getDefaultColor().
        avatar.setTextColor(MyParseUser.convertAvatarColor(theMessage.getUser().getAvatarColor()));

        // Message
        final TextView message = (TextView) theLayout.findViewById(R.id.message_message);
        message.setText(theMessage.getMessage());

        // Author
        final TextView author = (TextView) theLayout.findViewById(R.id.message_author);
        author.setText(theMessage.getUser().getVisibleName());

        // Number of Comments
        TextView numComments = (TextView) theLayout.findViewById(R.id.message_num_comments);
        // 0 clears the text, 1 gives " - 1 comment", and any other count, such as 5, gives " - 5
        // comments".
        switch (theMessage.getNumComments()) {
            case 0:
                numComments.setText("");
                break;
            case 1:
                numComments.setText(" - 1 comment");
                break;
            default:
                numComments.setText(" - " + theMessage.getNumComments() + " comments");
                break;
        }

        // Age
        final TextView age = (TextView) theLayout.findViewById(R.id.message_age);
        // Age of the message in seconds. The thresholds match the chat and comment adapters.
        long messageAge = (new Date().getTime() - theMessage.getCreatedAt().getTime()) / 1000;

        // A negative age, from a creation time ahead of the device clock, also reads "Now".
        if (messageAge < 60) {
            age.setText("Now");
        } else if (messageAge < 3600) {
            messageAge = messageAge/60;
            if (messageAge == 1) {
                age.setText(messageAge + " min");
            } else {
                age.setText(messageAge + " mins");
            }
        } else if (messageAge/3600 < 24) {
            // Truncating division: 5400 s gives 1 hour, and 86399 s gives 23 hours; 86400 s and
            // beyond fall through to days.
            messageAge = messageAge/3600;
            if (messageAge == 1) {
                age.setText(messageAge + " hour");
            } else {
                age.setText(messageAge + " hours");
            }
        } else {
            messageAge = messageAge/3600/24;
            if (messageAge == 1) {
                age.setText(messageAge + " day");
            } else {
                age.setText(messageAge + " days");
            }
        }

        // Set the Comment onClickListener
        theLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These keys and values must match those in the long-press Comment button below,
                // since both open the same screen.
                Intent comment = new Intent(mContext, CommentActivity.class);
                comment.putExtra("messageId", theMessage.getObjectId());
                comment.putExtra("userId", theMessage.getUser().getObjectId());
                comment.putExtra("messageAvatar", avatar.getText());
                comment.putExtra("messageAvatarColor", avatar.getTextColors().getDefaultColor());
                comment.putExtra("messageMessage", message.getText());
                // Sends the age string computed when the row was bound, not a fresh age at tap
                // time.
                comment.putExtra("messageAge", age.getText());
                comment.putExtra("messageAuthor", author.getText());

                mContext.startActivity(comment);
            }
        });

        // Returning true below consumes the long press, so the tap listener does not also fire.
        theLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                alertBuilder.setTitle(theMessage.getUser().getVisibleName());
                alertBuilder.setMessage("Do you wish to comment or chat with "
                        + theMessage.getUser().getVisibleName() + "?");

                // Uses equals on the user objects; when they are equal the dialog has no Chat
                // button, leaving Comment and Cancel.
                if (!theMessage.getUser().equals(ParseUser.getCurrentUser())) {
                    alertBuilder.setPositiveButton("Chat",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent chat = new Intent(mContext, ChatActivity.class);
                                    // The chat screen receives only the other user's object id.
                                    chat.putExtra("userId", theMessage.getUser().getObjectId());
                                    mContext.startActivity(chat);
                                }
                            });
                }
                // The neutral button repeats the tap handler's extras.
                alertBuilder.setNeutralButton("Comment",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent comment = new Intent(mContext, CommentActivity.class);
                                comment.putExtra("messageId", theMessage.getObjectId());
                                comment.putExtra("userId", theMessage.getUser().getObjectId());
                                comment.putExtra("messageAvatar", avatar.getText());
                                comment.putExtra("messageAvatarColor", avatar.getTextColors().getDefaultColor());
                                comment.putExtra("messageMessage", message.getText());
                                comment.putExtra("messageAge", age.getText());
                                comment.putExtra("messageAuthor", author.getText());

                                mContext.startActivity(comment);
                            }
                        });
                // A null listener makes Cancel just dismiss the dialog.
                alertBuilder.setNegativeButton("Cancel", null);
                alertBuilder.show();
                return true;
            }
        });

        return theLayout;
    }
}
