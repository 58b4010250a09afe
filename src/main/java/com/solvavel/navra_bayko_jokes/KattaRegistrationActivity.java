/*
 * Signs a user in with a Google account, then signs them in to Firebase Auth and registers or
 * loads their profile in the Firebase database. The flow runs from googleSignIn to the sign-in
 * intent, then onActivityResult, handleGoogleSignInResult and firebaseAuthWithGoogle, which starts
 * checkWhetherAccountExists. That read either caches the stored profile, or writes a default one
 * through addData. Both paths end in updateInstallationToken, whose LogToken callback onTokenAdded
 * opens the home screen through callNextActivity. The steps share userId, one progress dialog and
 * the SharedPreferenceManager keys "signup", "user_data" and "post", and a user with "signup" set
 * skips the flow.
 */
package com.solvavel.navra_bayko_jokes;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.solvavel.navra_bayko_jokes.adapter.KattaSplashViewPagerAdapter;
import com.solvavel.navra_bayko_jokes.helper.CustomRequest;
import com.solvavel.navra_bayko_jokes.pojo.KattaAuthor;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;
import com.solvavel.navra_bayko_jokes.util.KattaFirebaseLinks;
import com.solvavel.navra_bayko_jokes.util.LogToken;
import com.solvavel.navra_bayko_jokes.util.NetworkConnection;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class KattaRegistrationActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, LogToken.AddTokenListener {

    /**
     * Request code for the storage permission request; handlePermissionResult acts only on results
     * carrying this code.
     */
    private static final int MY_PERMISSIONS_WRITE = 100;
    private DatePickerDialog fromDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    /**
     * Day, zero-based month and year picked in the birthday dialog, so 5 March 2001 is stored as
     * 5, 2, 2001.
     */
    int birth_date, birth_month, birth_year;
    DatabaseReference databaseReference;
    Button btn_google_sign_in;
    /**
     * Request code given to startActivityForResult, so onActivityResult can recognise the Google
     * sign-in result.
     */
    private static final int RC_SIGN_IN = 103;
    private GoogleApiClient mGoogleApiClient;
    private String TAG = "Signup";
    SharedPreferenceManager sfm;
    private String tag_json_obj_email = "tag_json_obj_email";
    /**
     * Firebase uid of the signed-in user, set in handleFirebaseAuthResult and used to build the
     * profile and posts paths and to store the device token.
     */
    String userId;
    private FirebaseAuth mAuth;
    NetworkConnection networkConnection;
    /**
     * Shared by all sign-in steps: created in googleSignIn, replaced in addData, and dismissed on
     * each failure branch or in onTokenAdded.
     */
    private ProgressDialog mProgressDialog;
    KattaSplashViewPagerAdapter myPagerAdapter;
    String mob_num;
    PendingIntent pendingIntent;
    public AlarmManager alarmManager;
    Intent alarmIntent;
    private String key;
    public static  final String DEVICE_TOKEN = "device_token";
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.katta_splash_viewpager_item);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(KattaRegistrationActivity.this);
        trackerAnalytics();
        requestStoragePermission();

        sfm = new SharedPreferenceManager(this);
        // Intializing google button
        btn_google_sign_in = (Button) findViewById(R.id.google_sign_in);
        btn_google_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleSignIn();
            }
        });
        // Root reference; addData writes its profile path relative to it.
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // Formats dates as day-month-year with padding, so 5 March 2001 gives "05-03-2001".
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        mAuth = FirebaseAuth.getInstance();
        networkConnection = new NetworkConnection(KattaRegistrationActivity.this);
        //If the user has already signed up, go straight to the home screen
        if (sfm.getBoolean("signup")) {
            System.out.println("Current user...... " + FirebaseAuth.getInstance().getCurrentUser().getUid());
            Intent i = new Intent(KattaRegistrationActivity.this, KattaHomeActivity.class);
            startActivity(i);
            // finish only schedules the close, so the rest of onCreate still runs and builds the
            // API client.
            finish();
        }

        setDateTimeField();
        // enableAutoManage ties the client to this activity's lifecycle and reports failures to
        // onConnectionFailed; the web client ID makes the account carry an ID token, which
        // firebaseAuthWithGoogle needs for its credential.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .build())
                .build();

    }

    // Launching signin intent
    private void launchSignInIntent() {
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(intent, RC_SIGN_IN);
    }

    //On clicking google button
    public void googleSignIn() {
        // The dialog is not cancellable, so every path that ends the flow has to dismiss it;
        // without a network only a toast is shown and no dialog is made.
        if (networkConnection.isNetworkAvailable()) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            //logEvent
            FlurryAgent.logEvent(getResources().getString(R.string.google_sign_in_flurry));
            // FireBaseAnalytic
            Bundle params = new Bundle();
            params.putString("Google_sign_in_button_click", "Google_sign_in_button_click");
            mFirebaseAnalytics.logEvent("Google_sign_in_button_click", params);

            launchSignInIntent();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    /* Connection failed while try to login with google account */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    //Activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /****************** Getting result after signin email id ******************/
        if (requestCode == RC_SIGN_IN) {
            // A null result is skipped, and only a successful one goes on to Firebase.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null)
                handleGoogleSignInResult(result);

        }
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.getStatus());
        // On failure the dialog from googleSignIn is dismissed, so the user can press the button
        // again.
        if (result.isSuccess()) {
            // Signed in successfully, authenticate with Firebase.
            GoogleSignInAccount acct = result.getSignInAccount();
            firebaseAuthWithGoogle(acct);
        } else {
            // Sign-in failed.
            mProgressDialog.dismiss();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
            Log.d(TAG, "Google Sign-In failed.");
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGooogle:" + acct.getId());
        // The credential is built from the Google ID token alone, with no access token.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential).addOnSuccessListener(this, new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                // The database read starts first, but its callback runs later on the main thread,
                // after handleFirebaseAuthResult has set userId, which addData and
                // updateInstallationToken rely on.
                checkWhetherAccountExists(authResult.getUser());
                handleFirebaseAuthResult(authResult);
            }
        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The progress dialog shown in googleSignIn is non-cancellable, so it is
                        // dismissed here.
                        mProgressDialog.dismiss();
                        handleFirebaseAuthResult(null);
                    }
                });
    }

    //get user values if login is success
    private void handleFirebaseAuthResult(AuthResult authResult) {
        // A null result marks the failure path from the failure listener.
        if (authResult != null) {
            Log.d(TAG, "handleFirebaseAuthResult:SUCCESS");
            final FirebaseUser firebaseUser = authResult.getUser();
            userId = firebaseUser.getUid();
        } else {
            Toast.makeText(this, "Authentication failed.", Toast.LENGTH_SHORT).show();
        }
    }

    //Check whether the info is available in Database
    void checkWhetherAccountExists(final FirebaseUser firebaseUser) {
        DatabaseReference dbRef;

        // Reads people/<uid>/profile under the base reference that KattaFirebaseLinks supplies.
        dbRef = KattaFirebaseLinks.getPeopleRef().child(firebaseUser.getUid()).child("profile");
        // Read once: a lasting listener would also fire for the write made by addData and open
        // the home screen a second time.
        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                HashMap<String, Object> profileData;
                System.out.println("Datasnapshot sign up " + snapshot.toString());
                // Existing profile: a returning user, so no write is made.
                if (snapshot.exists()) {
                    System.out.println("User profile data " + snapshot.getValue());
                    // A key the stored profile lacks, such as the name or email of an account
                    // that has none, reads as null, as it was cached at the first sign-in.
                    profileData = (HashMap<String, Object>) snapshot.getValue();
                    // Set at once here, since the profile already exists in the database.
                    sfm.setBoolean("signup", true);
                    KattaAuthor data = new KattaAuthor(text(profileData.get(KattaFirebaseLinks.USER_NAME_KEY)), text(profileData.get(KattaFirebaseLinks.PROFILE_PIC_KEY)),
                            text(profileData.get(KattaFirebaseLinks.USER_ID_KEY)), text(profileData.get(KattaFirebaseLinks.USER_STATUS_KEY)), text(profileData.get(KattaFirebaseLinks.USER_MOB_KEY)),
                            text(profileData.get(KattaFirebaseLinks.EMAIL_ID_KEY)), text(profileData.get(KattaFirebaseLinks.DOB_KEY)));
                    // The profile is cached as JSON under "user_data".
                    Gson gson = new Gson();
                    String json = gson.toJson(data);
                    sfm.setString("user_data", json);
                    // The token update calls back onTokenAdded, which dismisses the dialog and
                    // opens the home screen.
                    updateInstallationToken();
                } else {
                    // The "signup" flag is set by addData once the profile is written.
                    // These defaults must stay in step with the profileValues written below, since
                    // the cached copy and the database record describe the same profile.
                    KattaAuthor data = new KattaAuthor(firebaseUser.getDisplayName(), "no image", firebaseUser.getUid(), "Marathi Jokes", "",
                            firebaseUser.getEmail(), "");
                    Gson gson = new Gson();
                    String json = gson.toJson(data);
                    sfm.setString("user_data", json);
                    // The same keys that the existing-profile branch reads back.
                    HashMap<String, Object> profileValues = new HashMap<>();
                    profileValues.put(KattaFirebaseLinks.USER_ID_KEY, firebaseUser.getUid());
                    profileValues.put(KattaFirebaseLinks.USER_MOB_KEY, "");
                    profileValues.put(KattaFirebaseLinks.USER_NAME_KEY, firebaseUser.getDisplayName());
                    profileValues.put(KattaFirebaseLinks.USER_STATUS_KEY, "Marathi Jokes");
                    profileValues.put(KattaFirebaseLinks.PROFILE_PIC_KEY, "no image");
                    profileValues.put(KattaFirebaseLinks.EMAIL_ID_KEY, firebaseUser.getEmail());
                    profileValues.put(KattaFirebaseLinks.DOB_KEY, "");
                    // Writes the profile, then sets "signup", stores the token and requests the
                    // welcome email.
                    addData(profileValues, firebaseUser);
                    System.out.println("Not Exists");

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Ends the flow here: the dialog closes and the user stays on this screen.
                mProgressDialog.dismiss();
                Toast.makeText(KattaRegistrationActivity.this, getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** A profile value as text, or null where the profile has no such key. */
    private static String text(Object value) {
        // Non-string values come back as text, so a stored number 42 becomes "42".
        return value == null ? null : value.toString();
    }

    // Permission for writing file in storage
    public void requestStoragePermission() {

        // Asks for both write and read access in one request, and only when write access is not
        // yet granted.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Delegated so the result handling sits in one method.
        handlePermissionResult(requestCode, permissions, grantResults);
    }

    public void handlePermissionResult(int requestCode, @NonNull String[] permissions,
                                       @NonNull int[] grantResults) {
        try {
            if (requestCode == MY_PERMISSIONS_WRITE) {
                // The first result belongs to the write permission, the first one requested; if
                // the request is interrupted the array is empty, and the exception that follows is
                // swallowed by the catch.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission has been granted.
                    Log.i(TAG, "LOCATION permission has now been granted. Showing preview.");
                } else {
                    // Permission is denied.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(KattaRegistrationActivity.this,
                            android.Manifest.permission.GET_ACCOUNTS)) {
                        // User has selected "Never Ask Again".
                    }
                }
            } else {
                // Codes other than the storage request go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {

        }
    }

    //Goto next activity
    void callNextActivity(){
        //logEvent
        FlurryAgent.logEvent("Sign in then First Activity");
        // FireBaseAnalytic
        Bundle params = new Bundle();
        params.putString("Sign_in_then_First_Activity", "Sign_in_then_First_Activity");
        mFirebaseAnalytics.logEvent("Sign_in_then_First_Activity", params);
        //Remember whether the user already has posts, then go to the home screen
        DatabaseReference profileRef;
        // Reads people/<uid>/posts; userId must already be set, which the sign-in flow ensures
        // before the token callback.
        profileRef = KattaFirebaseLinks.getPeopleRef().child(userId).child("posts");
        // Single read: the "post" flag is only set when posts exist, never cleared, and navigation
        // happens either way. On cancel nothing navigates: the user is told and stays here.
        profileRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    System.out.println("KattaPost exists");
                    sfm.setBoolean("post", true);
                }
                // Navigation happens whether or not posts exist.
                Intent i = new Intent(KattaRegistrationActivity.this, KattaHomeActivity.class);
                startActivity(i);
                finish();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(KattaRegistrationActivity.this, getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Add all this data to the firebase
    void addData(HashMap<String, Object> profileValues, final FirebaseUser firebaseUser) {
        // The sign-in dialog is replaced by this one.
        mProgressDialog.dismiss();
        // A new non-cancellable dialog covers the database write and the token update that follows
        // it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(getResources().getString(R.string.please_wait));
        mProgressDialog.setMessage(getResources().getString(R.string.saving_data));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        HashMap<String, Object> childUpdates = new HashMap<>();
        // A multi-path update relative to the root: the key is a full path, and its profile node
        // is set to profileValues.
        childUpdates.put("marathi_jokes_db/people/" + userId + "/profile", profileValues);

        databaseReference.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // On success the dialog stays open until onTokenAdded; on error it is dismissed
                // and the user may try again.
                if (databaseError == null) {
                    sfm.setBoolean("signup", true);
                    updateInstallationToken();
                    sendEmail(firebaseUser);
                    Toast.makeText(KattaRegistrationActivity.this, getResources().getString(R.string.registration_done), Toast.LENGTH_SHORT).show();
                } else {
                    mProgressDialog.dismiss();
                    Toast.makeText(KattaRegistrationActivity.this, getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void sendEmail(FirebaseUser firebaseUser) {
        // The endpoint is a fixed base path with "sendemail" appended.
        String url = "https://promo-server.example/apps/cross_promotion/mjokes/notification/".concat("sendemail");
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", firebaseUser.getUid());
        params.put("user_email", firebaseUser.getEmail());
        params.put("user_name", firebaseUser.getDisplayName());
        // A POST carrying the user's uid, email and name; the response and any error are only
        // logged.
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("Success");
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError response) {
                Log.d("Response Error: ", response.toString());
            }
        });
        // Adding request to request queue
        FirebaseApplication.getInstance().addToRequestQueue(jsObjRequest, tag_json_obj_email);
    }

    //update device token
    private void updateInstallationToken() {
        // This activity is passed as the listener, so LogToken reports back through onTokenAdded.
        LogToken logToken=new LogToken(KattaRegistrationActivity.this,this);
        // Stores the token under the current userId.
        logToken.updateTokenToDB(userId);
    }

    @Override
    public void onTokenAdded(String token) {
        // The last step of both sign-in paths: it closes the dialog, then checks for posts and
        // navigates.
        mProgressDialog.dismiss();
        callNextActivity();
    }

    //Set up the birthday date picker
    private void setDateTimeField() {
        // The dialog opens on today's date.
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The picker's month is zero-based, so March arrives as 2.
                birth_date = dayOfMonth;
                birth_month = monthOfYear;
                birth_year = year;
                System.out.println("Selected Birthday " + birth_date + " " + birth_month + " " + birth_year);
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    //Implement track for screens
    public void trackerAnalytics() {
        // The application supplies the Google Analytics tracker, and a screen view is sent for
        // this screen.
        Tracker t = ((FirebaseApplication) this.getApplication()).getTracker(
                FirebaseApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Registration Activity");
        t.send(new HitBuilders.AppViewBuilder().build());
        // Turns on advertising ID collection for hits sent after this call.
        t.enableAdvertisingIdCollection(true);
    }

}
