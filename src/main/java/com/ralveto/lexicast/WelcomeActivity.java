/*
 * Entry screen that shows a four-page swipeable tutorial on first launch, or goes straight to
 * LoginActivity when a saved flag says the tutorial was already seen. Both buttons clear that flag
 * in the app's private preferences before starting LoginActivity. The sign-up button adds an extra
 * so the login screen knows the user picked sign-up. MyPagerAdapter builds each tutorial page on
 * demand.
 */
package com.ralveto.lexicast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class WelcomeActivity extends Activity {
    public static final int LOGIN_RESULT = 101;
    public static final int SIGNUP_RESULT = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        final SharedPreferences sharedPref = getSharedPreferences(
                "com.ralveto.lexicast", Context.MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install sees the tutorial.
        boolean firstLaunch = sharedPref.getBoolean("firstLaunch", true);

        if (!firstLaunch) {
            // Later launches skip the tutorial and open the login screen at once.
            startActivity(new Intent(this, LoginActivity.class));
        } else { // show tutorial
            ViewPager tutorial = (ViewPager) findViewById(R.id.tutorialPages);
            MyPagerAdapter adp = new MyPagerAdapter(this);
            tutorial.setAdapter(adp);
        }
    }

    public void clickLogin(View view) {
        getSharedPreferences(
                "com.ralveto.lexicast", Context.MODE_PRIVATE).edit().putBoolean("firstLaunch", false).commit();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    public void clickSignup(View view) {
        getSharedPreferences(
                "com.ralveto.lexicast", Context.MODE_PRIVATE).edit().putBoolean("firstLaunch", false).commit();
        Intent intent = new Intent(this, LoginActivity.class);
        // Sign-up also goes through LoginActivity; this extra tells it the user chose sign-up
        // here.
        intent.putExtra("welcomeSignup", true);
        startActivity(intent);
    }

    /**
     * Adapter for the fixed tutorial pages. Each page view is inflated in instantiateItem and the
     * view itself is returned as the page key, which is why isViewFromObject compares identity.
     */
    private static class MyPagerAdapter extends PagerAdapter {

        private Context mContext;
        private LayoutInflater mInflater;

        public MyPagerAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v;

            // Every page but the last uses the layout without login buttons; with a count of 4,
            // positions 0 to 2 get tutorial_no_login and position 3 gets tutorial_with_login.
            if (position < getCount() - 1) {
                v = mInflater.inflate(R.layout.tutorial_no_login, null);
            } else {
                v = mInflater.inflate(R.layout.tutorial_with_login, null);
            }

            ImageView iv = (ImageView) v.findViewById(R.id.tutorial_image);
            // Each position picks its own image, and the default branch covers position 3.
            switch (position) {
                case 0:
                    iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.walk1_1920));
                    break;
                case 1:
                    iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.walk2_1920));
                    break;
                case 2:
                    iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.walk3_1920));
                    break;
                default:
                    iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.walk4_1920));
                    break;
            }

            // The adapter adds the view to the container itself, and destroyItem removes that same
            // view when the pager drops the page.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            container.removeView(v);
        }
    }

}
