/*
 * A Serializable data holder for one news entry: text fields, an integer type, and integer pairs
 * for a point, image size, start offset and crop region. Besides the plain getters and setters,
 * getPoint, getSize, getOffset and getRegion join a pair into "x,y" text and return null when the
 * first value is 0. getRegionX and getRegionY, with their setters, read and write the cropY and
 * cropHeight fields.
 */
package cc.garbelix.util;

import java.io.Serializable;

/**
 * 新闻条目
 *
 */
public class NewsItem implements Serializable{
	
	/**
	 * 标题
	 */
	private String title;
	
	private String subtitle;
	
	/**
	 * 类型
	 */
	private int type;
	
	/**
	 * 作者
	 */
	private String author;
	
	/**
	 * 新闻发布时间
	 */
	private String date;
	
	/**
	 * 新闻来源
	 */
	private String source;
	
	/**
	 * 新闻所属地方
	 */
	private String location;
	
	/**
	 * 坐标
	 */
	private int pointX,pointY;
	
	/**
	 * 新闻描述及备注
	 */
	private String description,remark;
	
	/**
	 * 新闻链接
	 */
	private String link;
	
	/**
	 * 新闻分享的url
	 */
	private String shareUrl;
	
	/**
	 * 封面图片的URL地址
	 */
	private String coverUrl;
	
	/**
	 * 图片宽高
	 */
	private int width,height;
	
	private String tag;
	
	/**
	 * Read by getNote and written by setNote.
	 */
	private String note;
	
	/**
	 * 新闻额外信息
	 */
	private String extra;
	
	/**
	 * 起始位置
	 */
	private int offsetX,offsetY;
	
	/**
	 * 裁剪区域
	 */
	private String cropX;
	/**
	 * Hold the values written by setRegionX and setRegionY; getRegion joins them.
	 */
	private int cropY,cropHeight;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
	
	/**
	 * 获取坐标
	 * @return 字符串，形如12,12；X为0时返回null
	 */
	public String getPoint(){
		// Example: pointX 12 and pointY 34 give "12,34". pointX 0 gives null whatever pointY
		// holds.
		return pointX == 0 ? null : pointX + "," + pointY;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	/**
	 * 获取尺寸
	 * @return 字符串，形如12,12；宽为0时返回null
	 */
	public String getSize(){
		// A width of 0 gives null even when height is set.
		return width == 0 ? null : width + "," + height;
	}

	/**
	 * 备注
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	/**
	 * 获取裁剪区域
	 * @return 字符串，形如12,12；X为0时返回null
	 */
	public String getRegion(){
		// Example: setRegionX(5) then setRegionY(80) gives "5,80"; a region X of 0 gives null.
		return cropY == 0 ? null : cropY + "," + cropHeight;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getPointX() {
		return pointX;
	}

	public void setPointX(int pointX) {
		this.pointX = pointX;
	}

	public int getPointY() {
		return pointY;
	}

	public void setPointY(int pointY) {
		this.pointY = pointY;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Returns cropY, which setRegionX writes.
	 */
	public int getRegionX() {
		return cropY;
	}

	public void setRegionX(int regionX) {
		this.cropY = regionX;
	}

	public int getRegionY() {
		return cropHeight;
	}

	public void setRegionY(int regionY) {
		this.cropHeight = regionY;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * 获取起始位置
	 * @return 字符串，形如12,12；X为0时返回null
	 */
	public String getOffset() {
		// Same rule as getPoint: an offsetX of 0 means no offset, so (0, 15) gives null.
		return offsetX == 0 ? null : offsetX + "," + offsetY;
	}

	/**
	 * 起始位置X
	 */
	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	/**
	 * 起始位置Y
	 */
	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public String getNote() {
		return note;
	}
}
