package com.altalix.insforms;

/**
 * 投保项变化的回调接口
 */
public interface OnInsInsureItemChangListener {
	/**
	 * 单选组件触发方法
	 * @param config
	 * @param checkedId 当前代码ID
	 */
	void OnItemSelectedChange(BaseInsureConfig config, int checkedId);

	/**
	 * 不计免赔触发方法
	 * @param config
	 * @param isChecked 是否选中
	 */
	void onNCFCheckChange(BaseInsureConfig config,boolean isChecked);
}
