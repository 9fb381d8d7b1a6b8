/*
 * Describes one uploaded video: its id, title, video and thumbnail URLs, size, public, trending
 * and portrait flags, like state, counts, and the owning user as a UserModel. Because it is
 * Serializable, its CategoryModel and UserModel values go along with it when it is written out.
 */
package com.dp.status.video.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class VideoModel implements Serializable {
    private String _id;
    /**
     * Holds the language as a CategoryModel, the same type that categoryId uses.
     */
    private CategoryModel languageId;
    private CategoryModel categoryId;
    private String title;
    private String url;
    private String thumbUrl;
    private boolean isPublic, isTrending, isPortrait;
    /**
     * These default to 0 until set, and the setters store any int as given, negatives included.
     */
    private int height, width, likeCount;
    private boolean isLike;
    private int views;
    private UserModel userId;

    public CategoryModel getCategoryId() {
        return categoryId;
    }

    public int getHeight() {
        return height;
    }

    public CategoryModel getLanguageId() {
        return languageId;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the owner as a whole UserModel, not as an id string.
     */
    public UserModel getUserId() {
        return userId;
    }

    public int getViews() {
        return views;
    }

    public int getWidth() {
        return width;
    }

    public String get_id() {
        return _id;
    }

    public boolean isLike() {
        return isLike;
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isTrending() {
        return isTrending;
    }

    public void setCategoryId(CategoryModel categoryId) {
        this.categoryId = categoryId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLanguageId(CategoryModel languageId) {
        this.languageId = languageId;
    }

    /**
     * Updates only isLike, because likeCount is kept separately: for a video with 10 likes to show
     * 11, the caller needs both setLike(true) and setLikeCount(11).
     */
    public void setLike(boolean like) {
        isLike = like;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setPortrait(boolean portrait) {
        isPortrait = portrait;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrending(boolean trending) {
        isTrending = trending;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(UserModel userId) {
        this.userId = userId;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
