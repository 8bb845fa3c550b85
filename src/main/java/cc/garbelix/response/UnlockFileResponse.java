/*
 * Adds a url string to the keys and keysLeft pair that UnLockResponse also carries; neither class
 * extends the other, so code that handles both must treat them separately.
 */
package cc.garbelix.response;

public class UnlockFileResponse extends CommonResponse{
	
	private int keys;
	private int keysLeft;//剩余钥匙数
	private String url;
	
	public int getKeys() {
		return keys;
	}
	public void setKeys(int keys) {
		this.keys = keys;
	}
	public int getKeysLeft() {
		return keysLeft;
	}
	public void setKeysLeft(int keysLeft) {
		this.keysLeft = keysLeft;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
}
