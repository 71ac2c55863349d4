/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api), written for this app: the callback of
 * JPushInterface.setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
