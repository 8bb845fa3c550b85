package cc.garbelix.response;

/**
 * A coin pack from /goodsList type 1; same fields as UserVipSpec.
 */
public class Recharge extends UserVipSpec {
}
