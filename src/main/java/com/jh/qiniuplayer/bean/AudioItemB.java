package com.jh.qiniuplayer.bean;

import java.io.Serializable;

/**
 * One entry of the global audio play list (SPHelper keeps the list as JSON). Java, because callers
 * use both getAudioId() and audioId.
 */
public class AudioItemB implements Serializable {
    private String name;
    private String audioUrl;
    private String image;
    private long audioId;
    private int cid;
    private int gid;
    private String circle;
    private int duration;
    private boolean redRingAudio;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getAudioUrl() { return audioUrl; }
    public void setAudioUrl(String audioUrl) { this.audioUrl = audioUrl; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public long getAudioId() { return audioId; }
    public void setAudioId(long audioId) { this.audioId = audioId; }

    public int getCid() { return cid; }
    public void setCid(int cid) { this.cid = cid; }

    public int getGid() { return gid; }
    public void setGid(int gid) { this.gid = gid; }

    public String getCircle() { return circle; }
    public void setCircle(String circle) { this.circle = circle; }

    /** Length in seconds. */
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }

    public boolean isRedRingAudio() { return redRingAudio; }
    public void setRedRingAudio(boolean redRingAudio) { this.redRingAudio = redRingAudio; }
}
