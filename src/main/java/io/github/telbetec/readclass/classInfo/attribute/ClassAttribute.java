/*
 * Derives a class's kind, names and declaration header from the access flags, name, signature,
 * superclass and interfaces that ASM reports. The constructor fixes the kind once by testing
 * ACC_ANNOTATION, then ACC_INTERFACE, then ACC_ENUM, so an annotation type, which also carries the
 * interface bit, is classified first. toAttributeString and getClassSignatureSummary both go
 * through resolve, which feeds a generic or synthesized signature into a SignatureResolve. The
 * header passes the class visitor as the name converter; the summary passes null.
 */
package io.github.telbetec.readclass.classInfo.attribute;

import io.github.telbetec.readclass.classInfo.ClassAttributeVisitor;
import io.github.telbetec.readclass.classInfo.signature.ClassNameConvert;
import io.github.telbetec.readclass.classInfo.signature.SignatureResolve;
import io.github.telbetec.readclass.classInfo.util.AccessFlags;

import java.util.Set;

import telbetec.org.objectweb.asm.Opcodes;
import telbetec.org.objectweb.asm.signature.SignatureReader;

/**
 * 类的名称、种类与声明头
 */
public class ClassAttribute {

	public enum ClassType {
		Class("class"), Interface("interface"), Enum("enum"), Annotation("@interface");

		private final String keyword;

		ClassType(String keyword) {
			this.keyword = keyword;
		}

		public boolean isEnum() {
			return this == Enum;
		}

		// 注解也是接口
		public boolean isInterface() {
			return this == Interface || this == Annotation;
		}
	}

	private final ClassAttributeVisitor classAttributeVisitor;
	private final AccessFlags accessFlags;
	private final ClassType classType;
	private final String name;
	private final String signature;
	private final String superName;
	private final String[] interfaces;
	private String classSignatureSummary;

	public ClassAttribute(ClassAttributeVisitor classAttributeVisitor, AccessFlags accessFlags, String name, String signature, String superName, String[] interfaces) {
		this.classAttributeVisitor = classAttributeVisitor;
		this.accessFlags = accessFlags;
		this.name = name;
		this.signature = signature;
		this.superName = superName;
		this.interfaces = interfaces;

		int flags = accessFlags.getFlags();
		if ((flags & Opcodes.ACC_ANNOTATION) != 0) {
			classType = ClassType.Annotation;
		} else if ((flags & Opcodes.ACC_INTERFACE) != 0) {
			classType = ClassType.Interface;
		} else if ((flags & Opcodes.ACC_ENUM) != 0) {
			classType = ClassType.Enum;
		} else {
			classType = ClassType.Class;
		}
	}

	public ClassType getClassType() {
		return classType;
	}

	// 内部名，如 a/b/C$D
	public String getFullClassName() {
		return name;
	}

	// 最内层的简单类名
	public String getSimpleClassName() {
		// Example: a/b/C$D becomes C$D after the last slash, then D after the last dollar; a name
		// containing neither is returned whole because lastIndexOf gives -1.
		String simpleName = name.substring(name.lastIndexOf('/') + 1);
		return simpleName.substring(simpleName.lastIndexOf('$') + 1);
	}

	public String getPackageName() {
		int lastSlash = name.lastIndexOf('/');
		// A class in the default package has no slash and yields an empty name; a/b/C yields a.b.
		return lastSlash < 0 ? "" : name.substring(0, lastSlash).replace('/', '.');
	}

	/**
	 * 类声明头，以 " {" 和换行结尾，枚举常量紧随其后
	 */
	public String toAttributeString() {
		// getModifiers builds a fresh set on every call, so removing entries here leaves the
		// stored flags untouched.
		Set<String> modifiers = accessFlags.getClassModifiers();
		// 接口隐含abstract，枚举不写final
		if (classType != ClassType.Class) {
			modifiers.remove("abstract");
		}
		if (classType == ClassType.Enum) {
			modifiers.remove("final");
		}
		StringBuilder builder = new StringBuilder(AccessFlags.toModifiersString(modifiers));
		builder.append(classType.keyword).append(' ').append(getSimpleClassName());

		// 注解隐含继承Annotation，不写出
		if (classType != ClassType.Annotation) {
			String declaration = resolve(classAttributeVisitor).getDeclaration();
			// 枚举隐含继承Enum，只写出接口
			if (classType == ClassType.Enum) {
				// Everything before " implements " (the Enum superclass part) is dropped; if the
				// enum has no interfaces, the whole declaration is dropped.
				int implementsIndex = declaration.indexOf(" implements ");
				declaration = implementsIndex < 0 ? "" : declaration.substring(implementsIndex);
			}
			builder.append(declaration);
		}
		builder.append(" {\n");
		return builder.toString();
	}

	/**
	 * 全类名加泛型参数名，如 java.util.Map.Entry<K, V>
	 */
	public String getClassSignatureSummary() {
		// 每个default、static方法都会用到，只解析一次
		if (classSignatureSummary == null) {
			// Only the formal type parameter text is taken from the resolved signature, so the
			// superclass and interfaces never affect the summary.
			classSignatureSummary = ClassAttributeVisitor.convertClassName(name) + resolve(null).getFormalTypeParameterString();
		}
		return classSignatureSummary;
	}

	// 无泛型签名时由父类与接口组成签名
	private SignatureResolve resolve(ClassNameConvert convert) {
		SignatureResolve signatureResolve = new SignatureResolve(accessFlags.getFlags()).setConvert(convert);
		String classSignature = signature;
		// Example: superName a/B with interface c/D gives La/B;Lc/D;, which SignatureReader reads
		// as a superclass followed by interfaces. When both the signature and superName are null,
		// nothing is read and the declaration stays empty.
		if (classSignature == null && superName != null) {
			StringBuilder builder = new StringBuilder().append('L').append(superName).append(';');
			for (String interfaceName : interfaces) {
				builder.append('L').append(interfaceName).append(';');
			}
			classSignature = builder.toString();
		}
		if (classSignature != null) {
			new SignatureReader(classSignature).accept(signatureResolve);
		}
		return signatureResolve;
	}
}
