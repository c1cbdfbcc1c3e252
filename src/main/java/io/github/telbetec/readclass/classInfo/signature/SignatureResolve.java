/*
 * Turns generic signature strings into Java-like source text by extending a trace visitor that
 * SignatureReader drives through visit callbacks. On top of the parent's output it joins multiple
 * bounds with " & ", drops some Object bounds for interfaces, converts class names, records formal
 * type parameter names and writes the last varargs array as "...". Return and exception types are
 * handed to child resolvers that write into the parent's returnType and exceptions builders and
 * reuse its converter. Set the converter before accept, since names are converted as they are
 * appended.
 */
package io.github.telbetec.readclass.classInfo.signature;

import java.util.ArrayList;
import java.util.List;

import telbetec.org.objectweb.asm.Opcodes;
import telbetec.org.objectweb.asm.signature.SignatureReader;
import telbetec.org.objectweb.asm.signature.SignatureVisitor;

public class SignatureResolve extends TraceSignatureVisitor{
	protected List<String> formalTypeParameterList;
	protected StringBuilder formalTypeParameter;
	/**
	 * Set when a class type is appended right after the extends separator, so later bounds of the
	 * same formal are joined with " & "; cleared at each new formal and after the formals end.
	 */
	private boolean extendedObject = false;
	private boolean isVarargs;

	public SignatureResolve(int accessFlags){
		super(accessFlags);
		// 是否可变参 (ACC_VARARGS)
		this.isVarargs = (accessFlags & Opcodes.ACC_VARARGS) != 0;
	}
	// 直接写入外部传入的 StringBuilder
	public SignatureResolve(StringBuilder declaration){
		super(declaration);
	}

	/**
	 * When null, names fall back to dotted form in convertClassName.
	 */
	private ClassNameConvert convert;
	public SignatureResolve setConvert( ClassNameConvert convert ){
		this.convert = convert;
		return this;
	}

	@Override
	public void visitClassType( String name ){
		// 类型参数 <...> 内的类型不是上界
		if( extendedObject && !interfaceVisited && argumentStack % 2 == 0
				&& (interfaceBoundVisited
						|| COMMA_SEPARATOR.equals( separator )
						|| EXTENDS_SEPARATOR.equals( separator )) ){
			// Only outside type arguments, so "T extends A & B" is produced while a comma inside
			// "<...>" stays a comma.
			separator = " & ";
		}
		// 接口并且是 Object 类型
		if( "java/lang/Object".equals( name ) && isInterface ){
			// An Object bound on an interface is skipped unless it sits inside type arguments, in
			// a parameter type or has no pending separator.
			if( (argumentStack % 2 != 0)
					|| parameterTypeVisited
					|| (separator.length() == 0) ){
				addClassType( name );
			}
		}else{
			addClassType( name );
		}

		separator = "";
		// Doubling pushes a zero bit for this class type onto the argument bit stack; endType
		// halves it again.
		argumentStack *= 2;
	}

	private void addClassType( String name ){
		if( EXTENDS_SEPARATOR.equals( separator ) ){
			extendedObject = true;
		}
		declaration.append( separator )
				.append( convertClassName(name) );
	}

	// 优先使用自定义转换，否则转为点分隔的类名
	private String convertClassName( String name ){
		if( convert != null ){
			return convert.convert( name );
		}
		// For example "java/util/Map$Entry" becomes "java.util.Map.Entry".
		return name.replace( '/', '.' ).replace( '$', '.' );
	}

	/**
	 * Skips this class's separator and Object handling and uses the parent's output only.
	 */
	public void visitClassType2( String name ){
		super.visitClassType( name );
	}

	@Override
	public void visitFormalTypeParameter( String name ){
		extendedObject = false;
		if( formalTypeParameterList == null ){
			formalTypeParameterList = new ArrayList<>();
		}
		formalTypeParameterList.add( name );
		super.visitFormalTypeParameter( name );
	}

	@Override
	public void visitInnerClassType( String name ){
		if( argumentStack % 2 != 0 ){
			extendedObject = false;
		}
		// Only names with '$' after the first character are converted.
		if( name.lastIndexOf( '$' ) > 0 ){
			name = convertClassName(name);
		}
		super.visitInnerClassType( name );
	}
	@Override
	protected void endFormals( ){
		super.endFormals();
		// 必然是泛型
		extendedObject = false;
	}
	@Override
	public void visitEnd( ){
		if( argumentStack % 2 != 0 ){
			extendedObject = false;
		}
		super.visitEnd();
	}

	@Override
	public SignatureVisitor visitParameterType( ){
		// 只有最后一个参数是可变参数，前一个参数的 ... 改回 []
		if( isVarargs && declaration.toString().endsWith( "..." ) ){
			declaration.replace( declaration.length() - 3, declaration.length(), "[]" );
		}
		return super.visitParameterType();
	}

	@Override
	public SignatureVisitor visitReturnType( ){
		super.visitReturnType();
		// 返回一个返回值声明
		return new SignatureResolve( returnType ).setConvert( this.convert );
	}

	@Override
	public SignatureVisitor visitExceptionType( ){
		super.visitExceptionType();
		return new SignatureResolve( exceptions ).setConvert( this.convert );
	}

	public String getFormalTypeParameterString( ){
		if( formalTypeParameterList == null ){
			return "";
		}
		// The text is built once and cached, so formals added later are not shown; for T and U it
		// returns "<T, U>".
		if( formalTypeParameter != null ){
			return formalTypeParameter.toString();
		}
		formalTypeParameter = new StringBuilder( "<" );
		for (String parameter : formalTypeParameterList){
			formalTypeParameter.append( parameter )
					.append( ", " );
		}
		// 移除最后一个 ", "
		formalTypeParameter.setLength( formalTypeParameter.length() - 2 );
		formalTypeParameter.append( ">" );
		return formalTypeParameter.toString();
	}

	@Override
	protected void endType( ){
		if( arrayStack % 2 != 0 ){
			while (arrayStack % 2 != 0){
				// Each odd low bit popped here is one array dimension.
				arrayStack /= 2;
				// 类型参数 <...> 内的数组不是可变参数
				if( isVarargs && arrayStack % 2 == 0 && argumentStack == 0 ){
					declaration.append( "..." );
				}else{
					declaration.append( "[]" );
				}
			}
		}else{
			arrayStack /= 2;
		}
	}

	public static void main( String[] args ){
		// Reads a class signature and prints the return-type text and the declaration text.
		SignatureResolve signatureResolve = new SignatureResolve( Opcodes.ACC_PUBLIC );
		SignatureReader signatureReader = new SignatureReader(
		        "Ljava/lang/Object;Ljava/io/Serializable;Ljava/lang/Comparable<Ljava/lang/String;>;Ljava/lang/CharSequence;" );
		signatureReader.accept( signatureResolve );

		System.out.println( signatureResolve.getReturnType() );

		System.out.println( signatureResolve.getDeclaration() );
	}
}
