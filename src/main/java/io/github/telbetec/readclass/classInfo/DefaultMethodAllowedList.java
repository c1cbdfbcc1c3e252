/*
 * Holds one global switch plus one shared Provider; addDefaultMethod removes every space from the
 * given signature before passing it to that provider.
 */
package io.github.telbetec.readclass.classInfo;

/**
 * 接口default、static方法的开关与列表
 */
public class DefaultMethodAllowedList {

	/**
	 * 禁用时这些方法被注释掉，默认不禁用
	 */
	private static boolean disableDefaultMethod;

	/**
	 * Package-private and static, so every caller in the process shares this single provider
	 * instance.
	 */
	static DefaultMethodAllowedProvider.Provider provider = new DefaultProvider();

	public static boolean getDisableDefaultMethod() {
		return disableDefaultMethod;
	}

	public static void setDisableDefaultMethod(boolean disable) {
		disableDefaultMethod = disable;
	}

	/**
	 * @param sign 类签名摘要.方法签名摘要，去掉空格后与DefaultProvider中的格式一致
	 */
	public static void addDefaultMethod(String sign) {
		provider.addDefaultMethod(sign.replace(" ", ""));
	}
}
