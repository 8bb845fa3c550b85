/*
 * Static client for the app's backend. Each public method builds a parameter map and sends it
 * through the shared HttpClientHelper instance, as a GET, a form POST or a multipart upload of
 * local file paths. Gson then turns the JSON reply into the typed response object the method
 * returns. Every endpoint address is a constant built from one base URL when the class loads.
 * Optional arguments pass through putIfNotNull, so null values are left out, while primitive
 * arguments are always sent. Exceptions from the HTTP call are not caught and reach the caller,
 * but a reply that fails to parse yields null, so callers must handle both outcomes.
 */
package cc.garbelix.helper.api;

import android.text.TextUtils;

import cc.garbelix.util.Logger;
import cc.garbelix.model.UserProfile;
import cc.garbelix.response.AccountResponse;
import cc.garbelix.response.AdvertisementResponse;
import cc.garbelix.response.AloneDeclareResponse;
import cc.garbelix.response.BlackResponse;
import cc.garbelix.response.BrowerResponse;
import cc.garbelix.response.CarTypeResponse;
import cc.garbelix.response.ChatMessageResponse;
import cc.garbelix.response.CommentListResponse;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.response.DeclareResponse;
import cc.garbelix.response.DeclareTagsResponse;
import cc.garbelix.response.DiscoverResponse;
import cc.garbelix.response.DisturbResponse;
import cc.garbelix.response.EmotionResponse;
import cc.garbelix.response.ExchangeResponse;
import cc.garbelix.response.GetGiftResponse;
import cc.garbelix.response.GiftsResponse;
import cc.garbelix.response.KeySum;
import cc.garbelix.response.LoveMeResponse;
import cc.garbelix.response.LoveResponse;
import cc.garbelix.response.OccResponse;
import cc.garbelix.response.PartsResponse;
import cc.garbelix.response.ProfileResponse;
import cc.garbelix.response.PunishResponse;
import cc.garbelix.response.RechargeResponse;
import cc.garbelix.response.RegResponse;
import cc.garbelix.response.SendGiftResponse;
import cc.garbelix.response.TodoResponse;
import cc.garbelix.response.UnLockResponse;
import cc.garbelix.response.UnlockFileResponse;
import cc.garbelix.response.UserDeclareResponse;
import cc.garbelix.response.UserInfoResponse;
import cc.garbelix.response.UserResponse;
import cc.garbelix.response.UserVipSpecResponse;
import cc.garbelix.response.VcodeResponse;
import cc.garbelix.response.VideoInfoResponse;
import cc.garbelix.response.VideoListResponse;
import cc.garbelix.response.WXPayResponse;
import cc.garbelix.response.WithdrawResponse;
import cc.garbelix.response.WithdrawalRecordResponse;
import cc.garbelix.response.ZFBPayResponse;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance fields and no instance methods. All state is the static endpoint constants,
 * shared by every caller, and all work happens in the static methods.
 */
public class ApiService {
	/**
	 * Read once from the system property garbelix.api when the class is initialized, with the
	 * built-in default used when the property is unset. Setting the property after ApiService is
	 * first touched changes nothing, because every endpoint constant below is concatenated at that
	 * same moment.
	 */
	public static final String BASE_URL = System.getProperty("garbelix.api", "https://api.backend.example:8765/api");

	private static final String FOLLOW_LIST_URL = BASE_URL + "/getFollowList";
	private static final String FOLLOW_TWO_URL = BASE_URL + "/getFollowTwo";
	private static final String FOLLOW_ME_LIST_URL = BASE_URL + "/getFollowMeList";
	
	private static final String UNLOCK_INFO_URL = BASE_URL + "/unlockInfo";
	private static final String UNLOCK_URL = BASE_URL + "/unlock";
	private static final String EXCHANGE_URL = BASE_URL + "/exchange";
	private static final String UPDATE_MESSAGE_STATE_URL = BASE_URL + "/updateMessageState";
	
	private static final String USER_SEND_GIFT_URL = BASE_URL + "/getUserSendGift";
	private static final String USER_GIFT_NO_CHECK_URL = BASE_URL + "/getUserGiftNoCheck";
	private static final String UPDATE_USER_GIFT_URL = BASE_URL + "/updateUserGift";
	
	private static final String ACCOUNT_URL = BASE_URL + "/account";
	private static final String GOODS_LIST_URL = BASE_URL + "/goodsList";
	private static final String ORDER_URL = BASE_URL + "/order";
	
	private static final String MODIFY_PWD_URL = BASE_URL + "/modifyPwd";
	private static final String USER_PAGE_URL = BASE_URL + "/userPage";
	private static final String UPDATE_USER_MOBILE_URL = BASE_URL + "/updateUserMobile";
	private static final String PUNISH_LIST_URL = BASE_URL + "/getPunishList";
	private static final String ADD_BLACK_LIST_URL = BASE_URL + "/addBlackList";
	private static final String DEL_BLACK_LIST_URL = BASE_URL + "/delBlackList";
	private static final String BLACK_LIST_URL = BASE_URL + "/blackList";
	private static final String ADD_ADVICE_URL = BASE_URL + "/addAdvice";
	private static final String GET_NOT_DISTURB_SETTING_URL = BASE_URL + "/getNotDisturbSetting";
	private static final String NOT_DISTURB_SETTING_URL = BASE_URL + "/notDisturbSetting";
	private static final String WITHDRAW_URL = BASE_URL + "/withdraw";
	private static final String EMOTION_STATE_URL = BASE_URL + "/emotionState";
	private static final String DEL_USER_FILE_URL = BASE_URL + "/delUserFile";
	
	private static final String USER_EXCHANGE_LIST_URL = BASE_URL + "/getUserExchangeList";
	private static final String PWD_URL = BASE_URL + "/pwd";
	private static final String TAB_ATTITUDES_URL = BASE_URL + "/tabAttitudes";
	private static final String MAKE_MY_ATTITUDE_URL = BASE_URL + "/makeMyAttitude";
	private static final String USER_ATTITUDES_URL = BASE_URL + "/userAttitudes";
	private static final String ATT_TAGS_URL = BASE_URL + "/attTags";
	private static final String ADD_COMPLAIN_URL = BASE_URL + "/addComplain";
	private static final String ASK_FOR_URL = BASE_URL + "/askFor";
	private static final String ATT_COMMENTS_URL = BASE_URL + "/attComments";
	private static final String ATT_COMMENT_URL = BASE_URL + "/attComment";
	private static final String ATTITUDE_URL = BASE_URL + "/attitude";
	private static final String AD_URL = BASE_URL + "/ad";
	private static final String VIDEO_LIST_URL = BASE_URL + "/videoList";
	private static final String VIDEO_INFO_URL = BASE_URL + "/videoInfo";
	private static final String THUMBS_URL = BASE_URL + "/thumbs";
	private static final String UNLOCK_FILE_URL = BASE_URL + "/unlockFile";
	private static final String SHARED_CALLBACK_URL = BASE_URL + "/sharedCallback";
	
	private static final String VCODE_URL = BASE_URL + "/vcode";
	private static final String CHECK_CODE_URL = BASE_URL + "/checkCode";
	private static final String REG_URL = BASE_URL + "/reg";
	private static final String LOGIN_URL = BASE_URL + "/login";
	private static final String TODO_URL = BASE_URL + "/todo";
	private static final String SATISFIED_PARTS_URL = BASE_URL + "/satisfiedParts";
	private static final String INDEX_URL = BASE_URL + "/index";
	private static final String DISCOVER_URL = BASE_URL + "/discover";
	private static final String CHAT_MESSAGES_URL = BASE_URL + "/chatMessages";
	private static final String USER_INFO_URL = BASE_URL + "/userInfo";
	private static final String UPLOAD_MEDIA_URL = BASE_URL + "/uploadMedia";
	private static final String VIDEO_CONFIRM_URL = BASE_URL + "/videoconfirm";
	private static final String UPDATE_USER_INFO_URL = BASE_URL + "/updateUserInfo";
	private static final String FOLLOW_URL = BASE_URL + "/follow";
	private static final String ID_CARD_CONFIRM_URL = BASE_URL + "/idcardconfirm";
	private static final String POSITION_URL = BASE_URL + "/position";
	private static final String POSITION_CONFIRM_URL = BASE_URL + "/positionconfirm";
	private static final String CAR_TYPE_URL = BASE_URL + "/carType";
	private static final String CAR_URL = BASE_URL + "/car";
	private static final String CAR_CONFIRM_URL = BASE_URL + "/carconfirm";
	private static final String GIFTS_URL = BASE_URL + "/gifts";
	private static final String CHAT_INFO_URL = BASE_URL + "/chatInfo";
	private static final String USER_VISIT_LOG_LIST_URL = BASE_URL + "/userVisitLogList";
	private static final String USER_VISIT_LOG_WO_LIST_URL = BASE_URL + "/userVisitLogWoList";
	private static final String CLASS_NAME = ApiService.class.getName();

	/**
	 * 获取验证码
	 */
	public static VcodeResponse fetchVcode(String mobile, int type) throws Exception {
		// The phone number travels under the key phonenum, with type as given. The raw reply is
		// logged before parsing, so it shows in the debug log even when parseResponse later
		// returns null.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phonenum", mobile);
		params.put("type", type);
		String res = HttpClientHelper.getInstance().doGet(VCODE_URL, params);
		Logger.debug("获取验证码===" + res);
		return parseResponse(res, VcodeResponse.class);
	}

	/**
	 * 检测验证码
	 */
	public static CommonResponse checkCode(String phone, String vcode) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phonenum", phone);
		params.put("code", vcode);
		// Uses POST with the same phonenum key as fetchVcode, so a caller verifying a code passes
		// the same number string it used to request the code.
		String res = HttpClientHelper.getInstance().doPost(CHECK_CODE_URL, params);
		return parseResponse(res, CommonResponse.class);
	}

	/**
	 * 注册
	 */
	public static RegResponse register(String avatarPath, String nikname,
			String birthday, double lat, double lng, String countryCode,
			String provinceCode, String cityCode, String vcode, String mobile,
			String type, String gender, String password, String tid,
			String deviceid) throws Exception {
		// Every field goes through putIfNotNull, so a null String such as a missing tid is
		// omitted. lat and lng are primitive doubles that are autoboxed and can never be null, so
		// they are always sent, as 0.0 when the caller has no location.
		Map<String, Object> params = new HashMap<String, Object>();
		putIfNotNull(params, "nickname", nikname);
		putIfNotNull(params, "birthday", birthday);
		putIfNotNull(params, "lat", lat);
		putIfNotNull(params, "lng", lng);
		putIfNotNull(params, "countrycode", countryCode);
		putIfNotNull(params, "provincecode", provinceCode);
		putIfNotNull(params, "citycode", cityCode);
		putIfNotNull(params, "vcode", vcode);
		putIfNotNull(params, "mobile", mobile);
		putIfNotNull(params, "type", type);
		putIfNotNull(params, "gender", gender);
		putIfNotNull(params, "password", password);
		putIfNotNull(params, "tid", tid);
		putIfNotNull(params, "deviceId", deviceid);
		
		// filePaths stays null when avatarPath is null or empty, so upload receives null for the
		// file map rather than an empty map. When an avatar is given it is sent as the file part
		// named avatar.
		Map<String, String> filePaths = null;
		if(!TextUtils.isEmpty(avatarPath)){
			filePaths = new HashMap<String, String>();
			filePaths.put("avatar", avatarPath);
		}
		String res = HttpClientHelper.getInstance().upload(REG_URL, params, filePaths);
		Logger.error(res);
		return parseResponse(res, RegResponse.class);
	}

	/**
	 * 登录
	 */
	public static RegResponse login(String account, String pwd, int loginType, String cyToken, String cyid, String tpid) 
			throws Exception {
		// Unlike register, values are put directly, so a null argument such as an absent cyToken
		// becomes a null entry in the map, and its encoding is left to HttpClientHelper. loginType
		// is an int and is always sent. The reply uses the same RegResponse type as register.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("pwd", pwd);
		params.put("loginType", loginType);
		params.put("cyToken", cyToken);
		params.put("cyid", cyid);
		params.put("tpid", tpid);
		String res = HttpClientHelper.getInstance().doPost(LOGIN_URL, params);
		Logger.debug("登录==" + res);
		return parseResponse(res, RegResponse.class);
	}

	/**
	 * 获取代办信息
	 */
	public static TodoResponse getTodo() throws Exception {
		String res = HttpClientHelper.getInstance().doGet(TODO_URL, null);
		return parseResponse(res, TodoResponse.class);
	}

	/**
	 * 获取职位信息
	 */
	public static OccResponse getPosition() throws Exception {
		String res = HttpClientHelper.getInstance().doGet(POSITION_URL, null);
		return parseResponse(res, OccResponse.class);
	}

	/**
	 * 获取身材偏好
	 */
	public static PartsResponse getSatisfiedParts() throws Exception {
		String res = HttpClientHelper.getInstance().doGet(SATISFIED_PARTS_URL, null);
		return parseResponse(res, PartsResponse.class);
	}

	/**
	 * 获取发现列表
	 */
	public static DiscoverResponse getDiscover() throws Exception {
		String res = HttpClientHelper.getInstance().doGet(DISCOVER_URL, null);
		Logger.debug("获取发现列表===" + res);
		return parseResponse(res, DiscoverResponse.class);
	}

	/**
	 * 获取聊天消息
	 */
	public static ChatMessageResponse getChatMessages(long timestamp) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The timestamp is the only parameter and goes out as the long value given, with no
		// conversion.
		params.put("timestamp", timestamp);
		String res = HttpClientHelper.getInstance().doGet(CHAT_MESSAGES_URL, params);
		return parseResponse(res, ChatMessageResponse.class);
	}

	/**
	 * 提交代办信息
	 */
	public static CommonResponse submitTodo(String id, String des) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The single id string is sent under the plural key ids, next to custom holding the
		// description. Joining several ids into that one string is up to the caller.
		params.put("ids", id);
		params.put("custom", des);
		String res = HttpClientHelper.getInstance().doPost(TODO_URL, params);
		return parseResponse(res, CommonResponse.class);
	}

	/**
	 * 个人信息
	 */
	public static ProfileResponse getUserProfile(String id, Double lat, Double lng) throws Exception {
		// uid is put directly and is always present as a key. lat and lng are boxed Doubles, so a
		// null one is dropped; for example getUserProfile("42", null, null) sends only uid.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", id);
		putIfNotNull(params, "lat", lat);
		putIfNotNull(params, "lng", lng);
		String res = HttpClientHelper.getInstance().doGet(USER_INFO_URL, params);
		Logger.debug("个人用户信息====" + res);
		return parseResponse(res, ProfileResponse.class);
	}

	/**
	 * 获取首页
	 */
	public static UserResponse getIndex(double lat, double lng, int sort, int pageSize, int pageNumber, 
			String sex, String countryCode, String provinceCode, String cityCode, String identified, 
			String arange, String hrange, String wrange, String irange, String occupationIds, String partIds)
			throws Exception {
		// The primitive arguments (lat, lng, sort, pageSize, pageNumber) are autoboxed and always
		// sent, so only the String filters can be dropped. Several keys differ from the parameter
		// names: sex goes out as gender, pageNumber as pageNum, occupationIds as occupation and
		// partIds as parts. Paging here is by page number, not by the startNum offset used by the
		// list methods further down.
		Map<String, Object> params = new HashMap<String, Object>();
		putIfNotNull(params, "lat", lat);
		putIfNotNull(params, "lng", lng);
		putIfNotNull(params, "sort", sort);
		putIfNotNull(params, "pageSize", pageSize);
		putIfNotNull(params, "countrycode", countryCode);
		putIfNotNull(params, "provincecode", provinceCode);
		putIfNotNull(params, "citycode", cityCode);
		putIfNotNull(params, "pageNum", pageNumber);

		putIfNotNull(params, "gender", sex);
		putIfNotNull(params, "identified", identified);
		putIfNotNull(params, "arange", arange);
		putIfNotNull(params, "hrange", hrange);
		putIfNotNull(params, "wrange", wrange);
		putIfNotNull(params, "irange", irange);
		putIfNotNull(params, "occupation", occupationIds);
		putIfNotNull(params, "parts", partIds);
		
		String res = HttpClientHelper.getInstance().doGet(INDEX_URL, params);
		// Only a fixed marker is logged here, not the reply body.
		Logger.debug("首页请求====");
		return parseResponse(res, UserResponse.class);
	}

	/**
	 * 上传视频或音频
	 */
	public static CommonResponse uploadMedia(String imagePath, String mediaPath, 
			int type)throws Exception {
		// type is always sent. mediaPath is put as the part named file without any check. The
		// cover part is added only when imagePath is non-empty.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		
		Map<String, String> fileParams = new HashMap<String, String>();
		fileParams.put("file", mediaPath);
		if(!TextUtils.isEmpty(imagePath))
			fileParams.put("cover", imagePath);
		
		String res = HttpClientHelper.getInstance().upload(UPLOAD_MEDIA_URL, 
				params, fileParams);
		return parseResponse(res, CommonResponse.class);
	}

	/**
	 * 视频认证提交
	 */
	public static CommonResponse confirmVideo(String imagePath, String videoPath)throws Exception {
		// Passes null as the form parameter map. Both paths are sent as the file parts image and
		// video without checks.
		Map<String, String> params = new HashMap<String, String>();
		params.put("image", imagePath);
		params.put("video", videoPath);
		String res = HttpClientHelper.getInstance().upload(VIDEO_CONFIRM_URL, null, params);
		return parseResponse(res, CommonResponse.class);
	}

	/**
	 * 更新个人信息
	 */
	public static CommonResponse updateUserInfo(UserProfile profile)throws Exception {
		// Each profile getter's value is sent under the key it is paired with below. A getter
		// returning null leaves that key out, so a profile with only a few fields set sends only
		// those keys.
		Map<String, Object> params = new HashMap<String, Object>();
		
		Map<String, String> fileparams = null;

		putIfNotNull(params, "loveopinion", profile.getUsername());
		putIfNotNull(params, "sexopinion", profile.getPassword());
		putIfNotNull(params, "sign", profile.getMobile());
		putIfNotNull(params, "contacts", profile.getCreateTime());
		putIfNotNull(params, "nickname", profile.getSessionKey());
		putIfNotNull(params, "emotionalstate", profile.getStatus());
		putIfNotNull(params, "income", profile.getRank());
		putIfNotNull(params, "height", profile.getCoins());
		putIfNotNull(params, "weight", profile.getScore());
		putIfNotNull(params, "birthday", profile.getToken());
		putIfNotNull(params, "countrycode", profile.getBirthday());
		putIfNotNull(params, "provincecode", profile.getAvatarUrl());
		putIfNotNull(params, "citycode", profile.getSignature());
		putIfNotNull(params, "occid", profile.getGender());
		putIfNotNull(params, "custom", profile.getRealName());
		putIfNotNull(params, "todoid", profile.getEmail());
		putIfNotNull(params, "type", profile.getAge());
		putIfNotNull(params, "said", profile.getLevel());
		putIfNotNull(params, "pcustom", profile.getTitle());
		// The file map is created lazily. It stays null when both getUserId and getNickname return
		// null, and otherwise holds avatar, image or both.
		if(profile.getUserId()!=null){
			fileparams = new HashMap<String, String>();
			fileparams.put("avatar", profile.getUserId());
		}
		if(profile.getNickname()!=null){
			// keep the avatar file if one was already added
			if(fileparams == null){
				fileparams = new HashMap<String, String>();
			}
			fileparams.put("image", profile.getNickname());
		}
		String res = HttpClientHelper.getInstance().upload(UPDATE_USER_INFO_URL, params, fileparams);
		return parseResponse(res, CommonResponse.class);
	}

	/**
	 * 身份认证
	 */
	public static CommonResponse confirmIdCard(String imagePath, 
			String userImagePath)throws Exception {
		// As in confirmVideo, the form map is null and both paths go out as file parts, image and
		// imageuser, with no emptiness check.
		Map<String, String> params = new HashMap<String, String>();
		params.put("image", imagePath);
		params.put("imageuser", userImagePath);
		String res = HttpClientHelper.getInstance().upload(ID_CARD_CONFIRM_URL, 
				null, params);
		return parseResponse(res, CommonResponse.class);
	}

	/**
	 * 职位认证
	 */
	public static CommonResponse confirmPosition(Integer id, String other, String imagePath)throws Exception {
		// pid and custom are optional and are dropped when null. The job image is always put under
		// imagejob, even when imagePath is null.
		Map<String, Object> params = new HashMap<String, Object>();
		putIfNotNull(params, "pid", id);
		putIfNotNull(params, "custom", other);
		
		Map<String, String> files = new HashMap<String, String>();
		files.put("imagejob", imagePath);
		String res = HttpClientHelper.getInstance().upload(POSITION_CONFIRM_URL, 
				params, files);
		return parseResponse(res, CommonResponse.class);
	}

	/**
	 * 车辆认证
	 */
	public static CommonResponse confirmCar(int carId, String filePath)throws Exception {
		// carid is a primitive and always sent. The licence image path goes out unchecked as the
		// part drivinglicence.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("carid", carId);
		Map<String, String> fileparams = new HashMap<String, String>();
		fileparams.put("drivinglicence", filePath);
		String res = HttpClientHelper.getInstance().upload(CAR_CONFIRM_URL, 
				params, fileparams);
		return parseResponse(res, CommonResponse.class);
	}

	/**
	 *关注
	 */
	public static CommonResponse follow(int mode, String uid)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The int mode travels under the key follow, beside the target uid. Both are put directly,
		// so a null uid stays in the map as a null value.
		params.put("follow", mode);
		params.put("uid", uid);
		String res = HttpClientHelper.getInstance().doPost(FOLLOW_URL, params);
		return parseResponse(res, CommonResponse.class);
	}

	/**
	 * 获取汽车品牌
	 */
	public static CarTypeResponse getCarTypes() throws Exception {
		String res = HttpClientHelper.getInstance().doGet(CAR_TYPE_URL, null);
		return parseResponse(res, CarTypeResponse.class);
	}

	/**
	 * 获取车辆列表
	 */
	public static CarTypeResponse getCar(int carType) throws Exception {
		// The reply parses into CarTypeResponse, the same class as getCarTypes. The brand chosen
		// there goes in as typeid.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("typeid", carType);
		String res = HttpClientHelper.getInstance().doGet(CAR_URL, params);
		return parseResponse(res, CarTypeResponse.class);
	}

	/**
	 * 获取礼物列表
	 */
	public static GiftsResponse getGifts() throws Exception {
		String res = HttpClientHelper.getInstance().doGet(GIFTS_URL, null);
		return parseResponse(res, GiftsResponse.class);
	}

	/**
	 * 获取聊天对象资料
	 */
	public static GiftsResponse getChatInfo(String itid) throws Exception {
		// itid is sent under the key uid, and the reply is parsed into GiftsResponse, the same
		// class getGifts uses.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", itid);
		String res = HttpClientHelper.getInstance().doGet(CHAT_INFO_URL, params);
		return parseResponse(res, GiftsResponse.class);
	}

	/**
	 * 浏览记录
	 */
	public static BrowerResponse getVisitLog(int pageSize, int fromIndex) throws Exception {
		// fromIndex is passed unchanged as startNum, so the caller supplies the offset value
		// itself; for example pageSize 20 with fromIndex 40 sends pageSize=20 and startNum=40.
		// Visit logs, follow lists, gift records, the blacklist and withdrawal records all page
		// this way. getIndex and getVideoList send pageNum instead, and the attitude and comment
		// lists page by a last id.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", pageSize);
		params.put("startNum", fromIndex);
		String res = HttpClientHelper.getInstance().doGet(USER_VISIT_LOG_LIST_URL, params);
		return parseResponse(res, BrowerResponse.class);
	}

	/**
	 * 我浏览过的人
	 */
	public static BrowerResponse getVisitLogWo(int pageSize, int fromIndex) throws Exception {
		// Same request shape as getVisitLog, sent to the endpoint for people the current user has
		// viewed.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", pageSize);
		params.put("startNum", fromIndex);
		String res = HttpClientHelper.getInstance().doGet(USER_VISIT_LOG_WO_LIST_URL, params);
		return parseResponse(res, BrowerResponse.class);
	}

	/**
	 * 关注列表
	 */
	public static LoveResponse getFollowList(int pageSize, int fromIndex, Double lat, Double lng) throws Exception {
		// Adds optional lat and lng to the usual paging pair. getFollowList(20, 0, null, null)
		// sends only pageSize and startNum.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", pageSize);
		params.put("startNum", fromIndex);
		putIfNotNull(params, "lat", lat);
		putIfNotNull(params, "lng", lng);
		String res = HttpClientHelper.getInstance().doGet(FOLLOW_LIST_URL, params);
		return parseResponse(res, LoveResponse.class);
	}
	
	/**
	 * 互相关注列表
	 */
	public static LoveMeResponse getFollowTwo(int pageSize, int fromIndex) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", pageSize);
		params.put("startNum", fromIndex);
		String res = HttpClientHelper.getInstance().doGet(FOLLOW_TWO_URL, params);
		return parseResponse(res, LoveMeResponse.class);
	}

	/**
	 * 爱慕我的人
	 */
	public static LoveMeResponse getFollowMeList(int pageSize, int fromIndex) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", pageSize);
		params.put("startNum", fromIndex);
		String res = HttpClientHelper.getInstance().doGet(FOLLOW_ME_LIST_URL, params);
		return parseResponse(res, LoveMeResponse.class);
	}

	
	
	/**
	 * 获取解锁条件
	 */
	public static KeySum getUnlockInfo(int type, int uid) throws Exception {
		// Both values are ints and always sent. unlock posts the same two keys to /unlock.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);		
		params.put("uid", uid);
		String res = HttpClientHelper.getInstance().doGet(UNLOCK_INFO_URL, params);
		return parseResponse(res, KeySum.class);
	}

	/**
	 * 解锁
	 */
	public static KeySum unlock(int type, int id) throws Exception {
		// A POST with the same keys as getUnlockInfo, parsed into KeySum. unlockByUser posts to
		// the same path with uid as a String and parses into UnLockResponse.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("uid", id);
		String res = HttpClientHelper.getInstance().doPost(UNLOCK_URL, params);
		return parseResponse(res, KeySum.class);
	}

	/**
	 * 更新未读消息
	 */
	public static CommonResponse updateMessageState(String itid)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The chat partner id is sent under the key mto.
		params.put("mto", itid);
		String res = HttpClientHelper.getInstance().doPost(UPDATE_MESSAGE_STATE_URL, params);
		return parseResponse(res, CommonResponse.class);
	}

	
	/**
	 * 兑换
	 * */
	public static ExchangeResponse exchange(int id, int type, int count, 
			String receiver, Integer from) throws Exception {
		// id, type and count are primitives and always sent. receiver and from are optional and
		// dropped when null; from is a boxed Integer so that it can be absent.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("type", type);
		params.put("count", count);
		putIfNotNull(params, "receiver", receiver);
		putIfNotNull(params, "from", from);
		String res = HttpClientHelper.getInstance().doPost(EXCHANGE_URL, params);
		return parseResponse(res, ExchangeResponse.class);
	}

	/**
	 * Posts to the same /unlock endpoint as unlock, but takes the user id as a String and parses
	 * the reply into UnLockResponse. Its int argument id is sent under the key type.
	 */
	public static UnLockResponse unlockByUser(int id, String itid)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", itid);
		params.put("type", id);
		String res = HttpClientHelper.getInstance().doPost(UNLOCK_URL, params);
		return parseResponse(res, UnLockResponse.class);
	}

	/**
	 * 我发出的礼单
	 */
	public static SendGiftResponse getUserSendGift(int pageSize, int fromIndex) throws Exception {
		// Offset-style paging, as in getVisitLog.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", pageSize);
		params.put("startNum", fromIndex);
		String res = HttpClientHelper.getInstance().doGet(USER_SEND_GIFT_URL, params);
		return parseResponse(res, SendGiftResponse.class);
	}
	
	/**
	 * 收礼记录
	 */
	public static GetGiftResponse getUserGiftNoCheck(int pageSize, int fromIndex) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", pageSize);
		params.put("startNum", fromIndex);
		String res = HttpClientHelper.getInstance().doGet(USER_GIFT_NO_CHECK_URL, params);
		return parseResponse(res, GetGiftResponse.class);
	}

	
	/**
	 * 处理礼物
	 */
	public static CommonResponse updateUserGift(int gid, int mode)
			throws Exception {
		// gid goes out as id and mode as charmspoint, both always present.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", gid);
		params.put("charmspoint", mode);
		String res = HttpClientHelper.getInstance().doPost(UPDATE_USER_GIFT_URL, params);
		return parseResponse(res, CommonResponse.class);
	}
	
	/**
	 * 获取用户账户
	 */
	public static AccountResponse getAccount() throws Exception {
		String res = HttpClientHelper.getInstance().doGet(ACCOUNT_URL, null);
		return parseResponse(res, AccountResponse.class);
	}
	
	/**
	 * 获取会员商品列表
	 */
	public static UserVipSpecResponse getGoodsList(int type) throws Exception {
		// getGoodsList and getRechargeGoods both GET /goodsList with type as the only parameter.
		// They differ only in the class Gson fills, so the caller's type value decides which list
		// comes back.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		String res = HttpClientHelper.getInstance().doGet(GOODS_LIST_URL, params);
		return parseResponse(res, UserVipSpecResponse.class);
	}
	
	/**
	 * 创建微信订单
	 * @param vid 商品id
	 */
	public static WXPayResponse createWxOrder(int vid, int type, int source) throws Exception {
		// For equal arguments the map built here is identical to the one built by createZfbOrder,
		// and both post to /order. Only the response class differs, WXPayResponse here.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("goodId", vid);
		params.put("type", type);
		params.put("source", source);
		String res = HttpClientHelper.getInstance().doPost(ORDER_URL, params);
		return parseResponse(res, WXPayResponse.class);
	}
	
	/**
	 * 创建支付宝订单
	 * @param vid 商品id
	 */
	public static ZFBPayResponse createZfbOrder(int vid, int type, int source) throws Exception {
		// Same request as createWxOrder, parsed into ZFBPayResponse.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("goodId", vid);
		params.put("type", type);
		params.put("source", source);
		String res = HttpClientHelper.getInstance().doPost(ORDER_URL, params);
		return parseResponse(res, ZFBPayResponse.class);
	}
	
	
	/**
	 * 获取充值商品列表
	 */
	public static RechargeResponse getRechargeGoods(int type) throws Exception {
		// Same request as getGoodsList, parsed into RechargeResponse.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		String res = HttpClientHelper.getInstance().doGet(GOODS_LIST_URL, params);
		return parseResponse(res, RechargeResponse.class);
	}
	
	
	/**
	 * 修改密码
	 * @param oldPwd 原密码
	 * @param newPwd 新密码
	 * @param newPwdConfirm 新密码确认
	 */
	public static CommonResponse modifyPwd(String oldPwd, String newPwd, String newPwdConfirm) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// All three values are sent as given. Nothing here checks that newPwd equals
		// newPwdConfirm; that comparison is left to the caller or the server.
		params.put("originalPwd", oldPwd);
		params.put("newPwd", newPwd);
		params.put("newPwdConfirmed", newPwdConfirm);
		String res = HttpClientHelper.getInstance().doPost(MODIFY_PWD_URL, params);
		return parseResponse(res, CommonResponse.class);
	}
	
	/**
	 * 获取“我的”接口数据
	 */
	public static UserInfoResponse getMyPage() throws Exception {
		// The full reply is logged before parsing.
		String res = HttpClientHelper.getInstance().doGet(USER_PAGE_URL, null);
		Logger.debug("tab“我的”接口====" + res);
		return parseResponse(res, UserInfoResponse.class);
	}
	
	/**
	 * 修改手机
	 * @param newPhone 新手机号
	 * @param mcode 手机验证码
	 */
	public static CommonResponse updateMobile(String newPhone, String mcode) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The new number and its verification code are both put directly, so nulls stay in the
		// map.
		params.put("mobile", newPhone);
		params.put("mcode", mcode);
		String res = HttpClientHelper.getInstance().doPost(UPDATE_USER_MOBILE_URL, params);
		return parseResponse(res, CommonResponse.class);
	}
	
	/**
	 *查看申述
	 */
	public static PunishResponse getPunishList() throws Exception {
		String res = HttpClientHelper.getInstance().doGet(PUNISH_LIST_URL, null);
		return parseResponse(res, PunishResponse.class);
	}
	
	/**
	 * 拉黑
	 */
	public static CommonResponse addBlackList(String itid) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The target id is sent under itid here, while delBlackList sends the same kind of id
		// under uid.
		params.put("itid", itid);
		String res = HttpClientHelper.getInstance().doPost(ADD_BLACK_LIST_URL, params);
		return parseResponse(res, CommonResponse.class);
	}
	
	
	/**
	 * 取消拉黑
	 */
	public static CommonResponse delBlackList(String itid) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Uses the key uid, not the itid that addBlackList uses.
		params.put("uid", itid);
		String res = HttpClientHelper.getInstance().doPost(DEL_BLACK_LIST_URL, params);
		return parseResponse(res, CommonResponse.class);
	}
	
	/**
	 * 黑名单列表
	 */
	public static BlackResponse getBlackList(int pageSize, int fromIndex) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", pageSize);
		params.put("startNum", fromIndex);
		String res = HttpClientHelper.getInstance().doGet(BLACK_LIST_URL, params);
		return parseResponse(res, BlackResponse.class);
	}
	
	
	/**
	 * 提交建议
	 */
	public static CommonResponse addAdvice(String advice, String file) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// advice is always sent. The file map is always created and stays empty when file is null
		// or empty, so upload receives an empty map here, unlike register which passes null.
		params.put("advice", advice);
		Map<String, String> fileparams = new HashMap<String, String>();
		if(!TextUtils.isEmpty(file)) {
			fileparams.put("image", file);
		}
		String res = HttpClientHelper.getInstance().upload(ADD_ADVICE_URL, params, fileparams);
		return parseResponse(res, CommonResponse.class);
	}
	
	/**
	 * 获取消息免打扰信息
	 */
	public static DisturbResponse getNotDisturbSetting() throws Exception {
		String res = HttpClientHelper.getInstance().doGet(GET_NOT_DISTURB_SETTING_URL, null);
		return parseResponse(res, DisturbResponse.class);
	}
	
	/**
	 * 设置消息免打扰
	 */
	public static CommonResponse setNotDisturb(String tFrom, String tTo) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Both bounds are sent as the strings given, under tfrom and tto; their format is not
		// checked here.
		params.put("tfrom", tFrom);
		params.put("tto", tTo);
		String res = HttpClientHelper.getInstance().doPost(NOT_DISTURB_SETTING_URL, params);
		return parseResponse(res, CommonResponse.class);
	}
	
	/**
	 * 提现
	 */
	public static WithdrawResponse withdraw(int type, String account, String name) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("name", name);
		params.put("amount", type);
		String res = HttpClientHelper.getInstance().doPost(WITHDRAW_URL, params);
		return parseResponse(res, WithdrawResponse.class);
	}
	
	/**
	 * 获取情感状态
	 */
	public static EmotionResponse getEmotionState() throws Exception {
		String res = HttpClientHelper.getInstance().doGet(EMOTION_STATE_URL, null);
		return parseResponse(res, EmotionResponse.class);
	}
	
	
	/**
	 *提现记录
	 */
	public static WithdrawalRecordResponse getWithdrawalRecords(int pageSize, int fromIndex) throws Exception {
		// Pages with pageSize and startNum and parses into WithdrawalRecordResponse.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", pageSize);
		params.put("startNum", fromIndex);
		String res = HttpClientHelper.getInstance().doGet(USER_EXCHANGE_LIST_URL, params);
		return parseResponse(res, WithdrawalRecordResponse.class);
	}
	
	/**
	 * 更新密码
	 */
	public static CommonResponse changePwd(String code, String mobile, String pwd, String pwdConfirm) throws Exception {
		// Sends the verification code and mobile number where modifyPwd sends the old password.
		// Both new-password fields go out unchecked.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("code", code);
		params.put("mobile", mobile);
		params.put("pwd", pwd);
		params.put("pwdconfirmed", pwdConfirm);
		String res = HttpClientHelper.getInstance().doPost(PWD_URL, params);
		return parseResponse(res, CommonResponse.class);
	}
	
	/**
	 * 获取表态列表
	 */
	public static DeclareResponse getTabAttitudes(int pageSize, String time, Integer lastId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The key is size, not pageSize. time is URL-encoded as UTF-8 before it enters the map, so
		// "10:30" becomes "10%3A30". A null time makes URLEncoder.encode throw
		// NullPointerException before any request is made. lastId is optional and goes out as id.
		params.put("size", pageSize);
		params.put("time", URLEncoder.encode(time, "utf-8"));
		putIfNotNull(params, "id", lastId);
		String res = HttpClientHelper.getInstance().doGet(TAB_ATTITUDES_URL, params);
		Logger.debug("表态列表==" + res);
		return parseResponse(res, DeclareResponse.class);
	}
	
	/**
	 * 操作表态
	 * @param aid 表态id
	 * @param type 操作类型
	 */
	public static CommonResponse makeAttitude(int aid, int type) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// aid is the attitude id and type goes out as opt.
		params.put("aid", aid);
		params.put("opt", type);
		String res = HttpClientHelper.getInstance().doPost(MAKE_MY_ATTITUDE_URL, params);
		return parseResponse(res, CommonResponse.class);
	}
	
	/**
	 * 获取已表态列表
	 */
	public static UserDeclareResponse getUserAttitudes(Integer uid, int pageSize, Integer lastId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// uid and lastId are optional. getUserAttitudes(null, 10, null) sends only size=10.
		putIfNotNull(params, "uid", uid);
		params.put("size", pageSize);
		putIfNotNull(params, "lastId", lastId);
		String res = HttpClientHelper.getInstance().doGet(USER_ATTITUDES_URL, params);
		Logger.debug("已表态列表==" + res);
		return parseResponse(res, UserDeclareResponse.class);
	}
	
	/**
	 * 获取表态标签
	 */
	public static DeclareTagsResponse getAttTags() throws Exception {
		String res = HttpClientHelper.getInstance().doGet(ATT_TAGS_URL, null);
		return parseResponse(res, DeclareTagsResponse.class);
	}
	
	/**
	 * 举报
	 */
	public static CommonResponse addComplain(String content, int uid, String imagePath) throws Exception {
		// content and uid are always sent. The image part is added only for a non-empty path,
		// otherwise an empty file map is passed to upload.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		params.put("uid", uid);
		Map<String, String> filparams = new HashMap<String, String>();
		if(!TextUtils.isEmpty(imagePath)) {
			filparams.put("image", imagePath);
		}
		String res = HttpClientHelper.getInstance().upload(ADD_COMPLAIN_URL, params, filparams);
		return parseResponse(res, CommonResponse.class);
	}
	
	/**
	 * 索取证明
	 */
	public static CommonResponse askFor(int attid, int cate) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// attid is sent as uid and cate as type.
		params.put("uid", attid);
		params.put("type", cate);
		String res = HttpClientHelper.getInstance().doPost(ASK_FOR_URL, params);
		return parseResponse(res, CommonResponse.class);
	}
	
	/**
	 * 获取表态评论列表
	 */
	public static CommentListResponse getAttComments(Integer lastId, int id, Integer pageSize)  throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// attId is always sent. A null lastId or pageSize leaves that key out of the request.
		putIfNotNull(params, "lastId", lastId);
		params.put("attId", id);
		putIfNotNull(params, "pageSize", pageSize);
		String res = HttpClientHelper.getInstance().doGet(ATT_COMMENTS_URL, params);
		
		return parseResponse(res, CommentListResponse.class);
	}
	
	/**
	 * 添加表态评论
	 */
	public static CommonResponse addAttComment(String content, int id)  throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Both values are put directly; a null content stays in the map.
		params.put("content", content);
		params.put("attId", id);
		String res = HttpClientHelper.getInstance().doPost(ATT_COMMENT_URL, params);
		return parseResponse(res, CommonResponse.class);
	}
	
	/**
	 * 获取单条表态
	 */
	public static AloneDeclareResponse getAttitude(int aid, Integer lastId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", aid);
		putIfNotNull(params, "pageSize", lastId);
		String res = HttpClientHelper.getInstance().doGet(ATTITUDE_URL, params);
		Logger.debug("单条表态response====" + res);
		return parseResponse(res, AloneDeclareResponse.class);
	}
	
	/**
	 * 获取广告
	 */
	public static AdvertisementResponse getAd()throws Exception {
		String res = HttpClientHelper.getInstance().doGet(AD_URL, null);
		return parseResponse(res, AdvertisementResponse.class);
	}
	
	/**
	 * 获取视频
	 */
	public static VideoListResponse getVideoList(int pageNumber, int pageSize, int type)throws Exception {
		// Paging by page number under pageNum, together with pageSize and type, all primitives and
		// always sent.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", pageSize);
		params.put("pageNum", pageNumber);
		params.put("type", type);
		String res = HttpClientHelper.getInstance().doGet(VIDEO_LIST_URL, params);
		Logger.debug("视频response===" + res);
		return parseResponse(res, VideoListResponse.class);
	}
	
	/**
	 * 获取视频详情
	 */
	public static VideoInfoResponse getVideoInfo(int fid)throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The reply is logged in full before parsing.
		params.put("fid", fid);
		String res = HttpClientHelper.getInstance().doGet(VIDEO_INFO_URL, params);
		Logger.debug("视频详情===" + res);
		return parseResponse(res, VideoInfoResponse.class);
	}
	
	/**
	 * 评价
	 */
	public static CommonResponse voteThumbs(int fid, int direction)throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// direction is the int given, with no range check here.
		params.put("fid", fid);
		params.put("direction", direction);
		String res = HttpClientHelper.getInstance().doPost(THUMBS_URL, params);
		return parseResponse(res, CommonResponse.class);
	}
	
	/**
	 * 解锁文件
	 */
	public static UnlockFileResponse unlockFile(int fid)throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// unlockFile and sharedCallback both parse their replies into UnlockFileResponse.
		params.put("fid", fid);
		String res = HttpClientHelper.getInstance().doPost(UNLOCK_FILE_URL, params);
		return parseResponse(res, UnlockFileResponse.class);
	}
	

	/**
	 * 分享回调
	 */
	public static UnlockFileResponse sharedCallback(int fid, int platform)throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// platform is the int given and is always sent beside fid.
		params.put("fid", fid);
		params.put("platform", platform);
		String res = HttpClientHelper.getInstance().doPost(SHARED_CALLBACK_URL, params);
		return parseResponse(res, UnlockFileResponse.class);
	}
	
	/**
	 * 删除文件
	 */
	public static CommonResponse delUserFile(String fid)throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// fid is a String here, while the other file methods take an int fid.
		params.put("fid", fid);
		String res = HttpClientHelper.getInstance().doPost(DEL_USER_FILE_URL, params);
		return parseResponse(res, CommonResponse.class);
	}

	/**
	 * Builds a new Gson for each call and maps the JSON text onto type. Gson returns null for null
	 * input. The catch turns malformed JSON or a type mismatch into a logged message and a null
	 * result, so every public method may return null without throwing. JSON fields missing from
	 * the reply leave the matching object fields at their defaults.
	 */
	private static <T> T parseResponse(String res, Class<T> type) {
		if (TextUtils.isEmpty(res))
			;
		// Starts as null, so when fromJson throws, the caught exception leaves null as the return
		// value.
		T result = null;
		try {
			Gson parser = new Gson();
			result = parser.fromJson(res, type);
		} catch (Exception ex) {
			Logger.debug(ex.getMessage(), ex);
		}
		return result;
	}

	/**
	 * Skips only null. Empty strings and zero are still added. Primitive arguments are autoboxed
	 * at the call site and can never be null, so for them this always puts: putIfNotNull(params,
	 * "lat", 0.0) adds lat=0.0, while putIfNotNull(params, "lat", (Double) null) adds nothing.
	 */
	private static void putIfNotNull(Map<String, Object> params, String key, Object object) {
		if (object != null)
			params.put(key, object);
	}
}
