/*
 * Builds the Java source text of one annotation, or of one array or nested annotation used as an
 * element value, from ASM's annotation callbacks. Constants, class literals and enum constants are
 * formatted at once into mPassiveAddValues. Nested annotations and arrays get child visitors that
 * are kept in mActiveAddValues and returned to ASM. ASM finishes each child with visitEnd before
 * it goes on with the parent, so every child's text is ready when the parent's visitEnd joins
 * everything into valueString. Class names go through the owning ClassAttributeVisitor, which
 * shortens them and records imports; valueString stays null until visitEnd.
 */
package io.github.telbetec.readclass.classInfo;

import io.github.telbetec.readclass.classInfo.attribute.BaseAttribute;

import java.util.ArrayList;
import java.util.List;

import telbetec.org.objectweb.asm.AnnotationVisitor;
import telbetec.org.objectweb.asm.Opcodes;
import telbetec.org.objectweb.asm.Type;

/**
 * 注解信息
 */
public class AnnotationAttributeVisitor extends AnnotationVisitor implements BaseAttribute {

	/**
	 * 当前注解的value名称
	 */
	protected String valueName;
	/**
	 * 注解的值
	 */
	protected String valueString;
	/**
	 * 内部注解、数组等子访问器
	 * 它们的值在visitEnd时才拼接
	 */
	protected List<BaseAttribute> mActiveAddValues;
	/**
	 * 基本类型、Class、枚举等已直接转为字符串的值
	 */
	protected List<String> mPassiveAddValues;
	/**
	 * 是否为visitArray创建的数组，花括号只属于数组
	 */
	protected boolean isArray;
	
	
	/**
	 * Annotation type descriptor such as "Lfoo/Ann;"; null for a visitor made by visitArray, which
	 * then prints no '@' name and wraps its values in braces instead of parentheses.
	 */
	protected String descriptor;
	/**
	 * Owning class visitor; every class name passes through its convert, so the short name is
	 * recorded as an import there.
	 */
	protected ClassAttributeVisitor classInfoVisitor;
	
	public AnnotationAttributeVisitor(ClassAttributeVisitor classInfoVisitor, String descriptor) {
		super(Opcodes.ASM8);
		this.classInfoVisitor = classInfoVisitor;
		this.descriptor = descriptor;
	}

	/**
	 * Used for element values, where valueName is printed as "name=" before the result; array
	 * elements arrive with a null name and get no prefix.
	 */
	public AnnotationAttributeVisitor(ClassAttributeVisitor classInfoVisitor, String valueName, String descriptor) {
		this(classInfoVisitor, descriptor);
		this.valueName = valueName;
	}

	protected void createActiveAddValues(){
		if(mActiveAddValues == null){
			mActiveAddValues = new ArrayList<>();
		}
	}
	
	protected void createPassiveAddValues(){
		if(mPassiveAddValues == null){
			mPassiveAddValues = new ArrayList<>();
		}
	}

	@Override
	public String getInfoValue() {

		return valueString;
	}

	@Override
	public void visit(String name, Object value) {
		createPassiveAddValues();
		
		
		StringBuilder valueInfo = new StringBuilder();
		if(name != null ){
			valueInfo.append(name);
			valueInfo.append('=');
		}
		if (value instanceof Type) {
			Type typeValue = (Type) value;
			String typeName = classInfoVisitor.convert(typeValue.getDescriptor());
			typeName +=".class";
			
			// Also writes "name -> type" to standard output for each class literal.
			System.out.print(name);
			System.out.print(" -> ");
			System.out.println(typeName);
			valueInfo.append(typeName);

			mPassiveAddValues.add(valueInfo.toString());
			
			
			return;
		}
		String basicAttributeValue = ClassAttributeVisitor.parserBasicValue(value, true);
		valueInfo.append(basicAttributeValue);
		mPassiveAddValues.add(valueInfo.toString());
		
	}

	@Override
	public AnnotationVisitor visitAnnotation(String name, String descriptor) {
		createActiveAddValues();
		
		// ASM fills the returned child and calls its visitEnd before anything further on this
		// visitor, so the child's text is ready by this visitor's visitEnd.
		AnnotationAttributeVisitor annotationValue = new AnnotationAttributeVisitor(classInfoVisitor, name, descriptor);
		mActiveAddValues.add(annotationValue);
		return annotationValue;
	}

	@Override
	public AnnotationVisitor visitArray(String name) {
		// 数组没有descriptor，其元素由子访问器收集
		createActiveAddValues();
		AnnotationAttributeVisitor arrayValue = new AnnotationAttributeVisitor(classInfoVisitor, name, null);
		arrayValue.isArray = true;
		mActiveAddValues.add(arrayValue);
		return arrayValue;
	}

	@Override
	public void visitEnd() {
		// 到了visitEnd说明已经访问完了注解
		// 拼接值
		StringBuilder valueInfo = new StringBuilder();
		//已添加的值数量
		int addedValueCount = 0;
 
		if(valueName != null){
			valueInfo.append(valueName);
			valueInfo.append("=");
		}
		
		if(descriptor != null){
			valueInfo.append('@');
			String fullName = classInfoVisitor.convert(descriptor);
			valueInfo.append(fullName);
		}
 
		if(mPassiveAddValues != null){
			if(descriptor != null){
				valueInfo.append("(");
				addedValueCount=1;
			}else if(isArray){
				valueInfo.append("{");
				addedValueCount=1;
			}

			for(int i = 0, size = mPassiveAddValues.size(); i < size ; i++){
				if(i != 0){
					valueInfo.append(',');
				}
				valueInfo.append(mPassiveAddValues.get(i));
			}
		}

		if(mActiveAddValues != null){
			// If the passive values already opened the bracket, a comma separates them from the
			// children; otherwise the bracket is opened here.
			if(addedValueCount > 0){
				valueInfo.append(',');
			}else{
				if(descriptor != null){
					valueInfo.append("(");
					addedValueCount=1;
				}else if(isArray){
					valueInfo.append("{");
					addedValueCount=1;
				}
			}
			
			for(int i = 0, size = mActiveAddValues.size(); i < size ; i++){
				BaseAttribute attribute = mActiveAddValues.get(i);
				String childValue = attribute.getInfoValue();
				// Children whose text is null are left out.
				if(childValue != null){
					if(i != 0){
						valueInfo.append(',');
					}
					valueInfo.append(childValue);
				}
			}
		}

		// An annotation with no values stays as "@Ann" with no parentheses, while an array with
		// none becomes "{}".
		if(addedValueCount > 0){
			if(descriptor != null){
				valueInfo.append(")");
			}else{
				valueInfo.append("}");
			}
		}else if(isArray){
			// 空数组
			valueInfo.append("{}");
		}
		valueString = valueInfo.toString();	
		
	}

	/**
	 * Enum constants become the converted type plus the constant name, e.g. "Lfoo/Level;" and
	 * "HIGH" give "Level.HIGH", or "level=Level.HIGH" when a name is given.
	 */
	@Override
	public void visitEnum(String name, String descriptor, String value) {
		createPassiveAddValues();
	 
		String enumClassName = classInfoVisitor.convert(descriptor);
		
		StringBuilder valueInfo = new StringBuilder();
		if(name != null){
			valueInfo.append(name);
			valueInfo.append("=");
		}
		
		valueInfo.append(enumClassName);
		valueInfo.append('.');
		valueInfo.append(value);
		
		mPassiveAddValues.add(valueInfo.toString());
	}

}
