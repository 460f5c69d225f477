/*
 * A serializable record of one download that Download reads, changes and writes as part of its
 * list in downloads.dat. Each field has only a plain getter and setter. Download sets status,
 * location and the two sizes while it runs, and the screens read them to show progress and to open
 * finished files.
 */
package com.ixdalio.qx.download.entity;

import java.io.Serializable;

/**
 * One download: its URL and local file, the bytes done of the total, its status (0 not started,
 * 1 waiting or paused, 2 downloading, 3 done, -1 failed), the course or column ids it belongs to,
 * and the grouping flags of the downloaded list.
 */
public class DownloadItem implements Serializable {
    /**
     * Download matches items by type, chapter_id and section_id, and names the file from type,
     * those two ids and the last path part of download_url. Changing the fields changes the
     * default serial version, so a downloads.dat written earlier fails to read, and Download then
     * starts with an empty list.
     */
    private String title, img, type, group_title, download_url, location, course_id, chapter_id, section_id;
    private int status, group_count;
    /**
     * download_size counts bytes written so far, and a resume with a Range header is tried only
     * when the file on disk has that length. total_size is download_size plus the response's
     * content length (4000 done plus 6000 left gives 10000), and it becomes download_size when the
     * download finishes.
     */
    private long download_size, total_size;
    private boolean expanded, parent;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getGroup_title() { return group_title; }
    public void setGroup_title(String group_title) { this.group_title = group_title; }
    public String getDownload_url() { return download_url; }
    public void setDownload_url(String download_url) { this.download_url = download_url; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getCourse_id() { return course_id; }
    public void setCourse_id(String course_id) { this.course_id = course_id; }
    public String getChapter_id() { return chapter_id; }
    public void setChapter_id(String chapter_id) { this.chapter_id = chapter_id; }
    public String getSection_id() { return section_id; }
    public void setSection_id(String section_id) { this.section_id = section_id; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getGroup_count() { return group_count; }
    public void setGroup_count(int group_count) { this.group_count = group_count; }
    public long getDownload_size() { return download_size; }
    public void setDownload_size(long download_size) { this.download_size = download_size; }
    public long getTotal_size() { return total_size; }
    public void setTotal_size(long total_size) { this.total_size = total_size; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
    public boolean isParent() { return parent; }
    public void setParent(boolean parent) { this.parent = parent; }
}
