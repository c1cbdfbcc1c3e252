/*
 * Turns a JVM generic signature into Java source text while ASM's SignatureReader drives it. Class
 * and method signatures accumulate in declaration, while return and exception types go to fresh
 * instances that write into returnType and exceptions. Nesting is tracked by two bit stacks:
 * starting a type shifts a stack left, and ending one shifts it right, so the low bit always
 * describes the innermost open type. The separator field holds the keyword or comma that must
 * prefix the next type name.
 */
package io.github.telbetec.readclass.classInfo.signature;

import telbetec.org.objectweb.asm.Opcodes;
import telbetec.org.objectweb.asm.signature.SignatureVisitor;

/**
 * 把泛型签名写成Java声明
 * 类: <泛型参数> extends 父类 implements 接口
 * 方法: <泛型参数>(参数列表)，返回类型写入returnType，异常写入exceptions
 */
public class TraceSignatureVisitor extends SignatureVisitor{

	protected static final String COMMA_SEPARATOR = ", ";
	protected static final String EXTENDS_SEPARATOR = " extends ";
	protected static final String IMPLEMENTS_SEPARATOR = " implements ";

	protected final StringBuilder declaration;
	protected StringBuilder returnType;
	protected StringBuilder exceptions;

	protected final boolean isInterface;
	protected boolean interfaceVisited;
	protected boolean interfaceBoundVisited;
	protected boolean parameterTypeVisited;
	private boolean formalTypeParameterVisited;

	// 每层类型占一位，最低位为1表示当前类型已写出 <
	protected int argumentStack;
	// 每层类型占一位，最低位为1表示当前类型是数组
	protected int arrayStack;
	// 下一个类型前要写的分隔符
	protected String separator = "";

	public TraceSignatureVisitor( int accessFlags ){
		super( Opcodes.ASM9 );
		this.isInterface = (accessFlags & Opcodes.ACC_INTERFACE) != 0;
		this.declaration = new StringBuilder();
	}

	// 写入外部传入的 StringBuilder，如返回类型、异常类型
	public TraceSignatureVisitor( StringBuilder declaration ){
		super( Opcodes.ASM9 );
		this.isInterface = false;
		this.declaration = declaration;
	}

	@Override
	public void visitFormalTypeParameter( String name ){
		// Example: formals K and V are written as "<K" and then ", V"; the closing '>' waits for
		// endFormals.
		declaration.append( formalTypeParameterVisited ? COMMA_SEPARATOR : "<" ).append( name );
		formalTypeParameterVisited = true;
		interfaceBoundVisited = false;
	}

	@Override
	public SignatureVisitor visitClassBound( ){
		separator = EXTENDS_SEPARATOR;
		startType();
		return this;
	}

	@Override
	public SignatureVisitor visitInterfaceBound( ){
		// The first interface bound of a parameter is preceded by " extends " and later ones by ",
		// "; visitFormalTypeParameter resets the flag for each new parameter.
		separator = interfaceBoundVisited ? COMMA_SEPARATOR : EXTENDS_SEPARATOR;
		interfaceBoundVisited = true;
		startType();
		return this;
	}

	@Override
	public SignatureVisitor visitSuperclass( ){
		// Closing any open formal list here puts '>' before the superclass.
		endFormals();
		separator = EXTENDS_SEPARATOR;
		startType();
		return this;
	}

	@Override
	public SignatureVisitor visitInterface( ){
		if( interfaceVisited ){
			separator = COMMA_SEPARATOR;
		}else{
			// 接口继承接口用 extends
			separator = isInterface ? EXTENDS_SEPARATOR : IMPLEMENTS_SEPARATOR;
			interfaceVisited = true;
		}
		startType();
		return this;
	}

	@Override
	public SignatureVisitor visitParameterType( ){
		endFormals();
		declaration.append( parameterTypeVisited ? COMMA_SEPARATOR : "(" );
		parameterTypeVisited = true;
		startType();
		return this;
	}

	@Override
	public SignatureVisitor visitReturnType( ){
		endFormals();
		// A method without parameters still needs "()" before the return type.
		if( !parameterTypeVisited ){
			declaration.append( '(' );
		}
		declaration.append( ')' );
		returnType = new StringBuilder();
		// The returned visitor writes only into returnType, so declaration keeps just the formals
		// and the parameter list.
		return new TraceSignatureVisitor( returnType );
	}

	@Override
	public SignatureVisitor visitExceptionType( ){
		// Each exception type after the first is preceded by ", " inside the shared exceptions
		// builder.
		if( exceptions == null ){
			exceptions = new StringBuilder();
		}else{
			exceptions.append( COMMA_SEPARATOR );
		}
		return new TraceSignatureVisitor( exceptions );
	}

	@Override
	public void visitBaseType( char descriptor ){
		String baseType;
		switch( descriptor ){
			case 'V': baseType = "void"; break;
			case 'Z': baseType = "boolean"; break;
			case 'C': baseType = "char"; break;
			case 'B': baseType = "byte"; break;
			case 'S': baseType = "short"; break;
			case 'I': baseType = "int"; break;
			case 'F': baseType = "float"; break;
			case 'J': baseType = "long"; break;
			case 'D': baseType = "double"; break;
			default: throw new IllegalArgumentException( "base type: " + descriptor );
		}
		declaration.append( baseType );
		endType();
	}

	@Override
	public void visitTypeVariable( String name ){
		declaration.append( separator ).append( name );
		separator = "";
		endType();
	}

	@Override
	public SignatureVisitor visitArrayType( ){
		startType();
		// Marks the level just pushed as an array; the element type then pushes its own level
		// above it.
		arrayStack |= 1;
		return this;
	}

	@Override
	public void visitClassType( String name ){
		declaration.append( separator ).append( name.replace( '/', '.' ) );
		separator = "";
		// Pushes a level whose low bit 0 means no '<' has been written yet for this class type.
		argumentStack *= 2;
	}

	@Override
	public void visitInnerClassType( String name ){
		// Example: Outer<T>.Inner writes '>' after T before appending ".Inner".
		closeTypeArguments();
		declaration.append( '.' ).append( name );
		separator = "";
		argumentStack *= 2;
	}

	@Override
	public void visitTypeArgument( ){
		openTypeArgument();
		declaration.append( '?' );
	}

	@Override
	public SignatureVisitor visitTypeArgument( char wildcard ){
		openTypeArgument();
		if( wildcard == EXTENDS ){
			declaration.append( "? extends " );
		}else if( wildcard == SUPER ){
			declaration.append( "? super " );
		}
		startType();
		return this;
	}

	@Override
	public void visitEnd( ){
		closeTypeArguments();
		endType();
	}

	public String getDeclaration( ){
		return declaration.toString();
	}

	public String getReturnType( ){
		return returnType == null ? null : returnType.toString();
	}

	// 泛型参数声明结束
	protected void endFormals( ){
		if( formalTypeParameterVisited ){
			declaration.append( '>' );
			formalTypeParameterVisited = false;
		}
	}

	// 类型结束，写出数组维度
	protected void endType( ){
		// Low bit 0 means the ending type is not an array, so one level is just popped. Example:
		// int[][] sets two array levels (arrayStack 3); after "int", the loop pops 3 to 1 and 1 to
		// 0, writing "[]" twice.
		if( arrayStack % 2 == 0 ){
			arrayStack /= 2;
			return;
		}
		while( arrayStack % 2 != 0 ){
			arrayStack /= 2;
			declaration.append( "[]" );
		}
	}

	private void startType( ){
		arrayStack *= 2;
	}

	private void openTypeArgument( ){
		// Low bit 0 marks the first argument: set the bit and open '<'; otherwise separate the
		// arguments with a comma.
		if( argumentStack % 2 == 0 ){
			argumentStack++;
			declaration.append( '<' );
		}else{
			declaration.append( COMMA_SEPARATOR );
		}
	}

	private void closeTypeArguments( ){
		if( argumentStack % 2 != 0 ){
			declaration.append( '>' );
		}
		// Pops the class type's level whether or not it had arguments.
		argumentStack /= 2;
	}
}
