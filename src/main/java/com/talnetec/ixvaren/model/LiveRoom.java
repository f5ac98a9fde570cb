/*
 * Live room model filled by Gson from JSON, including its list of streams. The overall live status
 * is the largest status among the streams and is mapped to an indicator icon and a label. Camera
 * and screen streams are found by sampling source and cached on first lookup. setStreamList clears
 * those caches so they follow a new list. Join state is kept as an int with three constants.
 */
package com.talnetec.ixvaren.model;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;

import java.util.List;

public class LiveRoom extends BaseModel {

    /**
     * isJoined is true only for STATE_JOINED, so a room still in STATE_APPROVING counts as not
     * joined.
     */
    public static final int STATE_UNJOINED = 0;
    public static final int STATE_JOINED = 1;
    public static final int STATE_APPROVING = 2;
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String cover;
    private String college;//'所属学院'
    private User creator;//拥有者
    @SerializedName("is_course")
    private int isCourse;
    @SerializedName("current_join_state")
    private int joinState;
    @SerializedName("member_num")
    private int memberCount;// '成员数'
    @SerializedName("video_num")
    private int historyVideoCount;// 历史视频数
    @SerializedName("courseware_num")
    private int coursewareCount;//课件数
    @SerializedName("stream_list")
    private List<LiveStream> streamList;

    @SerializedName("search_key")
    private String searchKey;//后台生成的搜索用字段

    //分量
    private LiveStream cameraStream;
    /**
     * Filled lazily by getScreenStream and getCameraStream and cleared by setStreamList.
     */
    private LiveStream screenStream;

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public List<LiveStream> getStreamList() {
        return streamList;
    }

    public void setStreamList(List<LiveStream> streamList) {
        this.streamList = streamList;
        // Dropping the cached streams makes the getters rescan the new list instead of returning
        // streams from the old one.
        this.cameraStream = null;
        this.screenStream = null;
    }

    public boolean isMatchingSearchKey(String key) {
        return searchKey.contains(key);
    }

    public String getCover() {
        // A relative cover gets the server base prepended; null and full URLs are returned as
        // stored.
        if (cover != null && !StringUtil.isUrl(cover)) {
            return AppConfig.SERVER_STORAGE_UPLOAD_URL + cover;
        }
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    // 取所有流中最大的直播状态，初始为 1
    public int getLiveStatus() {
        // Streams with statuses 2 and 3 give 3; an empty list leaves the starting 1.
        int status = 1;

        for (LiveStream stream : streamList) {
            if (status < stream.getLiveStatus()) {
                status = stream.getLiveStatus();
            }
        }

        return status;
    }

    public int getStatusIndicatorIconRes() {
        // 1, 2 and 3 have their own icons; any other value, e.g. 4, shows the finished icon.
        switch (getLiveStatus()) {
            case 1:
                return R.drawable.live_status_indicator_unstart;
            case 2:
                return R.drawable.live_status_indicator_pause;
            case 3:
                return R.drawable.live_status_indicator_living;
            default:
                return R.drawable.live_status_indicator_finished;
        }
    }

    public int getStatusNameRes() {
        switch (getLiveStatus()) {
            case 1:
                return R.string.live_status_unstart;
            case 2:
                return R.string.live_status_pause;
            case 3:
                return R.string.live_status_living;
            default:
                return R.string.live_status_finished;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCollege() {
        // Read from the creator, not from the room's own college field.
        return creator.getCollege();
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getHistoryVideoCount() {
        return historyVideoCount;
    }

    public void setHistoryVideoCount(int historyVideoCount) {
        this.historyVideoCount = historyVideoCount;
    }

    public int getCoursewareCount() {
        return coursewareCount;
    }

    public void setCoursewareCount(int coursewareCount) {
        this.coursewareCount = coursewareCount;
    }

    public boolean isJoined() {
        return joinState == STATE_JOINED;
    }

    public void setJoined(boolean currentUserIsJoined) {
        // false writes STATE_UNJOINED, which also overwrites an approving state.
        this.joinState = currentUserIsJoined ? STATE_JOINED : STATE_UNJOINED;
    }

    public int getJoinState() {
        return joinState;
    }

    public void setJoinState(int joinState) {
        this.joinState = joinState;
    }


    public boolean isCourse() {
        return isCourse != 0;
    }

    public void setCourse(boolean isCourse) {
        this.isCourse = isCourse ? 1 : 0;
    }

    public LiveStream getScreenStream() {
        // Scans only while the cache is null. If no stream is "screen", the cache stays null and
        // the next call scans again; a null or empty list returns null.
        if (screenStream == null) {
            if (streamList == null || streamList.size() == 0) {
                return null;
            }

            for (LiveStream stream : streamList) {
                if (stream.getSamplingSource().equals("screen")) {
                    screenStream = stream;
                    break;
                }
            }
        }
        return screenStream;
    }

    public LiveStream getCameraStream() {
        if (cameraStream == null) {
            if (streamList == null || streamList.size() == 0) {
                return null;
            }

            for (LiveStream stream : streamList) {
                // Same lazy scan as getScreenStream, looking for "camera".
                if (stream.getSamplingSource().equals("camera")) {
                    cameraStream = stream;
                    break;
                }
            }
        }
        return cameraStream;
    }
}
