/*
 * Two helpers: one reads the top of React's page stack as an MRN scene, and one triggers the back
 * action for the page with a given root tag.
 */
package com.meituan.android.mrn.utils;

import com.facebook.react.log.ReactPageManager;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.paladin.b;

import java.util.LinkedList;

public class MRNUtils {
	static {
		b.a("8d8409e6fe3073ce8d845d43a11c1731");
	}

	/**
	 * Takes the head (peekFirst) of ReactPageManager's stack and returns it only if its page
	 * implements IMRNScene; an empty stack, a non-MRN page or any exception gives null.
	 */
	@Deprecated
	public static IMRNScene getCurrentScene() {
		try {
			//获取当前页面栈
			LinkedList<ReactPageManager.ReactPageEntry> mActivityStack = ReactPageManager.sharedInstance().getReactPageStack();
			//栈为 null 或者为空
			if (mActivityStack == null || mActivityStack.size() <= 0) {
				return null;
			}
			ReactPageManager.ReactPageEntry entry = mActivityStack.peekFirst();
			if (entry != null) {
				com.facebook.react.log.b page = entry.getPage();
				if (page instanceof IMRNScene) {
					IMRNScene mrnScene = (IMRNScene) page;
					return mrnScene;
				}
			}
		} catch (Throwable e) {
		}
		return null;
	}

	/**
	 * Runs the default back-press action of the scene found by root tag; does nothing when there
	 * is no scene or handler, and errors are only printed.
	 */
	public static void finishActivityWithRootTag(int rootTag) {
		try {
			IMRNScene mrnScene = MRNSceneUtils.getMRNSceneByRootTag(rootTag);
			if (mrnScene != null && mrnScene.getDefaultHardwareBackBtnHandler() != null) {
				mrnScene.getDefaultHardwareBackBtnHandler().invokeDefaultOnBackPressed();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
