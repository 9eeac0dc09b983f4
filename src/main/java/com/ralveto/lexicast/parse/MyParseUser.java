/*
 * Parse user subclass (class "_User") with profile fields: display name, listen and cast ranges,
 * avatar index and colour, and a JSON array of push subscription names. putSubscription and
 * removeSubscription change that array only locally, so the caller must save the user to send the
 * change to the server, as NewMessageActivity does. Two static tables map avatar and colour
 * indexes to a display string and a colour, and their lookups fall back to entry 0.
 */
package com.ralveto.lexicast.parse;

import android.graphics.Color;

import com.parse.ParseClassName;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

@ParseClassName("_User")
public class MyParseUser extends ParseUser {
    /**
     * Avatar index 0 to 19 mapped to its display string; read through convertAvatar.
     */
    public static Map<Integer, String> avatarMap = new HashMap<Integer, String>();
    static {
        avatarMap.put(0, "\ue600");
        avatarMap.put(1, "\ue601");
        avatarMap.put(2, "\ue602");
        avatarMap.put(3, "\ue603");
        avatarMap.put(4, "\ue604");
        avatarMap.put(5, "\ue605");
        avatarMap.put(6, "\ue606");
        avatarMap.put(7, "\ue607");
        avatarMap.put(8, "\ue608");
        avatarMap.put(9, "\ue609");
        avatarMap.put(10, "\ue610");
        avatarMap.put(11, "\ue611");
        avatarMap.put(12, "\ue612");
        avatarMap.put(13, "\ue613");
        avatarMap.put(14, "\ue614");
        avatarMap.put(15, "\ue615");
        avatarMap.put(16, "\ue616");
        avatarMap.put(17, "\ue617");
        avatarMap.put(18, "\ue618");
        avatarMap.put(19, "\ue619");
    }
    /**
     * Colour index 0 to 9 mapped to the int produced by Color.parseColor; read through
     * convertAvatarColor.
     */
    public static Map<Integer, Integer> avatarColorMap = new HashMap<Integer, Integer>();
    static {
        avatarColorMap.put(0, Color.parseColor("#FFB300"));    // Vivid Yellow
        avatarColorMap.put(1, Color.parseColor("#803E75"));    // Strong Purple
        avatarColorMap.put(2, Color.parseColor("#FF6800"));    // Vivid Orange
        avatarColorMap.put(3, Color.parseColor("#A6BDD7"));    // Very Light Blue
        avatarColorMap.put(4, Color.parseColor("#C10020"));    // Vivid Red
        avatarColorMap.put(5, Color.parseColor("#007D34"));    // Vivid Green
        avatarColorMap.put(6, Color.parseColor("#F6768E"));    // Strong Purplish Pink
        avatarColorMap.put(7, Color.parseColor("#00538A"));    // Strong Blue
        avatarColorMap.put(8, Color.parseColor("#7F180D"));    // Strong Reddish Brown
        avatarColorMap.put(9, Color.parseColor("#000000"));    // Black
    }

    public MyParseUser() {
        super();
    }

    /**
     * The username is stored as given; SignupActivity lowercases it before calling.
     */
    public MyParseUser(String _email, String _username, String _password, String _visibleName) {
        super();
        this.setEmail(_email);
        this.setUsername(_username);
        this.setPassword(_password);
        this.put("visibleName", _visibleName);
    }

    public int getListenRange() {
        return getInt("listenRange");
    }

    public int getCastRange() {
        return getInt("castRange");
    }

    public String getVisibleName() {
        return getString("visibleName");
    }

    public JSONArray getSubscriptions() {
        return getJSONArray("subscriptions");
    }

    /**
     * Scans for an equal entry and changes nothing if one is found. An unset array is replaced by
     * a new one, so adding "comment_abc_u1" to a user with no subscriptions stores
     * ["comment_abc_u1"].
     */
    public void putSubscription(String newSub) {
        JSONArray subs = getJSONArray("subscriptions");
        int subIndex = -1;
        for (int i = 0; subs != null && i < subs.length(); i++) {
            if (subs.optString(i).equals(newSub)) {
                subIndex = i;
                break;
            }
        }
        // only add subscriptions that are not stored yet
        if (subIndex == -1) {
            if (subs == null) {
                subs = new JSONArray();
            }
            subs.put(newSub);
            // Storing the array with put marks the field for the next save.
            put("subscriptions", subs);
        }
    }

    /**
     * Removes only the first entry equal to delSub and returns it, or returns null when there is
     * no match or the array is unset. For example, removing "b" from ["a","b","b"] leaves
     * ["a","b"]. The remaining entries are copied into a new array that replaces the field.
     */
    public String removeSubscription(String delSub) {
        JSONArray subs = getJSONArray("subscriptions");
        String removed = null;
        int removeIndex = -1;
        for (int i = 0; subs != null && i < subs.length(); i++) {
            if (subs.optString(i).equals(delSub)) {
                removed = subs.optString(i);
                removeIndex = i;
                break;
            }
        }
        if (removeIndex >= 0) {
            JSONArray newSubscriptions = new JSONArray();
            for (int i = 0; subs != null && i < subs.length(); i++) {
                if (i != removeIndex) {
                    // opt keeps each remaining element as it was stored.
                    newSubscriptions.put(subs.opt(i));
                }
            }
            put("subscriptions", newSubscriptions);
        }
        return removed;
    }

    public int getAvatar() {
        return getInt("avatar");
    }

    public void setAvatar(int avatar) {
        put("avatar", avatar);
    }

    public int getAvatarColor() {
        return getInt("avatarColor");
    }

    public void setAvatarColor(int color) {
        put("avatarColor", color);
    }

    /**
     * A key missing from the table falls back to entry 0, so convertAvatar(25) returns the string
     * for 0 while convertAvatar(3) returns the string for 3.
     */
    public static String convertAvatar(int avatar) {
        return (avatarMap.get(avatar) == null) ? avatarMap.get(0) : avatarMap.get(avatar);
    }

    /**
     * Uses the same fallback as convertAvatar, so an index of 12 gives the colour stored at key 0.
     */
    public static Integer convertAvatarColor(int avatarColor) {
        return (avatarColorMap.get(avatarColor) == null) ? avatarColorMap.get(0) : avatarColorMap.get(avatarColor);
    }
}
