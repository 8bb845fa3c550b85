package cc.garbelix.response;

/**
 * One gift I sent (/getUserSendGift): the receiver and the gift, shaped like GetGift.
 */
public class SendGift extends GetGift {
}
