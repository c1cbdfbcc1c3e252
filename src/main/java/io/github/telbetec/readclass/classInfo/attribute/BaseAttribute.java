/*
 * Common contract for pieces that render themselves as source-like text.
 */
package io.github.telbetec.readclass.classInfo.attribute;

/**
 * 可输出为源码文本的属性
 */
public interface BaseAttribute {

	String getInfoValue();
}
