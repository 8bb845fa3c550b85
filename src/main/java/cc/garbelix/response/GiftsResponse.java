/*
 * Returns a gift list together with lock state, key cost and gender, on top of CommonResponse.
 */
package cc.garbelix.response;

import java.util.List;

public class GiftsResponse extends CommonResponse{

	private List<Gift> gifts;
	/**
	 * The other int fields start at 0, but locked starts at 1, so a new response reports 1 until
	 * setLocked is called.
	 */
	private int locked = 1;
	private int unLocked;//是否需要扣除钥匙
	private int keysNeeded;//需要扣除钥匙
	private int gender; // 性别
	
	public List<Gift> getGifts() {
		return gifts;
	}
	public void setGifts(List<Gift> gifts) {
		this.gifts = gifts;
	}
	public int getLocked() {
		return locked;
	}
	public void setLocked(int locked) {
		this.locked = locked;
	}
	public int getUnLocked() {
		return unLocked;
	}
	public void setUnLocked(int unLocked) {
		this.unLocked = unLocked;
	}
	public int getKeysNeeded() {
		return keysNeeded;
	}
	public void setKeysNeeded(int keysNeeded) {
		this.keysNeeded = keysNeeded;
	}

	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
}
