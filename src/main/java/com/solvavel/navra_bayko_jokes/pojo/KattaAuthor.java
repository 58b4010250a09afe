/*
 * Holds a user's profile as seven strings that the constructor sets once and the getters only
 * read, since there are no setters. FirebaseUtil.getCurrentUserId decodes the saved "user_data"
 * JSON into this type with Gson, which matches JSON keys to these snake_case field names.
 */
package com.solvavel.navra_bayko_jokes.pojo;

public class KattaAuthor {
    private String user_name;
    private String profile_pic;


    private String user_id;
    private String status;
    private String email_id;
    private String mobile_number;
    private String dob;

    /**
     * The parameter order differs from the field order: mobile_number comes before email_id here.
     * All parameters are Strings, so passing those two the other way round still compiles but
     * stores each in the other's field.
     */
    public KattaAuthor(String user_name, String profile_pic, String user_id, String status,String mobile_number,String email_id, String dob ) {
        this.user_name = user_name;
        this.profile_pic = profile_pic;
        this.user_id = user_id;
        this.status = status;
        this.email_id = email_id;
        this.mobile_number = mobile_number;
        this.dob = dob;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getStatus() {
        return status;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getEmail_id() {
        return email_id;
    }

    public String getDob() {
        return dob;
    }

    @Override
    public String toString() {
        // Prints the values without field names, in the order name, picture, id, status, email,
        // mobile, dob.
        return "{" + user_name + ", " + profile_pic + ", " + user_id + ", " + status + ", " +
                email_id+", "+mobile_number+", "+dob+"}";
    }
}
