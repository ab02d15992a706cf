/*
 * Maps integer module codes to drawable resource ids, using one table for the open state and one
 * for the unopen state. Both tables are filled once in the static initializer with the same 13
 * keys. Each getter looks up its own table and returns dpgj_home_icon_moren_andriod for any code
 * that is not a key. The maps are public and mutable, so entries changed elsewhere change what the
 * getters return.
 */
package com.dianping.merchant.main.utils;

import com.dianping.dppos.R;

import java.util.HashMap;

public class IconUtils {

	/**
	 * Keyed by module code; the unopen map below uses the same keys, so every code resolves in
	 * both maps or in neither.
	 */
	public static HashMap<Integer, Integer> openImgResMaps = new HashMap<Integer, Integer>();
	public static HashMap<Integer, Integer> unopenImgResMaps = new HashMap<Integer, Integer>();
	static {
		openImgResMaps.put(4, R.drawable.dpgj_home_icon_tuan);
		openImgResMaps.put(2, R.drawable.dpgj_home_icon_booking);
		openImgResMaps.put(7, R.drawable.dpgj_home_icon_takeaway);
		openImgResMaps.put(97, R.drawable.dpgj_home_icon_koubei);

		openImgResMaps.put(99, R.drawable.dpgj_home_icon_xiangce);
		openImgResMaps.put(98, R.drawable.dpgj_home_icon_mendian);
		openImgResMaps.put(94, R.drawable.dpgj_home_icon_paiming);
		openImgResMaps.put(300, R.drawable.dpgj_home_icon_sylp);
		openImgResMaps.put(312, R.drawable.dpgj_home_icon_cu);
		openImgResMaps.put(320, R.drawable.dpgj_home_icon_zun);
		openImgResMaps.put(310, R.drawable.dpgj_home_icon_promote);
		openImgResMaps.put(95, R.drawable.dpgj_home_icon_member);
		openImgResMaps.put(330, R.drawable.dpgj_home_icon_tongcheng);

		unopenImgResMaps.put(4, R.drawable.icon_tuan);
		unopenImgResMaps.put(2, R.drawable.icon_booking);
		unopenImgResMaps.put(7, R.drawable.icon_takeaway);
		unopenImgResMaps.put(97, R.drawable.icon_koubei);

		unopenImgResMaps.put(99, R.drawable.icon_album);
		unopenImgResMaps.put(98, R.drawable.icon_mendian);
		unopenImgResMaps.put(94, R.drawable.icon_paihang);
		unopenImgResMaps.put(300, R.drawable.icon_sylp);
		unopenImgResMaps.put(312, R.drawable.icon_cu);
		unopenImgResMaps.put(320, R.drawable.icon_zun);
		unopenImgResMaps.put(310, R.drawable.icon_tgt);
		unopenImgResMaps.put(95, R.drawable.icon_hygl);
		unopenImgResMaps.put(330, R.drawable.icon_tongcheng);
	}

	/**
	 * 获得模块开通时使用的icon
	 * 
	 * @param moudleCode
	 * @return
	 */
	public static int getOpenIcon(int moudleCode) {
		// The null check comes first because unboxing a missing Integer would throw; for example,
		// code 4 gives dpgj_home_icon_tuan, and code 5 gives the fallback.
		return openImgResMaps.get(moudleCode) == null ? R.drawable.dpgj_home_icon_moren_andriod : openImgResMaps
				.get(moudleCode);
	}

	/**
	 * 获得模块未开通时使用的icon
	 * 
	 * @param moudleCode
	 * @return
	 */
	public static int getUnopenIcon(int moudleCode) {
		// Same lookup on the unopen map: code 310 gives icon_tgt, and an unmapped code gives
		// dpgj_home_icon_moren_andriod.
		return unopenImgResMaps.get(moudleCode) == null ? R.drawable.dpgj_home_icon_moren_andriod : unopenImgResMaps
				.get(moudleCode);
	}

}
