package cc.garbelix.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 常量: the texts toasted for the server's result codes that a screen does not handle itself.
 * A code with no text gives null, which ToastUtil ignores.
 */
public class AppConstants {

	public static final Map<Integer, String> MESSAGES_BY_CODE = new HashMap<Integer, String>();

	static {
		MESSAGES_BY_CODE.put(2, "操作失败");
		MESSAGES_BY_CODE.put(3, "参数错误");
		MESSAGES_BY_CODE.put(4, "验证码错误");
		MESSAGES_BY_CODE.put(7, "账号或密码错误");
		MESSAGES_BY_CODE.put(8, "该手机号已注册");
		MESSAGES_BY_CODE.put(9, "金币不足");
		MESSAGES_BY_CODE.put(10, "钥匙不足");
		MESSAGES_BY_CODE.put(11, "该功能仅限VIP");
		MESSAGES_BY_CODE.put(12, "内容不存在");
		MESSAGES_BY_CODE.put(13, "对方不允许此操作");
		MESSAGES_BY_CODE.put(14, "今日次数已用完");
		MESSAGES_BY_CODE.put(15, "魅力值不足");
		MESSAGES_BY_CODE.put(17, "您已被禁止评论");
	}
}
