/*
 * A mutable post record for display, holding the author, image and text content, counts and a
 * liked flag, and filled through a no-argument constructor and setters. setTimestamp takes a long
 * but stores it as text, and compareTo turns it back into a number when ordering posts by share
 * count and then by time. Two pairs of methods, setPostLiked/isPostLiked and
 * setUserLikedPostStatus/hasUserLikedPost, read and write the same postLiked field.
 */
package com.solvavel.navra_bayko_jokes.pojo;

public class KattaPost implements Comparable<KattaPost> {
    private KattaUserDetails author;

    private String image;
    private String image_name;
    private String main_cat;
    private String text;
    private String timestamp;
    private String video_link;
    private String postId;
    private String image_caption;
    /**
     * The primitive notification counts start at 0, while share_count_post is a boxed Long that
     * stays null until it is set; compareTo treats that null as 0.
     */
    private long like_notification_count;
    private long share_notification_count;
    /**
     * The like count is kept as a String, unlike the numeric notification and share counts.
     */
    private String likeCountForPosts;
    private boolean postLiked;
    private Long share_count_post;
    private String post_item_type;

    public void setLike_notification_count(long like_notification_count) {
        this.like_notification_count = like_notification_count;
    }

    public long getLike_notification_count() {
        return like_notification_count;
    }

    public long getShare_notification_count() {
        return share_notification_count;
    }

    public void setShare_notification_count(long share_notification_count) {
        this.share_notification_count = share_notification_count;
    }
    public boolean isPostLiked() {
        return postLiked;
    }

    public void setPostLiked(boolean postLiked) {
        this.postLiked = postLiked;
    }

    public KattaPost() {}

    public KattaUserDetails getAuthor() {
        return author;
    }

    public void setAuthor(KattaUserDetails author) {
        this.author = author;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_name() {
        return image_name;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public String getMain_cat() {
        return main_cat;
    }

    public void setMain_cat(String main_cat) {
        this.main_cat = main_cat;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTimestamp() {
        return timestamp;
    }


    /**
     * Stores the decimal text of the number, for example 1500 becomes "1500". getTimestamp
     * therefore returns a String; compareTo reads it back as a number.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = String.valueOf(timestamp);
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }
    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getImage_caption() {
        return image_caption;
    }

    public void setImage_caption(String image_caption) {
        this.image_caption = image_caption;
    }

    /**
     * Writes the same field as setPostLiked, so isPostLiked and hasUserLikedPost both see a value
     * set through either setter.
     */
    public void setUserLikedPostStatus(boolean b) {
        postLiked = b;
    }

    public boolean hasUserLikedPost() {
        return postLiked;
    }

    public String getLikeCountForPosts() {
        return likeCountForPosts;
    }

    public void setLikeCountForPosts(String likeCountForPosts) {
        this.likeCountForPosts = likeCountForPosts;
    }

    public Long getShare_count_post() {
        return share_count_post;
    }

    public void setShare_count_post(Long share_count_post) {
        this.share_count_post = share_count_post;
    }

    public String getPost_item_type() {
        return post_item_type;
    }

    public void setPost_item_type(String post_item_type) {
        this.post_item_type = post_item_type;
    }

    @Override
    public String toString() {
        // Leaves out author, image_caption, likeCountForPosts, share_count_post, post_item_type
        // and postLiked. The output starts with "{, " because the first entry also begins with a
        // comma.
        return  "{" +
                ", image =" + image +
                ", image_name = " + image_name +
                ", main_cat =" + main_cat +
                ", text =" + text +
                ", timestamp = " + timestamp +
                ", video_link =" + video_link +
                ", like_notification_count = "+like_notification_count +
                ", shareNotificationCount =" + share_notification_count +
                ", post_id ="+postId+
                '}';
    }

    /**
     * Orders by share_count_post, a missing count counting as 0, and posts with equal counts by
     * their timestamps as numbers, so "900" sorts before "1000".
     */
    @Override
    public int compareTo(KattaPost another) {
        // Unboxing a null Long would throw, so a missing count is mapped to 0 before the
        // comparison.
        long shares = getShare_count_post() != null ? getShare_count_post() : 0;
        long otherShares = another.getShare_count_post() != null ? another.getShare_count_post() : 0;
        // The share counts decide first: 3 against 5 gives a negative result, so in a
        // natural-order sort the post with fewer shares comes first. Only a tie, such as 4 against
        // 4, parses the timestamps. Both timestamps must then hold numeric text, or Long.parseLong
        // throws NumberFormatException; a timestamp that was never set is null and throws as well.
        return shares != otherShares ? Long.compare(shares, otherShares) : Long.compare(Long.parseLong(getTimestamp()), Long.parseLong(another.getTimestamp()));
    }
}
