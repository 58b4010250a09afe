/*
 * Describes a stored post together with a nested author record. The outer class has only getters,
 * and several of them rename their field: getPostText returns text, getPostImage returns image and
 * getPostDateTime returns timestamp. The fields are package-private, so only code in this package
 * can set them directly.
 */
package com.solvavel.navra_bayko_jokes.pojo;

public class KattaAuthorPosts  {
    String image;
    String image_name;
    String main_cat;
    String postImageThumbnail;
    String sub_cat;
    String text;
    /**
     * This is a boxed Long, so getPostDateTime returns null rather than 0 when no timestamp has
     * been set.
     */
    Long timestamp;
    author author;

    public String getPostText() {
        return text;
    }
    public String getPostImage() {
        return image;
    }

    public String getPostImageName() {
        return image_name;
    }

    public String getMainCategory() {
        return main_cat;
    }

    public String getSubCategory() {
        return sub_cat;
    }

    public Long getPostDateTime() {
        return timestamp;
    }

    public KattaAuthorPosts.author getAuthor() {
        return author;
    }

    /**
     * This is a non-static inner class, so building one needs an enclosing KattaAuthorPosts
     * instance, as in post.new author(...). It has the same four fields as KattaUserDetails but,
     * unlike that class, also has setters.
     */
    public class author {
        public String user_name;
        public String profile_pic;
        public String user_id;
        public String status;

        public author(String user_name, String profile_pic, String user_id, String status) {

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
        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public void setProfile_pic(String profile_pic) {
            this.profile_pic = profile_pic;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
