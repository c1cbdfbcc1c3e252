/*
 * A single-method hook that maps a full class name to its written form.
 */
package io.github.telbetec.readclass.classInfo.signature;

/**
 * 类名转换：决定类名在源码中的写法
 */
public interface ClassNameConvert {

	String convert(String fullClassName);
}
