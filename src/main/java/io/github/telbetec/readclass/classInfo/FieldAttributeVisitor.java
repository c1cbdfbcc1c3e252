/*
 * Builds one source-style declaration line for a field while ASM visits it. Annotations reported
 * during the visit are collected as AnnotationAttributeVisitor instances. On visitEnd, their text,
 * the field modifiers, the resolved type, the name and any constant initializer are joined into
 * fieldString, which getInfoValue returns. getInfoValue returns null until visitEnd has run, and
 * it stays null for synthetic fields.
 */
package io.github.telbetec.readclass.classInfo;

import io.github.telbetec.readclass.classInfo.attribute.BaseAttribute;
import io.github.telbetec.readclass.classInfo.signature.SignatureResolve;
import io.github.telbetec.readclass.classInfo.util.AccessFlags;

import java.util.ArrayList;
import java.util.List;

import telbetec.org.objectweb.asm.AnnotationVisitor;
import telbetec.org.objectweb.asm.FieldVisitor;
import telbetec.org.objectweb.asm.Opcodes;
import telbetec.org.objectweb.asm.signature.SignatureReader;

/**
 * 字段信息，输出为一行
 */
public class FieldAttributeVisitor extends FieldVisitor implements BaseAttribute {

	protected final String name;
	private final AccessFlags accessFlags;
	private final String descriptor;
	private final String signature;
	private final Object value;
	private final ClassAttributeVisitor classAttributeVisitor;

	/**
	 * 字段注解
	 */
	private List<AnnotationAttributeVisitor> annotations;

	private String fieldString;

	public FieldAttributeVisitor(ClassAttributeVisitor classAttributeVisitor, int access, String name, String descriptor, String signature, Object value) {
		super(Opcodes.ASM9);
		this.classAttributeVisitor = classAttributeVisitor;
		this.accessFlags = new AccessFlags(access);
		this.name = name;
		this.descriptor = descriptor;
		this.signature = signature;
		this.value = value;
	}

	// 枚举常量
	public boolean isEnumField() {
		return (accessFlags.getFlags() & Opcodes.ACC_ENUM) != 0;
	}

	@Override
	public String getInfoValue() {
		return fieldString;
	}

	@Override
	public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
		// The list is created lazily, so a field without annotations keeps a null list, which
		// visitEnd checks before looping.
		if (annotations == null) {
			annotations = new ArrayList<>();
		}
		AnnotationAttributeVisitor annotationAttr = new AnnotationAttributeVisitor(classAttributeVisitor, descriptor);
		annotations.add(annotationAttr);
		return annotationAttr;
	}

	@Override
	public void visitEnd() {
		// 合成字段(this$0、$VALUES)不输出
		if (accessFlags.isSynthetic()) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		if (annotations != null) {
			for (AnnotationAttributeVisitor annotationAttr : annotations) {
				builder.append(annotationAttr.getInfoValue()).append(' ');
			}
		}
		builder.append(AccessFlags.toModifiersString(accessFlags.getFieldModifiers()));

		// 字段的访问标志不传入：ACC_TRANSIENT与ACC_VARARGS同值
		SignatureResolve signatureResolve = new SignatureResolve(0).setConvert(classAttributeVisitor);
		// A plain descriptor is also a valid type signature, so acceptType can read either one;
		// the generic signature is preferred when the field has one.
		new SignatureReader(signature != null ? signature : descriptor).acceptType(signatureResolve);
		builder.append(signatureResolve.getDeclaration()).append(' ').append(name);

		// The boolean and char adjustment happens before formatting; a null result means no
		// initializer is written.
		String constant = ClassAttributeVisitor.parserBasicValue(getConstantValue(), true);
		if (constant != null) {
			builder.append(" = ").append(constant);
		}
		builder.append(';');
		fieldString = builder.toString();
	}

	// ASM以Integer给出boolean与char常量
	private Object getConstantValue() {
		if (value instanceof Integer) {
			int intValue = (Integer) value;
			if ("Z".equals(descriptor)) {
				// Example: a boolean field whose constant is Integer 1 yields Boolean true, and a
				// char field whose constant is 65 yields 'A'.
				return intValue != 0;
			}
			if ("C".equals(descriptor)) {
				return (char) intValue;
			}
		}
		return value;
	}
}
