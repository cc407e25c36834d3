/*
 * Holds one table-of-contents row in mutable fields, with a getter and setter for most of them,
 * and computes nothing itself. Most strings start as "" so a fresh row never yields a null title,
 * type or id. testStatus is the exception and starts null. Numbers start at 0 and flags at false.
 * totalTimeSpent, postId, commentId and postInstruction can be set but have no getters, so code
 * outside the class can't read them back.
 */
package com.galridex.reader.entities;

/**
 * One row of a course's table of contents: an item (pdf, video, assessment, ...) or a label heading
 * a section, with the learner's progress on it and the lock and download state the list shows.
 * locked is the drip-schedule lock; locked2 the sequential/prerequisite lock.
 */
public class CourseTocItem {

    /**
     * The "" defaults let list code call string methods on a new row before any setter runs, with
     * no null check needed.
     */
    private String id = "";
    private String title = "";
    private String type = "";
    private String subTitle = "";
    private String liveClassType = "";
    /**
     * testStatus has no initializer, so it is null until set, unlike the other string fields.
     */
    private String testStatus;
    /**
     * downloadStatus starts as "NONE" rather than "". downloadProgress is a plain int that starts
     * at 0, and no range is enforced on it here.
     */
    private String downloadStatus = "NONE";
    private int downloadProgress;
    private boolean completed;
    /**
     * The two lock flags are stored independently, and nothing in this class derives either one
     * from the other or from the drip fields.
     */
    private boolean locked;
    private boolean locked2;
    private boolean prerequisite;
    private boolean newItem;
    private boolean happeningSoon;
    private boolean live;
    private boolean showDownloadIcon;
    private boolean forceVideoCompletion;
    /**
     * resourceId is a primitive int, so an unset row reports 0 rather than null.
     */
    private int resourceId;
    /**
     * totalTimeSpent is write-only here: setTotalTimeSpent stores it, but no getter exists.
     */
    private int totalTimeSpent;
    /**
     * videoSeekPosition is a long while videoDuration is an int, and no unit conversion or bound
     * between them is applied here.
     */
    private long videoSeekPosition;
    private String videoType = "";
    private int videoDuration;
    /**
     * postId, commentId and postInstruction each have a setter and no getter.
     */
    private String postId = "";
    private String commentId = "";
    private String postInstruction = "";
    /**
     * activityDataJson is stored as raw text and is never parsed in this class; it is "" until
     * set.
     */
    private String activityDataJson = "";
    /**
     * The drip fields and startTime start at 0 and stay 0 until their setters are called. Nothing
     * here checks that dripEndDate is after dripdate, or ties dripDays to dripTotalDays.
     */
    private long dripdate;
    private long dripEndDate;
    private int dripDays;
    private int dripTotalDays;
    private long startTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getLiveClassType() {
        return liveClassType;
    }

    public void setLiveClassType(String liveClassType) {
        this.liveClassType = liveClassType;
    }

    public String getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(String testStatus) {
        this.testStatus = testStatus;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked2() {
        return locked2;
    }

    public void setLocked2(boolean locked2) {
        this.locked2 = locked2;
    }

    public boolean isPrerequisite() {
        return prerequisite;
    }

    public void setPrerequisite(boolean prerequisite) {
        this.prerequisite = prerequisite;
    }

    public boolean isNewItem() {
        return newItem;
    }

    public void setNewItem(boolean newItem) {
        this.newItem = newItem;
    }

    public boolean isHappeningSoon() {
        return happeningSoon;
    }

    /**
     * The setter for happeningSoon is named setIsHappeningSoon, while its getter is
     * isHappeningSoon, so any code that matches setters by name must use this exact name.
     */
    public void setIsHappeningSoon(boolean happeningSoon) {
        this.happeningSoon = happeningSoon;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isShowDownloadIcon() {
        return showDownloadIcon;
    }

    public void setShowDownloadIcon(boolean showDownloadIcon) {
        this.showDownloadIcon = showDownloadIcon;
    }

    public boolean isForceVideoCompletion() {
        return forceVideoCompletion;
    }

    public void setForceVideoCompletion(boolean forceVideoCompletion) {
        this.forceVideoCompletion = forceVideoCompletion;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setTotalTimeSpent(int totalTimeSpent) {
        this.totalTimeSpent = totalTimeSpent;
    }

    public long getVideoSeekPosition() {
        return videoSeekPosition;
    }

    public void setVideoSeekPosition(long videoSeekPosition) {
        this.videoSeekPosition = videoSeekPosition;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setPostInstruction(String postInstruction) {
        this.postInstruction = postInstruction;
    }

    public String getActivityDataJson() {
        return activityDataJson;
    }

    public void setActivityDataJson(String activityDataJson) {
        this.activityDataJson = activityDataJson;
    }

    public long getDripdate() {
        return dripdate;
    }

    public void setDripdate(long dripdate) {
        this.dripdate = dripdate;
    }

    public long getDripEndDate() {
        return dripEndDate;
    }

    public void setDripEndDate(long dripEndDate) {
        this.dripEndDate = dripEndDate;
    }

    public int getDripDays() {
        return dripDays;
    }

    public void setDripDays(int dripDays) {
        this.dripDays = dripDays;
    }

    public int getDripTotalDays() {
        return dripTotalDays;
    }

    public void setDripTotalDays(int dripTotalDays) {
        this.dripTotalDays = dripTotalDays;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
