/*
 * Gathers what is shown for one user profile into a single CommonResponse. It holds identity and
 * location text in local and English forms, body and income numbers, several verification status
 * codes, opinions and tag groups, photo, video and gift lists, match conditions, contacts,
 * suspension data and relationship state with the viewer. Every field is set and read through a
 * plain accessor, with no validation or derived values, so the meaning of each code depends on the
 * constants and comments in this class. Two nested interfaces hold the int codes used by
 * chatStatus and followType.
 */
package cc.garbelix.response;

import java.util.List;

public class ProfileResponse extends CommonResponse {
    /**
     * The id is a String here, while Brower uses an int uid, so the value must be converted when
     * copied between them.
     */
    private String id;
    private int gender;//性别 0-女 1-男
    private String province;//所在省显示文本
    private String city;//所在市显示文本
    /**
     * The verification fields do not share one scale: video documents 1 as passed, while idConfirm
     * and occupationConfirm document 2 as passed, so check each field against its own codes.
     */
    private int video;//0 未认证 1 通过 2 位通过
    private int idConfirm;//0 未填写 1 未通过 2 通过
    private int occupationConfirm;//0 未填写 1 未通过 2 通过
    private int income;//收入
    private int height;//身高
    private int weight;//体重
    private String sign;//签名
    /**
     * A boxed Integer, so it can hold null, unlike the int fields that default to 0; auto-unboxing
     * a null occid into an int throws NullPointerException.
     */
    private Integer occid;//职业ID
    private String occupationName;//职业名称
    private EmotionalState emotionalstate;//情感状态
    private Opinion loveOpinion;//恋爱观
    private Opinion sexOpinion;//性观
    private List<Todo> hobbies;//兴趣
    private Tag toLearn;//想去的地方
    private Tag skill;//会的东西
    /**
     * Public photos, private photos and videos all use the Pic element type, so in this class only
     * the list that holds an item tells them apart.
     */
    private List<Pic> pubPhotos;//公开照片
    private List<Pic> pvtPhotos;//私密照片
    private List<Pic> videos;//视频
    private List<Gift> gifts;//礼物
    /**
     * A boolean here, while AccountResponse stores vip as an int; the getter is isVip, so the bean
     * property name is vip.
     */
    private boolean vip;//是否是vip
    /**
     * A single SatisfactionPart, not a list; PartsResponse returns a list of a different type,
     * Parts.
     */
    private SatisfactionPart parts;//择偶条件
    private String avatar;//头像
    private String provinceEn;//英文所在省显示文本
    private String cityEn;//英文所在市显示文本
    private String nickname;//昵称
    private int age;//年龄
    private String confirmedPic;//媒体标记
    private Contacts contacts;//联系方式
    private String country;//国家
    private String countryEn;//国家英文
    private String pvlimitDate;//挂起时间
    /**
     * pvLimit and pvlimitDate are independent fields, so setting pvLimit to 0 does not clear
     * pvlimitDate in this class.
     */
    private int pvLimit;//挂起天数 0 不挂起
    private int match;//匹配度
    private int auto;//是否系统认证 1 0 申请
    /**
     * Holds one of the ChatStatus codes below, but as a plain int nothing here rejects values
     * outside 0 to 5.
     */
    private int chatStatus;//聊天状态
    /**
     * Pairs with the FollowType codes 0 to 3 below; as a plain int it accepts any value.
     */
    private int followType;
    /**
     * A double in metres, so fractional distances are kept; an unset field reads 0.0, which cannot
     * be told apart from a real zero distance.
     */
    private double distance;//距离米
    /**
     * Kept beside the avatar string and the hasAvatar flag; the three are set independently, so
     * hasAvatar is not derived from whether avatar is null.
     */
    private int avatarId;//头像id
    private int partsConfirm;//择偶条件是否认证 1 0 未申请
    private int pro;//是否是解释用户 1 0 否
    private int completed;//是否完成新手教程0 完成 1 未完成
    /**
     * Its getter is isHasAvatar, so the bean property name derived from it is hasAvatar.
     */
    private boolean hasAvatar;//是否存在头像

    public boolean isHasAvatar() {
        return hasAvatar;
    }

    public void setHasAvatar(boolean hasAvatar) {
        this.hasAvatar = hasAvatar;
    }

    public int getPartsConfirm() {
        return partsConfirm;
    }

    public void setPartsConfirm(int partsConfirm) {
        this.partsConfirm = partsConfirm;
    }

    public boolean isVip() {
        return vip;
    }

    public int getMatch() {
        return match;
    }

    public void setMatch(int match) {
        this.match = match;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public SatisfactionPart getParts() {
        return parts;
    }

    public void setParts(SatisfactionPart parts) {
        this.parts = parts;
    }

    public Integer getOccid() {
        return occid;
    }

    public void setOccid(Integer occid) {
        this.occid = occid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public int getIdConfirm() {
        return idConfirm;
    }

    public void setIdConfirm(int idConfirm) {
        this.idConfirm = idConfirm;
    }

    public int getOccupationConfirm() {
        return occupationConfirm;
    }

    public void setOccupationConfirm(int occupationConfirm) {
        this.occupationConfirm = occupationConfirm;
    }

    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getOccupationName() {
        return occupationName;
    }

    public void setOccupationName(String occupationName) {
        this.occupationName = occupationName;
    }

    public EmotionalState getEmotionalstate() {
        return emotionalstate;
    }

    public void setEmotionalstate(EmotionalState emotionalstate) {
        this.emotionalstate = emotionalstate;
    }

    public Opinion getLoveOpinion() {
        return loveOpinion;
    }

    public void setLoveOpinion(Opinion loveOpinion) {
        this.loveOpinion = loveOpinion;
    }

    public Opinion getSexOpinion() {
        return sexOpinion;
    }

    public void setSexOpinion(Opinion sexOpinion) {
        this.sexOpinion = sexOpinion;
    }

    public List<Todo> getHobbies() {
        return hobbies;
    }

    public void setHobbies(List<Todo> hobbies) {
        this.hobbies = hobbies;
    }

    public Tag getToLearn() {
        return toLearn;
    }

    public void setToLearn(Tag toLearn) {
        this.toLearn = toLearn;
    }

    public Tag getSkill() {
        return skill;
    }

    public void setSkill(Tag skill) {
        this.skill = skill;
    }

    public List<Pic> getPubPhotos() {
        return pubPhotos;
    }

    public void setPubPhotos(List<Pic> pubPhotos) {
        this.pubPhotos = pubPhotos;
    }

    public List<Pic> getPvtPhotos() {
        return pvtPhotos;
    }

    public void setPvtPhotos(List<Pic> pvtPhotos) {
        this.pvtPhotos = pvtPhotos;
    }

    public List<Pic> getVideos() {
        return videos;
    }

    public void setVideos(List<Pic> videos) {
        this.videos = videos;
    }

    public List<Gift> getGifts() {
        return gifts;
    }

    public void setGifts(List<Gift> gifts) {
        this.gifts = gifts;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getProvinceEn() {
        return provinceEn;
    }

    public void setProvinceEn(String provinceEn) {
        this.provinceEn = provinceEn;
    }

    public String getCityEn() {
        return cityEn;
    }

    public void setCityEn(String cityEn) {
        this.cityEn = cityEn;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getConfirmedPic() {
        return confirmedPic;
    }

    public void setConfirmedPic(String confirmedPic) {
        this.confirmedPic = confirmedPic;
    }

    public Contacts getContacts() {
        return contacts;
    }

    public void setContacts(Contacts contacts) {
        this.contacts = contacts;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryEn() {
        return countryEn;
    }

    public void setCountryEn(String countryEn) {
        this.countryEn = countryEn;
    }

    public String getPvlimitDate() {
        return pvlimitDate;
    }

    public void setPvlimitDate(String pvlimitDate) {
        this.pvlimitDate = pvlimitDate;
    }

    public int getPvLimit() {
        return pvLimit;
    }

    public void setPvLimit(int pvLimit) {
        this.pvLimit = pvLimit;
    }

    public int getAuto() {
        return auto;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    public int getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus(int chatStatus) {
        this.chatStatus = chatStatus;
    }

    public int getFollowType() {
        return followType;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    /**
     * 是否是解释用户
     *
     * @return 1是， 0否
     */
    public int getPro() {
        return pro;
    }

    /**
     * 设置解释用户信息
     */
    public void setPro(int pro) {
        this.pro = pro;
    }

    /**
     * 是否完成新手教程
     *
     * @return 0完成， 1未完成
     */
    public int getCompleted() {
        return completed;
    }

    /**
     * 设置完成新手教程
     */
    public void setCompleted(int completed) {
        this.completed = completed;
    }

    /**
     * Constant holder for chatStatus codes: 0 for unknown, 1 for normal, and 2 to 5 for not VIP,
     * not matched, blacklisted and shielded; interface fields are implicitly public static final.
     */
    public interface ChatStatus {
        int UNKNOWN = 0;
        int NORMAL = 1;
        int NOT_VIP = 2;
        int NOT_MATCH = 3;
        int BLACKLIST = 4;
        int SHIELDED = 5;
    }

    /**
     * Constant holder for followType codes; numerically EACH_OTHER (3) equals FOLLOWED (1) plus
     * BEFOLLOWED (2), though this class never combines them.
     */
    public interface FollowType {
        int NORMAL = 0;
        int FOLLOWED = 1;//我关注了对方
        int BEFOLLOWED = 2;//我被对方关注
        int EACH_OTHER = 3;//互相关注
    }
}
