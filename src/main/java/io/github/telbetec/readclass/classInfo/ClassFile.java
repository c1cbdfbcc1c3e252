/*
 * Opens a jar or zip archive once and returns the raw bytes of a class entry looked up by internal
 * name, or null when no such entry exists. Member classes are read later through the same open
 * archive, so close must wait until all reading ends.
 */
package io.github.telbetec.readclass.classInfo;

import io.github.telbetec.readclass.classInfo.util.Util;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 读取class的jar或zip文件
 */
public class ClassFile implements Closeable {

	// 打开一次，成员类也从这里读取
	private final ZipFile zipFile;

	public ClassFile(String path) throws IOException {
		zipFile = new ZipFile(path);
	}

	/**
	 * @param internalName 内部类名，如 java/util/Map$Entry
	 * @return class文件数据，没有该类时为null
	 */
	public byte[] loadClassFileData(String internalName) {
		// Appends ".class", so java/util/Map$Entry looks up entry java/util/Map$Entry.class.
		ZipEntry entry = zipFile.getEntry(internalName + ".class");
		if (entry == null) {
			return null;
		}
		try {
			return Util.readStream(zipFile.getInputStream(entry), true);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// 读完后关闭jar
	@Override
	public void close() throws IOException {
		zipFile.close();
	}
}
