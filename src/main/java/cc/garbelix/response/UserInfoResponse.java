/*
 * Carries a summary of one user for display: three badge flags, a VIP icon, occupation text,
 * verification codes, suspension data, gender, avatar, age, nickname, phone number and a photo
 * path. Every field is independent and exposed through plain accessors with no checks, on top of
 * CommonResponse.
 */
package cc.garbelix.response;

public class UserInfoResponse extends CommonResponse {
	/**
	 * The accessors keep the lowercase letter after get and set, as in getvBadge, so the bean
	 * property names derived from them are vBadge, fBadge and gBadge, which match the fields.
	 */
	private int vBadge;//1有 0 无
	private int fBadge;//1有 0 无
	private int gBadge;//1有 0 无
	private String iconvip;//vip图片
	private String occupation;
	/**
	 * Because -1 means never verified, an unset field's default 0 reads as a failed check rather
	 * than an unchecked one.
	 */
	private int photoVerified;//-1 未验证  0 验证未通过 1 验证通过
	/**
	 * pvLimit and pvlimitDate mirror the same pair in ProfileResponse; here they are declared
	 * apart and set independently.
	 */
	private int pvLimit;
	/**
	 * No value range is documented or checked for these four verification codes in this class.
	 */
	private int occupationVerified;
	private int  autoVerified;
	private int  educationVerified;
	private int identityVerified;
    private String pvlimitDate;
	private int gender;
	private String avatar;
    private int age;
    private String nickname;
    
    private String phoneNum;
    private String photoPath;

	public String getIconvip() {
		return iconvip;
	}

	public void setIconvip(String iconvip) {
		this.iconvip = iconvip;
	}

	public int getvBadge() {
		return vBadge;
	}

	public void setvBadge(int vBadge) {
		this.vBadge = vBadge;
	}

	public int getfBadge() {
		return fBadge;
	}

	public void setfBadge(int fBadge) {
		this.fBadge = fBadge;
	}

	public int getgBadge() {
		return gBadge;
	}

	public void setgBadge(int gBadge) {
		this.gBadge = gBadge;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public int getPhotoVerified() {
		return photoVerified;
	}

	public void setPhotoVerified(int photoVerified) {
		this.photoVerified = photoVerified;
	}

	public int getPvLimit() {
		return pvLimit;
	}

	public void setPvLimit(int pvLimit) {
		this.pvLimit = pvLimit;
	}


	public int getOccupationVerified() {
		return occupationVerified;
	}

	public void setOccupationVerified(int occupationVerified) {
		this.occupationVerified = occupationVerified;
	}

	public int getAutoVerified() {
		return autoVerified;
	}

	public void setAutoVerified(int autoVerified) {
		this.autoVerified = autoVerified;
	}

	public int getEducationVerified() {
		return educationVerified;
	}

	public void setEducationVerified(int educationVerified) {
		this.educationVerified = educationVerified;
	}

	public int getIdentityVerified() {
		return identityVerified;
	}

	public void setIdentityVerified(int identityVerified) {
		this.identityVerified = identityVerified;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPvlimitDate() {
		return pvlimitDate;
	}

	public void setPvlimitDate(String pvlimitDate) {
		this.pvlimitDate = pvlimitDate;
	}
}
