/*
 * Holds one video entry as a plain mutable bean: integer counters and flags, plus strings for the
 * nickname, avatar, cover and ratio. Each field has a getter and setter pair that stores or
 * returns the value exactly as given, with no checks or conversion. Callers fill an instance field
 * by field and read it back the same way.
 */
package cc.garbelix.response;

import java.io.Serializable;

/**
 * Implements Serializable without declaring a serialVersionUID, so Java serialization derives one
 * from the class shape; adding, removing or retyping a field changes it and breaks reading older
 * serialized forms.
 */
public class VideoList implements Serializable
{
	/**
	 * Every int field starts at 0 and every String field at null until its setter is called, so a
	 * stored 0 cannot be told apart from a value never set.
	 */
	private int uid;
	private int identified;
	private int sharedKeys;
	private int giversCount;
	private int sharedCount;
	private int myThumb;
	private int gender;
	private int fid;
	private int playTimes;
	private int thumbsCount;
	private int unlocked;
	private String nickname;
	private String avatar;
	private String cover;
	/**
	 * The ratio is kept as text; nothing here parses or validates it.
	 */
	private String ratio;
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getIdentified() {
		return identified;
	}
	public void setIdentified(int identified) {
		this.identified = identified;
	}
	public int getSharedKeys() {
		return sharedKeys;
	}
	public void setSharedKeys(int sharedKeys) {
		this.sharedKeys = sharedKeys;
	}
	public int getGiversCount() {
		return giversCount;
	}
	public void setGiversCount(int giversCount) {
		this.giversCount = giversCount;
	}
	public int getSharedCount() {
		return sharedCount;
	}
	public void setSharedCount(int sharedCount) {
		this.sharedCount = sharedCount;
	}
	public int getMyThumb() {
		return myThumb;
	}
	public void setMyThumb(int myThumb) {
		this.myThumb = myThumb;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getFid() {
		return fid;
	}
	public void setFid(int fid) {
		this.fid = fid;
	}
	public int getPlayTimes() {
		return playTimes;
	}
	public void setPlayTimes(int playTimes) {
		this.playTimes = playTimes;
	}
	public int getThumbsCount() {
		return thumbsCount;
	}
	public void setThumbsCount(int thumbsCount) {
		this.thumbsCount = thumbsCount;
	}
	public int getUnlocked() {
		return unlocked;
	}
	public void setUnlocked(int unlocked) {
		this.unlocked = unlocked;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getRatio() {
		return ratio;
	}
	public void setRatio(String ratio) {
		this.ratio = ratio;
	}
	
	
}
