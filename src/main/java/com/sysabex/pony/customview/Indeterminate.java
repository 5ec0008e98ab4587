package com.sysabex.pony.customview;

/**
 * Contract for views whose animation runs without a known end; only the speed is exposed.
 */
public interface Indeterminate {
	
	/**
	 * 设置动画速度
	 * @param speed
	 */
	void setAnimationSpeed(float speed);
}
