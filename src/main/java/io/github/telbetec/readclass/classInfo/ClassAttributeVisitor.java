/*
 * Turns one class file, read by ASM's ClassReader, into Java-like source text: class declaration,
 * annotations, fields, methods and member classes. Each visit callback creates a child visitor for
 * an annotation, field or method and keeps it in a list, and visitEnd joins their texts with the
 * header from ClassAttribute. Member classes listed in the InnerClasses attribute are loaded
 * through ClassFile and parsed at once by a nested visitor that shares the top class's import map,
 * name cache and deduplication set and indents one tab deeper. Class names are shortened through
 * addConvertClassName, which fills the import map, so the top-level visitEnd, which runs last, can
 * print package and sorted import lines ahead of the body.
 */
package io.github.telbetec.readclass.classInfo;

import io.github.telbetec.readclass.classInfo.attribute.BaseAttribute;
import io.github.telbetec.readclass.classInfo.attribute.ClassAttribute;
import io.github.telbetec.readclass.classInfo.attribute.ClassAttribute.ClassType;
import io.github.telbetec.readclass.classInfo.signature.ClassNameConvert;
import io.github.telbetec.readclass.classInfo.util.AccessFlags;
import io.github.telbetec.readclass.classInfo.util.MethodUtil;
import io.github.telbetec.readclass.classInfo.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import telbetec.org.objectweb.asm.ClassReader;
import telbetec.org.objectweb.asm.ClassVisitor;
import telbetec.org.objectweb.asm.Opcodes;

/**
 * class属性解析类
 */
public class ClassAttributeVisitor extends ClassVisitor implements BaseAttribute, ClassNameConvert {

    /**
     * One level of indentation; currentIndent adds one per nesting level.
     */
    public static final String indentation = "\t";

    protected AccessFlags accessFlags;

    /**
     * Header data built in visit; getFullClassName, getClassType and the other getters read it, so
     * they need visit to have run.
     */
    protected ClassAttribute classAttribute;
    
    /**
     * 字段信息
     */
    protected List<FieldAttributeVisitor> fields;
    /**
     * 方法信息
     */
    protected List<MethodAttributeVisitor> methods;
    /**
     * 类注解
     */
    protected List<AnnotationAttributeVisitor> annotations;
    /**
     * Parsed member classes in the order visitInnerClass added them; addConvertClassName also
     * checks them to avoid name clashes.
     */
    protected List<ClassAttributeVisitor> innerClasses;

    /**
     * 外部类，为null时表示顶级类
     */
    protected final ClassAttributeVisitor external;

    /**
     * Root of the nesting chain, itself for a top-level class; holds addedInnerClass and
     * mErrorInfo for the whole tree.
     */
    protected final ClassAttributeVisitor topClass;

    /**
     * Supplies the bytes of member classes by internal name.
     */
    protected final ClassFile classFile;

    /**
     * Internal names of member classes already parsed anywhere in the tree; kept only on topClass.
     */
    protected Set<String> addedInnerClass;

    // 内部类的访问标志，来自visitInnerClass
    protected int innerClassAccess;

    /**
     * One tab for a top-level class and one more per nesting level; members use this, while the
     * declaration line and closing brace use the outer class's indent.
     */
    public final String currentIndent;
    
    /**
     * classAttribute.toAttributeString()
     * 以及所有元素的String拼接结果，内部类已缩进
     */
    private String valueString;
    /**
     * import 记录：简单类名 -> 全类名
     */
    private final Map<String, String> imports;
    /**
     * Cache from class name to the printed name chosen by the instance addConvertClassName, shared
     * across the nesting tree.
     */
    private final Map<String, String> simpleNames;
    private final String innerClassName;
    
    private StringBuilder mErrorInfo;
	
	/**
	 * Visitor for a member class: it shares imports, simpleNames, classFile and topClass with its
	 * outer class and keeps the access flags from the InnerClasses entry.
	 */
	protected ClassAttributeVisitor(ClassAttributeVisitor external, String innerName, int innerAccess) {
		super(external.api);
		this.external = external;
		this.topClass = external.topClass;
		this.imports = external.imports;
		this.simpleNames = external.simpleNames;
		this.innerClassName = innerName;
		this.classFile = external.classFile;
		this.currentIndent = external.currentIndent + indentation;
		innerClassAccess = innerAccess;
    }

    /**
     * Visitor for a top-level class; it owns fresh import and name maps.
     */
    public ClassAttributeVisitor(ClassFile classFile) {
        super(Opcodes.ASM9);
        this.classFile = classFile;
        topClass = this;
        imports = new HashMap<>();
        simpleNames = new HashMap<>();

        external = null;
        currentIndent = indentation;

        innerClassName = null;
    }

    /**
     * Escapes a string for a Java literal: double quotes and backslashes get a backslash, newline
     * and carriage return become backslash-n and backslash-r, characters the pattern accepts stay,
     * and any other char becomes a backslash-u escape of four lowercase hex digits.
     */
    public static String StringToUnicode(String input) {
        // 单个双引号或反斜杠仍需转义
        if (input.matches("^[\u4e00-\u9fa5-\\x20-\\x7e]") && !"\"".equals(input) && !"\\".equals(input)) {
            return input;
        }
        StringBuilder sb = new StringBuilder();
        String[] fromCharCodeStr = input.split("");
        for (int i = 0; i < fromCharCodeStr.length; i++) {
            String s = fromCharCodeStr[i];
            if ("\"".equals(s) || "\\".equals(s)) {
                sb.append("\\");
                sb.append(s);
                continue;
            }
            if ("\n".equals(s)) {
                sb.append("\\n");
                continue;
            }
            // 回车不能写成unicode转义，它在源码中会先被转为换行
            if ("\r".equals(s)) {
                sb.append("\\r");
                continue;
            }
            if (s.matches("^[\u4e00-\u9fa5-\\x20-\\x7e]")) {
                sb.append(s);
                continue;
            }
            for (char item : s.toCharArray()) {
                sb.append(String.format("\\u%04x", (int) item));
            }
        }
        return sb.toString();
    }

    /**
     * Chooses the printed name for a class used in this class. Once member classes exist, it first
     * checks the cache. It prints the full dotted name when the simple name is a Java keyword (not
     * cached), is shorter than two characters, or equals a member class's simple name. Otherwise
     * it falls back to the shared import logic.
     */
    private String addConvertClassName(String className) {
        if (innerClasses != null) {
            String convert = simpleNames.get(className);
            if (convert != null) {
                return convert;
            }
            String simpleName = getSimpleName(className);
            if (MethodUtil.isJavaKeyword(simpleName)) {
                return convertClassName(className);
            }
            if (simpleName.length() < 2) {
                convert = convertClassName(className);
                simpleNames.put(className, convert);
                return convert;
            }

            // 与内部类同名时使用全名
            for (ClassAttributeVisitor inClass : innerClasses) {
                if (inClass.getSimpleClassName().equals(simpleName)) {
                    convert = convertClassName(className);
                    simpleNames.put(className, convert);
                    return convert;
                }
            }
        }
        return addConvertClassName(imports, className);
    }

    /**
     * Returns the short name and records its top-level class in imports, or returns the full
     * dotted name when that short name already belongs to another class. Example:
     * "Ljava/util/Map$Entry;" becomes "java.util.Map$Entry", records Map -> java.util.Map and
     * returns "Map.Entry"; if Map already maps elsewhere it returns "java.util.Map.Entry".
     */
    public static String addConvertClassName(Map<String, String> imports, String fullClassName) {
        if (fullClassName == null) {
            return null;
        }
        String javaFullClassName = compatibleClassName(fullClassName).replace('/', '.');
        

        String javaClassName;
        String simpleClassName = javaFullClassName;
        int lastDot = simpleClassName.lastIndexOf('.');
        if( lastDot > 0){
        	simpleClassName = simpleClassName.substring(lastDot + 1);
        }
        String genericJavaClassTypeName =  javaFullClassName;
        String genericSimpleClassTypeName = simpleClassName;
        
        // 判断外部类还是内部类
        if (javaFullClassName.contains("$")) {
            // 顶级类全名
            javaClassName = javaFullClassName.substring(0, javaFullClassName.indexOf('$'));
            // 包.类.内部类
            genericJavaClassTypeName = javaFullClassName.replace('$', '.');
            // 类.内部类
            genericSimpleClassTypeName = simpleClassName.replace('$', '.');
            // 顶级类简单名
            simpleClassName = genericSimpleClassTypeName.substring(0, genericSimpleClassTypeName.indexOf('.'));
        } else {
            javaClassName = javaFullClassName;
        }
        //判断simpleClassName是否已被引用
        String preImport = imports.get(simpleClassName);
        // The first class seen with a given simple name wins the import; later ones with that
        // simple name stay fully qualified.
        if (preImport == null) {
            preImport = javaClassName;
            //没有使用过，记录
            imports.put(simpleClassName, preImport);
        } else if (!preImport.equals(javaClassName)) {
            //被引用过，且不相等
            return genericJavaClassTypeName;
        }
        
        return genericSimpleClassTypeName;
    }

    /**
     * Strips the L...; wrapper of an object descriptor only when the name is longer than two
     * characters, starts with L and ends with ';'; internal names pass through unchanged.
     */
    private static String compatibleClassName(String fullClassName) {
        if (fullClassName == null) {
            return null;
        }
        String newClassName = fullClassName;
        int length = newClassName.length();
        if (length > 2) {
            int start = 0;
            int end = length;
            if (newClassName.charAt(0) == 'L' && newClassName.charAt(length - 1) == ';') {
                start += 1;
                end -= 1;
            }
            newClassName = newClassName.substring(start, end);
        }
        return newClassName;
    }

    /**
     * 不记录import，直接返回以.分隔的全类名
     *
     * @param fullClassName
     * @return
     */
    public static String convertClassName(String fullClassName) {
        if (fullClassName == null) {
            return null;
        }
        // E.g. "Ljava/util/Map$Entry;" gives "java.util.Map.Entry".
        return compatibleClassName(fullClassName).replace('/', '.').replace('$', '.');
    }

    /**
     * Takes the part after the last dot and before the last '$', e.g. "java/util/Map$Entry" gives
     * "Map"; a name with no dot is returned whole.
     */
    private String getSimpleName(String fullClassName) {

        String className = compatibleClassName(fullClassName).replace('/', '.');
        int lastDot = className.lastIndexOf('.');
        if (lastDot > 0) {
            // 取最后一个.与最后一个$之间的部分
            int end = className.lastIndexOf('$');
            if (end <= 0) {
                end = className.length();
            }
            className = className.substring(lastDot + 1, end);
        }
        return className;
    }

    /**
     * 按字母顺序排序
     *
     * @param classNames 导入的classNames集合
     */
    public static void importSort(List<String> classNames) {

        Collections.sort(classNames, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // A null on either side compares as smaller.
                if (o1 == null || o2 == null) {
                    return -1;
                }
                return o1.compareToIgnoreCase(o2);
            }
        });

    }

    // 是否只含中文或可打印ASCII字符
    public static boolean isLetterDigitOrChinese(String str) {
        // With the + quantifier every character of the string must be accepted; an empty string
        // does not match.
        String regex = "^[\u4e00-\u9fa5-\\x20-\\x7e]+$";
        return str.matches(regex);

    }

    /**
     * 解析修饰符 集合
     *
     * @param modifiers
     * @return
     */
    public static String modifiersToString(Set<String> modifiers) {
        // Each modifier is followed by a space, so the result ends with one, e.g. "public static
        // "; the order is the set's iteration order.
        StringBuilder modifierString = new StringBuilder();
        for (String modifier : modifiers) {
            modifierString.append(modifier).append(" ");
        }
        return modifierString.toString();
    }

    /**
     * 基础类型数组 值
     *
     * @param arrayValue
     */
    private static String parserBasicArrayValue(Object arrayValue) {
        //util转换 暂时基础数组类型

        Object basicValue = Util.basicTypes(arrayValue);

        // An Object[] from Util.basicTypes is printed as "{a,b}" with String.valueOf per element;
        // anything else is printed as String.valueOf of the original value.
        if (basicValue instanceof Object[]) {
            Object[] values = (Object[]) basicValue;
            int length = values.length;
            StringBuilder objValue = new StringBuilder("{");

            for (int i = 0; i < length; i++) {
                if (i != 0) {
                    objValue.append(',');
                }
                Object item = values[i];
                String itemObjValue = String.valueOf(item);
                objValue.append(itemObjValue);
            }
            objValue.append('}');
            return objValue.toString();

        }

        return String.valueOf(arrayValue);
    }

    /**
     * visit "写入"value值Object
     *
     * @param value 值类型包括Number、String、Char、基础类型数组
     * @param format 为false时字符串"null"返回null
     */
    public static String parserBasicValue(Object value, boolean format) {
        if (Objects.isNull(value)) {
            return null;
        }
        // 判断value的类型
        if (value instanceof Number) {
            StringBuilder valueStringBuilder = new StringBuilder();
            // Values whose text contains Infinity are printed as they are, without a type suffix.
            if (!value.toString().contains("Infinity")) {
                // 正常数字
                if (value instanceof Long) {
                    // Long, double and float values get the L, d and f suffixes, e.g. Double 1.5
                    // gives "1.5d".
                    valueStringBuilder.append(value + "L");
                } else if (value instanceof Double) {
                    valueStringBuilder.append(value + "d");
                } else if (value instanceof Float) {
                    valueStringBuilder.append(value + "f");
                } else if (value instanceof Integer) {
                    Integer intValue = (Integer) value;
                    int unsignedIntValue = intValue;
                    if (intValue < 0) {
                        valueStringBuilder.append('-');
                        unsignedIntValue = -intValue;
                    }

                    valueStringBuilder.append("0x" + Integer.toHexString(unsignedIntValue));

                    valueStringBuilder.append(" /*" + value + "*/");
                } else {
                    // Byte, Short and other Number types are printed with their toString.
                    valueStringBuilder.append(value);
                }
            } else {
                //无穷大
                valueStringBuilder.append(value);
            }
            return valueStringBuilder.toString();
        } else if (value instanceof Character) {
            StringBuilder valueStringBuilder = new StringBuilder("'");
            char cValue = (char) value;
            // Newline, carriage return, single quote and backslash are escaped; any other char
            // goes between the quotes unchanged.
            value = (cValue == '\n' ? "\\n" : cValue == '\r' ? "\\r" : cValue == '\'' || cValue == '\\' ? "\\" + cValue : value);
            valueStringBuilder.append(value).append("'");
            return valueStringBuilder.toString();
        } else if (value instanceof String) {
            // With format false the text "null" yields null instead of a quoted literal.
            if (!format && (Objects.isNull(value) || "null".equals(value))) {
                return null;
            }
            String stringValue = StringToUnicode((String) value);
            StringBuilder valueStringBuilder = new StringBuilder("\"");
            valueStringBuilder.append(stringValue).append("\"");
            return valueStringBuilder.toString();
        }
        //visit.visit如果是基本数组类型则走这里
        return parserBasicArrayValue(value);

    }
    
    /**
     * Callers must pass a non-empty string, as charAt(0) throws on an empty one; visitInnerClass
     * checks isEmpty first.
     */
    public static boolean startsWithNumber(String name){
    	if(Objects.nonNull(name)){
    		char firstChar = name.charAt(0);
    		if(firstChar >= '0' && firstChar <= '9'){
    			return true;
    		}
    	}
    	return false;
    }

	@Override
	public String convert(String fullClassName) {
		return addConvertClassName(fullClassName);
	}
	
	
	public ClassAttribute getAttribute(){
		return classAttribute;
	}
	
	public ClassType getClassType(){
		return classAttribute.getClassType();
	}

	public ClassAttributeVisitor getExternal() {
		return external;
	}

	public String getFullClassName() {
        return classAttribute.getFullClassName();
    }

    //ClassAttribute解析String
    @Override
    public String getInfoValue() {
        return valueString;
    }

    public String getSimpleClassName() {
        return classAttribute.getSimpleClassName();
    }

    public boolean isInner() {
        return external != null;
    }

    //解析注解信息，在类开头
    public void printAnnotation(StringBuilder classInfoBuilder) {
        if (annotations == null) {
            return;
        }
        for (BaseAttribute annotationAttribute : annotations) {
            // Annotations of a member class get the outer class's indent, matching its declaration
            // line; top-level ones get none.
            if (external != null) {
                classInfoBuilder.append(external.currentIndent);
            }
            classInfoBuilder.append(annotationAttribute.getInfoValue());
            classInfoBuilder.append("\n");
        }
    }

    //解析字段
    public void printField(StringBuilder sb) {
        if (fields == null) {
            return;
        }

        //当前是枚举
        if (classAttribute.getClassType() == ClassType.Enum) {
            int addedFieldNum = 0;
            for (int i = 0; i < fields.size(); i++) {

                FieldAttributeVisitor fieldInfo = fields.get(i);

                if (!fieldInfo.isEnumField()) {
                    continue;
                }

                if (addedFieldNum != 0) {
                    sb.append(",\n");
                }
                //拼接Field
                fields.remove(i);
                // Steps back so the element shifted into slot i by the removal is not skipped.
                i -= 1;
                sb.append(currentIndent).append(fieldInfo.name);
                addedFieldNum++;
            }
            // With no constants only the indent and the ';' are written.
            if (addedFieldNum == 0) {
                sb.append(currentIndent);
            }
            sb.append(';');
        }
        for (int i = 0, size = fields.size(); i < size; i++) {

            FieldAttributeVisitor fieldInfo = fields.get(i);
            String fieldInfoDetail = fieldInfo.getInfoValue();
            if (fieldInfoDetail != null) {
                sb.append('\n');
                sb.append(currentIndent).append(fieldInfoDetail);
            }
        }
    }

    // 解析内部类
    public void printInnerClass(StringBuilder sb) {
        if (innerClasses == null) {
            return;
        }

        for (int i = 0, size = innerClasses.size(); i < size; i++) {

            ClassAttributeVisitor in = innerClasses.get(i);

            sb.append('\n');
            //缩进由参数external决定
            sb.append(in.getInfoValue());
        }
    }

    //解析方法
    public void printMethod(StringBuilder sb) {
        if (methods == null) {
            return;
        }

        // Sorts in place by the methods' own ordering before printing.
        Collections.sort(methods);
        for (int i = 0, size = methods.size(); i < size; i++) {

            MethodAttributeVisitor method = methods.get(i);
            String methodInfo = method.getInfoValue();
            if (methodInfo != null) {
                sb.append('\n');
                sb.append(currentIndent).append(methodInfo);
            }
        }
    }

    /**
     * Clears the child lists; valueString built by visitEnd stays available.
     */
    public void release() {
        if (annotations != null) {
            annotations.clear();
        }
        if (fields != null) {
            fields.clear();
        }
        if (methods != null) {
            methods.clear();
        }
        if (innerClasses != null) {
            innerClasses.clear();
        }
    }

    
    /**
     * 解析类级信息，内部类使用visitInnerClass给出的访问标志
     */
    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        
        // A member class's own flags cannot carry private, protected or static, so the flags from
        // the InnerClasses entry are used instead.
        if(isInner()){
        	access = innerClassAccess;
        }

        accessFlags = new AccessFlags(access);
        classAttribute = new ClassAttribute(this, accessFlags, name, signature, superName, interfaces);
    }

    @Override
    public AnnotationAttributeVisitor visitAnnotation(String name, boolean visible) {

        /**
         * visible为false表示RetentionPolicy.CLASS注解，此处不区分
         */

        if (annotations == null) {
            //创建注解列表
            annotations = new ArrayList<>();
        }

        // The first parameter carries the annotation's type descriptor and is passed on as the
        // descriptor, so the annotation prints as "@Name(...)".
        AnnotationAttributeVisitor annotationAttributeVisitor = new AnnotationAttributeVisitor(this, name);
        annotations.add(annotationAttributeVisitor);
        return annotationAttributeVisitor;
    }

    //解析结束
    @Override
    public void visitEnd() {
        // Output order is annotations, declaration line, fields, methods, member classes, then the
        // closing brace at the outer class's indent. Member classes were parsed and finished
        // inside visitInnerClass, so their texts are ready here.
        StringBuilder classInfoValue =  new StringBuilder();
        printAnnotation(classInfoValue);
        if(external != null){
        	classInfoValue.append(external.currentIndent);
        }
        classInfoValue.append(classAttribute.toAttributeString());
        printField(classInfoValue);
        printMethod(classInfoValue);
        printInnerClass(classInfoValue);

        classInfoValue.append("\n");
        if(external != null){
        	classInfoValue.append(external.currentIndent);
        }
        classInfoValue.append("}\n");
        //顶级类还需要package与import信息
        if(!isInner()){
        	StringBuilder classStringBuilder = new StringBuilder();
        	//package信息
        	String packageName = classAttribute.getPackageName();
        	if(packageName != null && packageName.length() > 0){
        		classStringBuilder.append("package ").append(packageName).append(";\n");
        	}
        	
        	classStringBuilder.append("\n");
        	//【必须】import信息
        	List<String> importValues = new ArrayList<>(imports.values());
        	importSort(importValues);
        	for(String importString : importValues){
        		classStringBuilder.append("import ").append(importString).append(";");
	    		classStringBuilder.append("\n");
        	}
	    	classStringBuilder.append("\n");
	    	// Any text gathered in the top class's mErrorInfo goes between the imports and the
	    	// class body.
	    	StringBuilder errorInfo = topClass.mErrorInfo;
	    	if(errorInfo != null){
	    		classStringBuilder.append(errorInfo);
	    	}
	    	// 缩进完成 写入类信息
	    	classStringBuilder.append(classInfoValue);
	    	valueString = classStringBuilder.toString();
        }else{
        	valueString = classInfoValue.toString();	
        }
    }

    //解析字段
    @Override
    public FieldAttributeVisitor visitField(int fieldAccess, String fieldName, String fieldDescriptor, String fieldSignature, Object value) {
        // 创建字段解析对象
        FieldAttributeVisitor fieldInfo = new FieldAttributeVisitor(this, fieldAccess, fieldName, fieldDescriptor, fieldSignature, value);

        // Every field is kept; printField prints only those whose getInfoValue is non-null.
        if (fields == null) {
            fields = new ArrayList<>();
        }
        fields.add(fieldInfo);

        return fieldInfo;
    }

    /**
     * ASM reports every InnerClasses entry, including classes this class only refers to and this
     * class itself. Only entries whose outer class is this class are taken, so anonymous and local
     * classes, whose outerName is null, are skipped.
     */
    @Override
	public void visitInnerClass ( String type , String outerName , String innerName , int access ){
		if(type == null) return;
		//getFullClassName是否等于outName
		String fullClassName = getFullClassName();
		if(outerName == null || !fullClassName.equals(outerName) || fullClassName.equals(type) ){
			return ;
		}
		// The set lives on topClass, so a member class listed by several class files in the tree
		// is parsed only once.
		if(topClass.addedInnerClass == null){
			topClass.addedInnerClass = new HashSet<>();
		}
		if(!topClass.addedInnerClass.contains(type)){
			topClass.addedInnerClass.add(type);
		}else{
			return;
		}
		
		// Keeps the last dotted segment, since '$' has become '.', e.g. "a/Outer$Inner" gives
		// "Inner".
		String simpleName = convertClassName( type );
		if(simpleName.contains(".")){
			simpleName = simpleName.substring(simpleName.lastIndexOf('.') + 1);
		}
		// 简单名为空（如名为$的成员类）或以数字开头的不输出
		if(simpleName.isEmpty() || startsWithNumber(simpleName)){
			return;
		}
		
		// A class whose bytes cannot be loaded is skipped without error.
		byte[] classData = classFile.loadClassFileData( type );
		if(classData == null){
			return;
		}
		if(innerClasses == null){
			innerClasses = new ArrayList< ClassAttributeVisitor >();
		}
		// The nested visitor is filled and finished by accept before it is added, so innerClasses
		// holds only completed members.
		ClassAttributeVisitor classVisitor = new ClassAttributeVisitor(this, type, access);
		ClassReader classReader = new ClassReader( classData );
		classReader.accept( classVisitor , /*只解析声明，跳过方法体*/ ClassReader.SKIP_CODE );
		
		innerClasses.add(classVisitor);
	}

    //解析方法
    @Override
    public MethodAttributeVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {

        // Returning null makes ClassReader skip the method; static initializers are never printed.
        if("<clinit>".equals(name)){
                return null;
        }
        if("java/lang/Object".equals(getFullClassName()) && "<init>".equals(name)){
        	return null;
        }
            
        AccessFlags accessFlag = new AccessFlags(access);
        // 跳过枚举自动生成的values()、valueOf(String)及私有构造函数
        if(getClassType().isEnum()){
        	// Compiler-made enum members are skipped: values() returning an array of this enum,
        	// e.g. "()[La/Color;" for a/Color; any valueOf taking one String and returning an
        	// object; and private constructors. Enum constructors are compiled private, so all of
        	// them are left out.
        	if("values".equals(name) && descriptor.startsWith("()[L" + getFullClassName())){
        		return null;
        	}
        	if("valueOf".equals(name) && descriptor.contains("(Ljava/lang/String;)L")){
        		return null;
        	}
        	if(accessFlag.isPrivate() && "<init>".equals(name)){
        		return null;
        	}
        }
        
        // 跳过合成的桥方法
        if(accessFlag.isSynthetic() && accessFlag.isBridge()){
        	return null;
        }
        // 跳过Set、List的静态of、copyOf方法
        if(accessFlag.isStatic() && ("of".equals(name) || "copyOf".equals(name)) 
        	&& ("java/util/Set".equals(getFullClassName()) || "java/util/List".equals(getFullClassName()))){
        	return null;
        }
        
        if( methods == null){
            methods = new ArrayList<MethodAttributeVisitor>();
        }
        //返回methodAttribute
        MethodAttributeVisitor methodInfo = new MethodAttributeVisitor(this, accessFlag, name, descriptor, signature, exceptions);
        methods.add(methodInfo);
        return methodInfo;
    }
}
