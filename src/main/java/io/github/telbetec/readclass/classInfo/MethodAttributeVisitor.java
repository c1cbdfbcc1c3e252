/*
 * Turns one method of a visited class into Java-like stub text. The constructor parses the generic
 * signature, or the descriptor when there is none, through SignatureResolve. It also decides
 * whether the method is an interface static or default method to hide, and whether an inner-class
 * constructor's leading outer reference should be dropped. ASM then feeds annotations, an
 * annotation default, parameter names and local variables into this visitor, which buffers them in
 * fields. visitEnd consumes those fields to build the text that getInfoValue returns, and
 * compareTo orders the methods for output.
 */
package io.github.telbetec.readclass.classInfo;

import android.util.SparseArray;

import io.github.telbetec.readclass.classInfo.attribute.BaseAttribute;
import io.github.telbetec.readclass.classInfo.signature.SignatureResolve;
import io.github.telbetec.readclass.classInfo.util.AccessFlags;
import io.github.telbetec.readclass.classInfo.util.MethodUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import telbetec.org.objectweb.asm.AnnotationVisitor;
import telbetec.org.objectweb.asm.Label;
import telbetec.org.objectweb.asm.MethodVisitor;
import telbetec.org.objectweb.asm.Opcodes;
import telbetec.org.objectweb.asm.Type;
import telbetec.org.objectweb.asm.signature.SignatureReader;

public
class MethodAttributeVisitor extends MethodVisitor
		implements BaseAttribute, Comparable< MethodAttributeVisitor > {

	/**
	 * Raw flag bits handed to each SignatureResolve; accessFlags keeps the richer view used for
	 * modifiers and static/abstract checks.
	 */
	private int access;

	/**
	 * Built and run once in the constructor, so the resolved declaration is ready before visitEnd;
	 * for shown interface methods visitEnd accepts the reader again into a fresh resolver.
	 */
	final SignatureReader   signatureReader;
	final SignatureResolve  signatureResolve;
	private final String[]  exceptions;
	private final String name;
	/**
	 * Always the raw descriptor, even when a generic signature exists; argument slot sizes and the
	 * overload sort order rely on it.
	 */
	private final String descriptor;
	private final String signature;

	private final AccessFlags accessFlags;

	/**
	 * 接口中的static方法或default方法
	 */
	private final boolean isDefaultMethod;

	/**
	 * 隐藏当前方法
	 */
	private final boolean isHideCurrentMethod;

	/**
	 * 隐藏第一个参数
	 */
	private final boolean isHideFirstParam;

	/**
	 * 跳过第一个参数名：参数名按描述符排列，第一个是外部类引用
	 */
	private final boolean isHideFirstName;

	private final boolean isConstructionMethod;

	private final ClassAttributeVisitor classAttributeVisitor;

	/**
	 * Null until visitEnd builds it, so getInfoValue returns null before the visit ends.
	 */
	private String methodString;

	/**
	 * 保存方法注解属性
	 */
	private List< AnnotationAttributeVisitor > methodAnnotationAttribute;

	/**
	 * 保存参数注解属性
	 */
	private SparseArray< List< AnnotationAttributeVisitor > > parameterAnnotationAttributes;
	/**
	 * 保存注解方法的默认值
	 */
	private AnnotationAttributeVisitor methodAnnotationDefault;

	/**
	 * Lazily created and shared by every inferred name of this method, passed to MethodUtil on
	 * each lookup.
	 */
	private Map< String, Integer > paramNameCache;

	public
	MethodAttributeVisitor(ClassAttributeVisitor classAttributeVisitor, AccessFlags access, String name, String descriptor, String signature, String[] exceptions) {
		super(Opcodes.ASM8);
		this.classAttributeVisitor = classAttributeVisitor;
		this.accessFlags = access;
		this.access = access.getFlags();

		// Constructors are detected by the JVM name <init> and printed under the class's simple
		// name, so later code must test isConstructionMethod rather than compare name.
		isConstructionMethod = "<init>".equals(name);
		if (isConstructionMethod) {
			//构造函数使用类名作为名称
			this.name = classAttributeVisitor.getSimpleClassName();
		}
		else {
			this.name = name;
		}

		this.descriptor = descriptor;
		this.signature = signature;
		this.exceptions = exceptions;

		//接口内的static方法（即便是private static方法也算）和default方法会根据用户需求来决定输出
		isDefaultMethod = classAttributeVisitor.getClassType().isInterface()
				// 接口内static方法
				&& (access.isStatic()
						// 接口内的default方法
						|| !access.isAbstract());
		// 禁用默认方法时隐藏
		isHideCurrentMethod = isDefaultMethod
				&& DefaultMethodAllowedList.getDisableDefaultMethod();

		// 优先使用泛型签名
		if (signature != null) {
			// Only the local copy changes: from here on descriptor may hold the generic signature,
			// while this.descriptor stays raw.
			descriptor = signature;
		}
		// 隐藏第一个参数
		boolean isHideFirstParam = false;
		boolean isHideFirstName = false;
		// 内部类构造函数隐藏第一个参数
		if (isConstructionMethod && classAttributeVisitor.isInner()
				// 静态内部类不存在外部类引用
				&& !classAttributeVisitor.accessFlags.isStatic()) {

			// The type is dropped only if the string actually parsed starts with the outer class,
			// while the name offset always follows the raw descriptor, because parameter names are
			// collected in descriptor order.
			if (checkFirstParameterType(descriptor)) {
				isHideFirstParam = true;
			}
			// 泛型签名可能不含外部类参数，描述符总含
			isHideFirstName = checkFirstParameterType(this.descriptor);
		}

		this.isHideFirstParam = isHideFirstParam;
		this.isHideFirstName = isHideFirstName;

		//ASM Reader
		signatureReader = new SignatureReader(descriptor);
		signatureResolve = new SignatureResolve(this.access);
		// 设置类型转换器
		signatureResolve.setConvert(classAttributeVisitor);

		signatureReader.accept(signatureResolve);
	}

	//检查第一个参数类型
	private
	boolean checkFirstParameterType(String descriptor) {
		// 无参数
		if (descriptor.startsWith("()")) {
			// A method with no parameters cannot carry an outer reference.
			return false;
		}

		// 删除signature的方法起始(()
		String result = descriptor;
		if (result.startsWith("(")) {
			result = result.substring(1);
		}

		//<字符会在有泛型的情况下，出现在内部类第一个参数前
		//;这个符号如果还在<符号之后，肯定是在内部类第一个参数前
		String[] prefixes = new String[] { "<", ";" };
		for (int i = 0; i < prefixes.length; i++) {
			String prefix = prefixes[ i ];
			// Cuts at the first '<', then at the first ';', leaving only the first parameter type:
			// (Lcom/a/Outer;I)V gives Lcom/a/Outer, and (Lcom/a/Outer<TT;>;I)V gives the same
			// after the '<' cut. Only positive indexes cut, so text starting with either sign
			// stays whole.
			int firstTypeIndex = result.indexOf(prefix);
			//存在泛型的情况，使用泛型前缀index
			if (firstTypeIndex > 0) {
				result = result.substring(0, firstTypeIndex);
			}
		}

		boolean isInnerClassArgument = false;
		// A primitive or array first parameter keeps its leading type code and so does not match
		// the outer class name here.
		if (result.startsWith("L")) {
			result = result.substring(1);
		}
		//判断方法第一个参数是否为外部类引用
		if (classAttributeVisitor.isInner()) {
			//外部类
			ClassAttributeVisitor externalClass = classAttributeVisitor.getExternal();
			String externalClassName = externalClass.getFullClassName();
			// The slash-separated internal name is compared as is with the outer class's full
			// name.
			if (Objects.equals(result, externalClassName)) {
				isInnerClassArgument = true;
			}
		}
		return isInnerClassArgument;
	}

	private
	String getParameterName(String javaTypeName, int index) {
		// A recorded name wins; a missing index or null entry falls back to a name inferred from
		// the type.
		String parameterName = null;
		if (parameterNames != null && index < parameterNames.size()) {
			parameterName = parameterNames.get(index);
			if (parameterName != null) {
				return parameterName;
			}
		}

		if (paramNameCache == null) {
			paramNameCache = new HashMap<>();
		}
		return MethodUtil.inferParamNameFromClass(paramNameCache, javaTypeName);
	}


	private void handleVarargs(List<String> paramTypes) {
		if (accessFlags.isVarargs() && !paramTypes.isEmpty()) {
			int lastIndex = paramTypes.size() - 1;
			String lastParam = paramTypes.remove(lastIndex);
			String varargsLastParam = lastParam;
			if (lastParam.endsWith("[]")) {
				StringBuilder builder = new StringBuilder(lastParam);
				builder.setLength(builder.length() - 2);
				builder.append("...");
				varargsLastParam = builder.toString();
			}
			paramTypes.add(varargsLastParam);
		}
	}

	private
	void insertParameterList(StringBuilder builder, String declaration) {
		int parameterStartIndex = declaration.indexOf('(');
		int parameterEndIndex = declaration.indexOf(')');
		// Also covers a missing ')', since indexOf then gives -1, which is below any found '('.
		if (parameterStartIndex < 0 || parameterStartIndex > parameterEndIndex) {
			builder.append("()");
			return;
		}
		List<String> paramTypes = MethodUtil.getTypesFromDeclaration(declaration, parameterStartIndex, parameterEndIndex + 1);

		// 内部类，忽略第一个参数(外部类引用)，泛型签名不含它时不忽略
		if (!paramTypes.isEmpty() && isHideFirstParam
				&& paramTypes.size() == getArgumentTypes().length) {
			// Dropped only when the list is as long as the raw descriptor's arguments: a generic
			// signature that omits the outer reference yields one fewer type and keeps its first
			// entry.
			paramTypes.remove(0);
		}

		builder.append('(');
		int paramTypesSize = paramTypes.size();
		for (int i = 0; i < paramTypesSize; i++) {
			String javaTypeName = paramTypes.get(i);

			if (i > 0) {
				builder.append(", ");
			}

			//插入参数注解
			if (parameterAnnotationAttributes != null) {
				// Annotations are looked up by the position printed here, after any removal, and
				// written before the type.
				List< AnnotationAttributeVisitor > annotationAttrs = parameterAnnotationAttributes.get(i);
				if (annotationAttrs != null) {
					for (AnnotationAttributeVisitor annotationAttr : annotationAttrs) {
						builder.append(annotationAttr.getInfoValue());
						builder.append(" ");
					}
				}
			}
			builder.append(javaTypeName).append(' ');
			//获取参数名称
			String parameterName = getParameterName(javaTypeName, isHideFirstName ? i + 1 : i);
			// With the outer reference hidden, names are offset by one because parameterNames
			// follow descriptor order, where position zero holds that reference.
			builder.append(parameterName);
		}
		builder.append(')');
	}

	/**
	 * 主要用于输出方法注解信息
	 */
	private
	void printMethodAnnotations(StringBuilder stringBuilder) {
		// Nothing is printed for hidden methods; otherwise each annotation gets its own line
		// followed by the current indent so the next text lines up.
		if (isHideCurrentMethod || methodAnnotationAttribute == null) {
			return;
		}
		for (int i = 0, size = methodAnnotationAttribute.size(); i < size; i++) {
			AnnotationAttributeVisitor annotationAttr = methodAnnotationAttribute.get(i);
			String annotationInfo = annotationAttr.getInfoValue();

			if (isHideCurrentMethod) {
				stringBuilder.append("//");
			}

			stringBuilder.append(annotationInfo);
			//每个注解占一行
			stringBuilder.append('\n');
			// 缩进
			stringBuilder.append(classAttributeVisitor.currentIndent);
		}

		// save memory
		methodAnnotationAttribute.clear();
		// The list is released here, so a second visitEnd prints no method annotations.
		methodAnnotationAttribute = null;

	}


	/**
	 * 主要用于输出方法签名信息
	 */
	private
	void writeMethodSignature(StringBuilder stringBuilder) {
		stringBuilder.append("//signature: ");
		stringBuilder.append(signature);
		stringBuilder.append("\n");
		stringBuilder.append(classAttributeVisitor.currentIndent);
	}

	// 排序 构造函数第一，hideMethod最后，其余按名称、再按描述符排序
	@Override
	public
	int compareTo(MethodAttributeVisitor methodAttr) {
		// A null name makes this method compare equal to any other.
		if (name == null) {
			return 0;
		}
		// 构造函数排在最前
		if (isConstructionMethod && !methodAttr.isConstructionMethod) {
			// Order: constructors first, shown methods before hidden ones, then names
			// case-insensitively, and equal names by raw descriptor, so foo(I)V sorts before
			// foo(J)V.
			return -1;
		}
		// 构造函数排在最前
		if (!isConstructionMethod && methodAttr.isConstructionMethod) {
			return 1;
		}
		// 隐藏的方法排在最后
		if (isHideCurrentMethod && !methodAttr.isHideCurrentMethod) {
			return 1;
		}

		if (!isHideCurrentMethod && methodAttr.isHideCurrentMethod) {
			return -1;
		}
		if (name.equals(methodAttr.name)) {
			return descriptor.compareToIgnoreCase(methodAttr.descriptor);
		}
		// 方法名称不等时比名称
		return name.compareToIgnoreCase(methodAttr.name);
	}

	@Override
	public
	String getInfoValue() {
		return methodString;
	}

	/* (non-Javadoc)
	 * @see telbetec.org.objectweb.asm.MethodVisitor#visitAnnotation(java.lang.String, boolean)
	 */
	@Override
	public
	AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {

		// Created on the first annotation; the returned visitor fills its entry in place as ASM
		// delivers values.
		if (methodAnnotationAttribute == null) {
			methodAnnotationAttribute = new ArrayList<>();
		}
		AnnotationAttributeVisitor annotationAttr = new AnnotationAttributeVisitor(classAttributeVisitor, descriptor);

		methodAnnotationAttribute.add(annotationAttr);

		return annotationAttr;
	}

	/* (non-Javadoc)
	 * @see telbetec.org.objectweb.asm.MethodVisitor#visitAnnotationDefault()
	 */
	@Override
	public
	AnnotationVisitor visitAnnotationDefault() {

		// Its presence switches visitEnd to the annotation-element form name() default value;
		// instead of a parameter list.
		methodAnnotationDefault = new AnnotationAttributeVisitor(classAttributeVisitor, null, null);

		return methodAnnotationDefault;
	}

	/* (non-Javadoc)
	 * @see telbetec.org.objectweb.asm.MethodVisitor#visitEnd()
	 */
	@Override
	public
	void visitEnd() {
		// Output order: method annotations, a // prefix when hidden, the interface marker,
		// modifiers, type parameters, return type, name, then parameters with throws or the
		// default value.
		StringBuilder stringBuilder = new StringBuilder();
		printMethodAnnotations(stringBuilder);

		if (isHideCurrentMethod) {
			stringBuilder.append("//");
		}

		// 默认方法注释标记
		if (!isHideCurrentMethod && isDefaultMethod) {
			// Reached only for shown interface methods: static ones get the @static marker, any
			// other non-abstract one the default marker.
			if (accessFlags.isStatic()) {
				stringBuilder.append("/* @static */\n");
			}
			else if (!accessFlags.isAbstract()) {//接口中缺省方法
				stringBuilder.append("/* default */\n");
			}
			stringBuilder.append(classAttributeVisitor.currentIndent);

			SignatureResolve signatureResolve = new SignatureResolve(access);
			// A fresh resolver without the type converter is filled from the same reader to build
			// the key registered in DefaultMethodAllowedList: class summary, a dot, then the
			// method summary.
			signatureReader.accept(signatureResolve);
			// 获取该方法的参数类型返回类型
			String classAttrVisitorSignatureSummary = this.classAttributeVisitor.getAttribute().getClassSignatureSummary();

			String methodSignature = MethodUtil.getMethodSignatureSummary(name, signatureResolve);

			DefaultMethodAllowedList.addDefaultMethod(classAttrVisitorSignatureSummary + "." + methodSignature);
		}

		String modifiersString = AccessFlags.toModifiersString(accessFlags.getMethodModifiers());
		stringBuilder.append(modifiersString);

		String resolveDeclaration = this.signatureResolve.getDeclaration();
		// 泛型方法
		if (!resolveDeclaration.startsWith("(") && resolveDeclaration.contains("(")) {
			// When the declaration does not start with '(' but contains one, the text before it is
			// printed as the type-parameter section ahead of the return type.
			String typeVariableParams = resolveDeclaration.substring(0, resolveDeclaration.indexOf('('));
			stringBuilder.append(typeVariableParams);
			stringBuilder.append(" ");
		}

		// Method return type
		if (!isConstructionMethod) {
			// Constructors print no return type, so their line reads like a source constructor.
			stringBuilder.append(signatureResolve.getReturnType());
			stringBuilder.append(" ");
		}
		stringBuilder.append(name);

		// Parameters
		if (methodAnnotationDefault != null) {
			// Annotation elements take no parameters and end with a semicolon instead of a body.
			stringBuilder.append("() default ");
			stringBuilder.append(methodAnnotationDefault.getInfoValue());
			stringBuilder.append(";\n");
		}
		else {
			this.insertParameterList(stringBuilder, resolveDeclaration);
			// exceptions
			if (exceptions != null && exceptions.length > 0) {
				stringBuilder.append(" throws ");
				for (String exception : exceptions) {
					stringBuilder.append(classAttributeVisitor.convert(exception));
					stringBuilder.append(", ");
				}
				// Each exception is followed by a comma and space; cutting two characters removes
				// the trailing pair, so one exception yields throws IOException with nothing after
				// it.
				stringBuilder.setLength(stringBuilder.length() - 2);
			}
			stringBuilder.append(" {}\n");
		}


		methodString = stringBuilder.toString();
	}


	/**
	 * 共享的缓存变量
	 */
	private List<String> parameterNames;
	/**
	 * Set when the MethodParameters table was seen; local variable names are then ignored.
	 */
	private boolean hasMethodParameters = false;
	/**
	 * Parsed once from the raw descriptor, where long and double have size 2, so local slots can
	 * be mapped to positions.
	 */
	private Type[] argumentTypes;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public
	void visitLocalVariable(String parameterName, String descriptor, String signature, Label start, Label end, int index) {

		// The receiver slot is not a parameter.
		if ("this".equals(parameterName)) {
			return;
		}

		// ASM delivers visitParameter before visitLocalVariable, so this flag is settled by the
		// time locals arrive.
		if (hasMethodParameters) {
			return;
		}
		//只取参数，按槽位放到参数的位置
		int parameterIndex = getParameterIndex(index);
		// Locals that are not parameters map to -1 and are ignored.
		if (parameterIndex < 0) {
			return;
		}

		if (parameterNames == null) {
			parameterNames = new ArrayList<>();
		}
		// A name starting with '<' loses that sign and every -?> sequence; any remaining '-'
		// becomes '_'.
		if (parameterName.charAt(0) == '<') {
			//去掉名称前的 < 和 -?>
			parameterName = parameterName.substring(1).replace("-?>", "");
		}
		//处理非法字符串
		parameterName = parameterName.replace('-', '_');
		// Locals can arrive in any slot order, so the list is padded with nulls up to the position
		// first, leaving gaps for getParameterName to infer.
		while (parameterNames.size() <= parameterIndex) {
			parameterNames.add(null);
		}
		parameterNames.set(parameterIndex, parameterName);
	}

	//局部变量槽位对应的参数位置，不是参数时为-1
	private
	int getParameterIndex(int slot) {
		// Slot 0 holds this for instance methods. For an instance method (JD)V, slot 1 maps to 0,
		// slot 3 to 1, and slot 2, the second half of the long, to -1.
		int parameterSlot = accessFlags.isStatic() ? 0 : 1;
		Type[] argumentTypes = getArgumentTypes();
		for (int i = 0; i < argumentTypes.length; i++) {
			if (parameterSlot == slot) {
				return i;
			}
			parameterSlot += argumentTypes[ i ].getSize();
		}
		return -1;
	}

	//描述符的参数类型，每个局部变量都会用到，只解析一次
	private
	Type[] getArgumentTypes() {
		if (argumentTypes == null) {
			argumentTypes = Type.getArgumentTypes(descriptor);
		}
		return argumentTypes;
	}

	/* (non-Javadoc)
	 * @see telbetec.org.objectweb.asm.MethodVisitor#visitParameter(java.lang.String, int)
	 */
	@Override
	public
	void visitParameter(String parameterName, int access) {
		// The first call creates the list and marks names as coming from the parameter table.
		if (parameterNames == null) {
			//存在参数表时忽略局部变量名
			hasMethodParameters = true;
			parameterNames = new ArrayList<>();
		}
		// A null keeps the position so later names stay aligned.
		if (parameterName == null) {
			//无名参数，名称由类型生成
			parameterNames.add(null);
			return;
		}
		if (parameterName.charAt(0) == '<') {
			//去掉名称前的 < 和 -?>
			parameterName = parameterName.substring(1).replace("-?>", "");
		}
		//处理非法字符串
		parameterName = parameterName.replace('-', '_');
		// A name already in the list is not added again, so each later entry shifts one position
		// left.
		if (!parameterNames.contains(parameterName)) {
			parameterNames.add(parameterName);
		}
	}

	/* (non-Javadoc)
	 * @see telbetec.org.objectweb.asm.MethodVisitor#visitParameterAnnotation(int, java.lang.String, boolean)
	 */
	@Override
	public
	AnnotationVisitor visitParameterAnnotation(int parameterId, String descriptor, boolean visible) {

		AnnotationAttributeVisitor annotationAttr = new AnnotationAttributeVisitor(classAttributeVisitor, descriptor);
		if (parameterAnnotationAttributes == null) {
			parameterAnnotationAttributes = new SparseArray<>();
		}

		// 同一参数可以有多个注解
		List< AnnotationAttributeVisitor > annotationAttrs = parameterAnnotationAttributes.get(parameterId);
		// Several annotations on one parameter share one list keyed by the parameter number.
		if (annotationAttrs == null) {
			annotationAttrs = new ArrayList<>();
			parameterAnnotationAttributes.append(parameterId, annotationAttrs);
		}
		annotationAttrs.add(annotationAttr);

		return annotationAttr;
	}

}
