/*
 * An author's public details: four strings set by the constructor and read through getters.
 * KattaPost and KattaComment each hold one as their author.
 */
package com.solvavel.navra_bayko_jokes.pojo;

public class KattaUserDetails {

    private String user_name;
    private String profile_pic;
    private String user_id;
    private String status;



    @Override
    public String toString() {
        // Prints only user_name, under the labels "KattaAuthor" and "postId", for example
        // KattaAuthor{postId=abc}.
        return "KattaAuthor{" +
                "postId=" + user_name + '}';
    }
    /**
     * The no-argument constructor leaves all four fields null.
     */
    public KattaUserDetails() {}

    public KattaUserDetails(String user_name, String profile_pic, String user_id, String status) {
        this.user_name = user_name;
        this.profile_pic = profile_pic;
        this.user_id = user_id;
        this.status = status;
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
}
