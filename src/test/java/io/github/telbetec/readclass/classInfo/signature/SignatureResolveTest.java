/*
 * Tests SignatureResolve, which turns a generic class or method signature into Java declaration
 * text. Each case feeds a signature through SignatureReader into a resolver built with access
 * flags, and those flags change the layout for interfaces and varargs. The declaration holds the
 * type parameters with their bounds, followed by the supertypes or the parameter list. The return
 * type and the exceptions are kept apart from it. Names are dotted by default, and a converter can
 * change how each name is written.
 */
package io.github.telbetec.readclass.classInfo.signature;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import telbetec.org.objectweb.asm.Opcodes;
import telbetec.org.objectweb.asm.signature.SignatureReader;

public class SignatureResolveTest {

    /**
     * The access flags must be given at construction, since they shape the text the resolver
     * builds.
     */
    private static SignatureResolve resolve(String signature, int access) {
        SignatureResolve resolve = new SignatureResolve(access);
        new SignatureReader(signature).accept(resolve);
        return resolve;
    }

    @Test
    public void classSignatureToDeclaration() {
        // T has the class bound File and two interface bounds, joined with " & "; V has only an
        // interface bound, marked by the empty class bound "::".
        SignatureResolve resolve = resolve("<T:Ljava/io/File;:Ljava/util/Collection;:Ljava/util/function/IntConsumer;"
                + "V::Ljava/util/Map<Ljava/lang/String;Ljava/lang/Integer;>;>Ljava/lang/Object;Ljava/lang/Iterable<TT;>;", Opcodes.ACC_PUBLIC);
        assertEquals("<T extends java.io.File & java.util.Collection & java.util.function.IntConsumer, "
                + "V extends java.util.Map<java.lang.String, java.lang.Integer>> extends java.lang.Object implements java.lang.Iterable<T>",
                resolve.getDeclaration());
        // Only the type parameter names are kept here, with the bounds left out.
        assertEquals("<T, V>", resolve.getFormalTypeParameterString());
        // 接口：父类Object不写，接口用extends
        assertEquals("<T> extends java.lang.Iterable<T>, java.lang.Runnable",
                resolve("<T:Ljava/lang/Object;>Ljava/lang/Object;Ljava/lang/Iterable<TT;>;Ljava/lang/Runnable;", Opcodes.ACC_INTERFACE).getDeclaration());
    }

    @Test
    public void methodSignatureToDeclaration() {
        // Map$Entry is written as Map.Entry, while the return type Map<TK;TV;>.Entry keeps the
        // argument lists of both the outer and the inner type.
        SignatureResolve resolve = resolve("<X:Ljava/lang/Exception;>(Ljava/util/Map$Entry<TK;TV;>;Ljava/util/List<+Ljava/lang/Number;>;"
                + "Ljava/util/Comparator<-TK;>;Ljava/util/List<*>;[[I)Ljava/util/Map<TK;TV;>.Entry<TK;TV;>;^Ljava/io/IOException;^TX;", Opcodes.ACC_PUBLIC);
        assertEquals("<X extends java.lang.Exception>(java.util.Map.Entry<K, V>, java.util.List<? extends java.lang.Number>, "
                + "java.util.Comparator<? super K>, java.util.List<?>, int[][])", resolve.getDeclaration());
        // The return type is not part of the declaration.
        assertEquals("java.util.Map<K, V>.Entry<K, V>", resolve.getReturnType());
        // Exceptions keep their order, and type variables such as X are included.
        assertEquals("java.io.IOException, X", resolve.exceptions.toString());
    }

    @Test
    public void varargsOnlyOnTheLastParameter() {
        // With ACC_VARARGS only the last array parameter turns one pair of brackets into "...",
        // and arrays inside type arguments stay unchanged.
        assertEquals("(java.lang.String[][], int[], java.util.List<java.lang.String[]>, java.lang.String[]...)",
                resolve("([[Ljava/lang/String;[ILjava/util/List<[Ljava/lang/String;>;[[Ljava/lang/String;)V",
                        Opcodes.ACC_PUBLIC | Opcodes.ACC_VARARGS).getDeclaration());
        // Without the flag, a trailing array parameter stays int[].
        assertEquals("(int[])", resolve("([I)V", Opcodes.ACC_PUBLIC).getDeclaration());
    }

    @Test
    public void convertDecidesHowNamesAreWritten() {
        // The converter receives names in slash form, and its result is written unchanged for type
        // arguments and the return type alike.
        SignatureResolve resolve = new SignatureResolve(Opcodes.ACC_PUBLIC).setConvert(name -> "[" + name + "]");
        new SignatureReader("(Ljava/util/List<Ljava/lang/String;>;)Ljava/lang/Object;").accept(resolve);
        assertEquals("([java/util/List]<[java/lang/String]>)", resolve.getDeclaration());
        assertEquals("[java/lang/Object]", resolve.getReturnType());
    }

    // main打印的内容
    public static String printedBy(Runnable main) {
        // System.out is swapped for a buffer, and the finally block restores it even if main
        // throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        // Decoded with the platform's default charset, the same charset the PrintStream used to
        // write.
        return printed.toString();
    }

    @Test
    public void mainPrintsTwoLines() {
        // %n matches the line separator that println writes on the running platform.
        assertEquals(String.format("null%n extends java.lang.Object implements java.io.Serializable, "
                + "java.lang.Comparable<java.lang.String>, java.lang.CharSequence%n"), printedBy(() -> SignatureResolve.main(new String[0])));
    }
}
