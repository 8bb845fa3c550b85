package cc.garbelix.listener;

import android.annotation.TargetApi;
import android.view.View;

/**
 * 同一个监听器监听多个控件的点击事件.
 */
public abstract class MultiTagClickListener implements View.OnClickListener {

	/** 任意控件. */
	private View view;
	/** 多个tag的id. */
	private int[] tagIds;

	/**
	 * Instantiates a new multi tag click listener.
	 * 
	 * @param view
	 *            任意控件
	 * @param tagIds
	 *            多个tag的id
	 */
	public MultiTagClickListener(View view, int... tagIds) {
		this.view = view;
		this.tagIds = tagIds;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@TargetApi(4)
	@Override
	public void onClick(View v) {
		// One value per id, in the same order as the ids; no ids gives an empty array.
		int[] tags = new int[tagIds.length];
		for (int i = 0; i < tags.length; ++i) {
			// Tags are read from the clicked view. A missing
			// tag fails on unboxing, and a non-Integer tag fails the cast.
			tags[i] = (Integer) v.getTag(tagIds[i]);
		}
		onTagsClicked(v, tags);
	}

	/**
	 * 当监听到Tag的控件被点击时触发的事件.
	 * 
	 * @param view
	 *            被点击的控件
	 * @param tags
	 *            点击的控件所对应的tag值
	 */
	public abstract void onTagsClicked(View view, int... tags);

}
