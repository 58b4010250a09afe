/*
 * A mutable post summary that callers build with the nine-argument constructor and then update
 * through setters. Like and share counts are kept as Strings, and the private postLiked flag
 * records whether the viewer liked the post. Some getters rename their field, for example
 * getPostImageName returns img_name and getVideo_url returns video_url. toString identifies the
 * post only by postId.
 */
package com.solvavel.navra_bayko_jokes.pojo;

public class KattaPosts {
    String postId;
    String postText;
    String postImage;
    String mainCategory;
    String subCategory;
    String postDateTime;
    String img_name;
    String video_url;
    String imageCaption;
    /**
     * These last four fields are not constructor parameters. The two counts and postImageThumbnail
     * start null and postLiked starts false; postImageThumbnail has no accessor in this class.
     */
    String likeCountForPosts;
    String shareCountForPosts;
    private boolean postLiked;
    String postImageThumbnail;


    @Override
    public String toString() {
        return "KattaPosts{" +
                "postId=" + postId + '}';
    }

    /**
     * The argument order is id, text, image, main category, sub category, date-time, image name,
     * video URL, caption. All of them are Strings, so arguments passed in the wrong order still
     * compile.
     */
    public KattaPosts(String postId, String postText, String postImage, String mainCategory, String subCategory,
                      String postDateTime, String img_name, String video_url, String imageCaption) {
        this.postId = postId;
        this.postText = postText;
        this.postImage = postImage;
        this.mainCategory = mainCategory;
        this.subCategory = subCategory;
        this.postDateTime = postDateTime;
        this.img_name = img_name;
        this.video_url = video_url;
        this.imageCaption = imageCaption;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public void setPostImage(String postImage) {
        this.postImage = postImage;
    }

    public void setMainCategory(String mainCategory) {
        this.mainCategory = mainCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setPostDateTime(String postDateTime) {
        this.postDateTime = postDateTime;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostText() {
        return postText;
    }

    public String getPostImage() {
        return postImage;
    }

    public String getPostImageName() {
        return img_name;
    }

    public String getMainCategory() {
        return mainCategory;
    }

    public String getSubCategory() {
        return subCategory;
    }

    /**
     * Returns the date-time exactly as stored, as a String; nothing in this class parses it.
     */
    public String getPostDateTime() {
        return postDateTime;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getImageCaption() {
        return imageCaption;
    }

    public void setLikeCountForPosts(String likeCountForPosts) {
        this.likeCountForPosts = likeCountForPosts;
    }

    public String getLikeCountForPosts() {
        return likeCountForPosts;
    }

    public void setShareCountForPosts(String shareCountForPosts) {
        this.shareCountForPosts = shareCountForPosts;
    }

    public String getShareCountForPosts() {
        return shareCountForPosts;
    }

    /**
     * Sets only the viewer's like state. likeCountForPosts is a separate field and must be updated
     * through its own setter.
     */
    public void setUserLikedPostStatus(boolean b) {
        postLiked = b;
    }

    public boolean hasUserLikedPost() {
        return postLiked;
    }
}
