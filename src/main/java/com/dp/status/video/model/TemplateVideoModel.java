/*
 * Describes one template video: its id, its title, its video, thumbnail, zip and webp URLs, its
 * size, flags and counts, and the user who owns it, with both category and language held as
 * CategoryModel. It has every field of VideoModel plus zipUrl, webpUrl and isPremium, yet the two
 * classes are unrelated types, so moving data between them means copying field by field.
 */
package com.dp.status.video.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class TemplateVideoModel implements Serializable {
    private String _id;
    /**
     * Language uses the same CategoryModel type as the category, so the two can only be told apart
     * by which field holds them.
     */
    private CategoryModel languageId;
    private CategoryModel categoryId;
    private String title;
    private String url;
    private String thumbUrl;
    private String zipUrl;
    private String webpUrl;
    /**
     * Each boolean field carries an is prefix that its setter drops, for example setPremium writes
     * isPremium; all of them are false until set.
     */
    private boolean isPublic, isTrending, isPortrait, isPremium;
    /**
     * These primitive ints default to 0, so an unset height or width reads as 0 rather than null.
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

    public UserModel getUserId() {
        return userId;
    }

    public int getViews() {
        return views;
    }

    public String getWebpUrl() {
        return webpUrl;
    }

    public int getWidth() {
        return width;
    }

    public String getZipUrl() {
        return zipUrl;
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

    public boolean isPremium() {
        return isPremium;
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
     * Changes only the flag: with isLike false and likeCount at 5, setLike(true) leaves likeCount
     * at 5 until setLikeCount(6) is also called.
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

    public void setPremium(boolean premium) {
        isPremium = premium;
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

    public void setWebpUrl(String webpUrl) {
        this.webpUrl = webpUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
