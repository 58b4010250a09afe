/*
 * Turns Firebase data messages into notifications. onMessageReceived forwards any message with a
 * non-empty data map to handlePush, which dispatches on the numeric push_type value. Types 1, 3
 * and 4 go to openPostActivity, which rebuilds a KattaPost from the JSON in the post entry, and
 * type 2 builds a profile intent from the follower JSON. Each path serializes its object with Gson
 * into intent extras and hands the intent to NotificationUtils. The video_link and imageCaption
 * fields are scratch state that each openPostActivity call rewrites before use.
 */
package com.solvavel.navra_bayko_jokes.service;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.solvavel.navra_bayko_jokes.KattaFullPostActivity;
import com.solvavel.navra_bayko_jokes.KattaUserProfileActivity;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.pojo.KattaPost;
import com.solvavel.navra_bayko_jokes.pojo.KattaUserDetails;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;
import com.solvavel.navra_bayko_jokes.util.NotificationUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BusFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = BusFirebaseMessagingService.class.getSimpleName();
    private String video_link, imageCaption;
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        new NotificationUtils(this);
        // Messages with no data entries end here without any notification.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            String title = remoteMessage.getData().get("title");
            handlePush(remoteMessage);
        }
    }

    private void handlePush(RemoteMessage remoteMessage) {
        new SharedPreferenceManager(this);
        final Map<String, String> pushResult = remoteMessage.getData();
        System.out.println("Push result " + pushResult);
        // push_type must be present and numeric. Integer.parseInt throws NumberFormatException for
        // a missing or non-numeric value, and nothing here catches it. Any other number, such as
        // 5, only reaches the default log line.
        switch (Integer.parseInt(pushResult.get("push_type"))) {
            case 1: // post
                // Types 1, 3 and 4 share one handler. The type number itself becomes the position
                // extra and the last showNotification argument, so a type 3 push yields position
                // 3.
                openPostActivity(pushResult, 1);
                break;
            case 2: // New follower
                try {
                    // The follower entry is a JSON string with user_name, profile_pic, user_id and
                    // status. A missing key makes get throw JSONException, which skips the
                    // notification.
                    JSONObject jsonObject = new JSONObject(pushResult.get("follower"));

                    KattaUserDetails userDetails = new KattaUserDetails(jsonObject.get("user_name").toString(),
                            jsonObject.get("profile_pic").toString(),
                            jsonObject.get("user_id").toString(),
                            jsonObject.get("status").toString());


                    Gson gson = new Gson();
                    // The profile activity receives the author as a Gson JSON string of
                    // KattaUserDetails, not as the raw follower JSON.
                    String author = gson.toJson(userDetails);

                    Intent intent = new Intent(this, KattaUserProfileActivity.class);
                    intent.putExtra("author", author);

                    // A notification is shown only when the payload title equals the app_name
                    // string resource. With any other title the intent is built but nothing is
                    // shown. A payload with no title entry fails on equals with a
                    // NullPointerException.
                    if (pushResult.get("title").equals(getResources().getString(R.string.app_name))) {
                        NotificationUtils notificationUtils = new NotificationUtils(this);
                        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the
                        // target activity when it is on top of the stack, instead of stacking a
                        // new one.
                        notificationUtils.showNotification(pushResult.get("title"), pushResult.get("message"),
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), -1);
                    }
            } catch (JSONException e) {
                    e.printStackTrace();
                System.out.println("What is the exception... " + pushResult.toString());
            }
                break;
            case 3:
                openPostActivity(pushResult, 3);

                break;
            case 4:
                openPostActivity(pushResult, 4);

                break;
            default:
                Log.d(TAG, "Message Notification Body: ");
                break;
        }
        System.out.println("Push Result..........." + pushResult.toString());
    }

    /**
     * Rebuilds a post from the post JSON and notifies, passing unique_notification_id both as the
     * position extra and as the last showNotification argument. text, main_cat, image, timestamp
     * and image_name are required. A missing one throws JSONException, which is caught below, and
     * no notification appears. A non-numeric timestamp throws NumberFormatException, which is not
     * caught.
     */
    public void openPostActivity(Map<String, String> pushResult, int unique_notification_id) {
        try {
            JSONObject jsonObject = new JSONObject(pushResult.get("post"));
            // author must be a nested JSON object. It is passed on as raw JSON text in the author
            // extra.
            JSONObject jsonObjectAuthor = (JSONObject) jsonObject.get("author");

            // opt returns null only for an absent key, so an absent video_link becomes the string
            // "null". A JSON null value goes through get instead and also turns into "null"
            // through JSONObject.NULL.toString().
            if (jsonObject.opt("video_link") == null) {
                video_link = "null";
                System.out.println("null");
            } else {
                video_link = jsonObject.get("video_link").toString();
            }

            // An absent image_caption becomes "no text", while an explicit JSON null becomes the
            // string "null".
            if (jsonObject.opt("image_caption") == null) {
                imageCaption = "no text";
            } else {
                imageCaption = jsonObject.get("image_caption").toString();
            }

            KattaPost post = new KattaPost();
            // The post id comes from the top-level post_id entry, not from inside the post JSON.
            post.setPostId(pushResult.get("post_id"));
            post.setText(jsonObject.get("text").toString());
            post.setMain_cat(jsonObject.get("main_cat").toString());
            post.setImage(jsonObject.get("image").toString());
            post.setTimestamp(Long.parseLong(jsonObject.get("timestamp").toString()));
            post.setImage_name(jsonObject.get("image_name").toString());
            post.setVideo_link(video_link);
            post.setImage_caption(imageCaption);

            Gson gson = new Gson();
            String postString = gson.toJson(post);

            Intent intent = new Intent(this, KattaFullPostActivity.class);
            intent.putExtra("author", jsonObjectAuthor.toString());
            intent.putExtra("post", postString);
            intent.putExtra("position", unique_notification_id);

            Log.d(TAG, "KattaPost Obj  zz KattaAuthor: " + jsonObjectAuthor.toString());
            Log.d(TAG, "KattaPost Obj  zz post: " + post);
            Log.d(TAG, "KattaPost Obj  zz post: " + postString.toString());


            // This is the same app_name title gate as in the follower case.
            if (pushResult.get("title").equals(getResources().getString(R.string.app_name))) {
                NotificationUtils notificationUtils = new NotificationUtils(this);
                notificationUtils.showNotification(pushResult.get("title"), pushResult.get("message"),
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), unique_notification_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("JSON Exception..............." + e.getMessage());
        }
    }

    /**
     * Parses exactly like the two-argument overload, with three differences: position is fixed at
     * 1, the last showNotification argument is -1, and the notification is shown without checking
     * the title.
     */
    public void openPostActivity(Map<String, String> pushResult) {
        try {
            JSONObject jsonObject = new JSONObject(pushResult.get("post"));
            JSONObject jsonObjectAuthor = (JSONObject) jsonObject.get("author");

            if (jsonObject.opt("video_link") == null) {
                video_link = "null";
                System.out.println("null");
            } else {
                video_link = jsonObject.get("video_link").toString();
            }

            if (jsonObject.opt("image_caption") == null) {
                imageCaption = "no text";
            } else {
                imageCaption = jsonObject.get("image_caption").toString();
            }

            KattaPost post = new KattaPost();
            post.setPostId(pushResult.get("post_id"));
            post.setText(jsonObject.get("text").toString());
            post.setMain_cat(jsonObject.get("main_cat").toString());
            post.setImage(jsonObject.get("image").toString());
            post.setTimestamp(Long.parseLong(jsonObject.get("timestamp").toString()));
            post.setImage_name(jsonObject.get("image_name").toString());
            post.setVideo_link(video_link);
            post.setImage_caption(imageCaption);

            Gson gson = new Gson();
            String postString = gson.toJson(post);

            Intent intent = new Intent(this, KattaFullPostActivity.class);
            intent.putExtra("author", jsonObjectAuthor.toString());
            intent.putExtra("post", postString);
            intent.putExtra("position", 1);

            Log.d(TAG, "KattaPost Obj  zz KattaAuthor: " + jsonObjectAuthor.toString());
            Log.d(TAG, "KattaPost Obj  zz post: " + post);
            Log.d(TAG, "KattaPost Obj  zz post: " + post.toString());

            NotificationUtils notificationUtils = new NotificationUtils(this);
            notificationUtils.showNotification(pushResult.get("title"), pushResult.get("message"),
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), -1);

        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("JSON Exception..............." + e.getMessage());
        }
    }
}
