/*
 * Declares a Provider contract that records method signatures and answers membership queries.
 */
package io.github.telbetec.readclass.classInfo;

/**
 * 接口默认方法列表的提供者
 */
public class DefaultMethodAllowedProvider {

	public interface Provider {

		void addDefaultMethod(String methodSign);

		boolean hasDefaultMethod(String methodSign);
	}
}
