/*
 * Tests MethodUtil, Util and Version. MethodUtil builds a method summary from a resolved
 * signature, splits a parameter list at top-level commas, and makes parameter names from type
 * names, using a count map shared between calls to number repeated names. Util boxes primitive
 * arrays and reads streams to the end, closing them only when asked.
 */
package io.github.telbetec.readclass.classInfo.util;

import static io.github.telbetec.readclass.classInfo.signature.SignatureResolveTest.printedBy;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import io.github.telbetec.readclass.classInfo.Version;
import io.github.telbetec.readclass.classInfo.signature.SignatureResolve;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import telbetec.org.objectweb.asm.Opcodes;
import telbetec.org.objectweb.asm.signature.SignatureReader;

public class UtilTest {

    @Test
    public void methodSignatureSummary() {
        // ACC_VARARGS turns the last T[] into T..., and the method's type parameters follow the
        // name without bounds, giving "of<T>(T...)".
        SignatureResolve resolve = new SignatureResolve(Opcodes.ACC_STATIC | Opcodes.ACC_VARARGS);
        new SignatureReader("<T:Ljava/lang/Object;>([TT;)Ljava/util/stream/Stream<TT;>;").accept(resolve);
        assertEquals("of<T>(T...)", MethodUtil.getMethodSignatureSummary("of", resolve));

        resolve = new SignatureResolve(Opcodes.ACC_PUBLIC);
        new SignatureReader("(Ljava/lang/String;I)V").accept(resolve);
        // The summary joins the qualified parameter types with ", " and leaves out the return
        // type.
        assertEquals("update(java.lang.String, int)", MethodUtil.getMethodSignatureSummary("update", resolve));
    }

    @Test
    public void typesSplitAtTheTopLevelOnly() {
        String declaration = "<T>(int, Map<String, List<Integer>>, String[])";
        // The range starts at index 3, the '(' after "<T>"; commas inside angle brackets don't
        // split, so Map<String, List<Integer>> stays one entry.
        assertEquals(Arrays.asList("int", "Map<String, List<Integer>>", "String[]"),
                MethodUtil.getTypesFromDeclaration(declaration, 3, declaration.length()));
    }

    @Test
    public void parameterNamesFromTypes() {
        // Shared by the calls below; repeated names are numbered from the counts stored here.
        Map<String, Integer> counts = new HashMap<>();
        // The package and type arguments are dropped and the first letter is lowered; for String[]
        // the brackets go too, and a primitive such as int gives "p".
        assertEquals("list", MethodUtil.inferParamNameFromClass(counts, "java.util.List<String>"));
        assertEquals("string", MethodUtil.inferParamNameFromClass(counts, "String[]"));
        assertEquals("p", MethodUtil.inferParamNameFromClass(counts, "int"));
        // 关键字加m前缀，重复的名称编号
        assertEquals("mClass", MethodUtil.inferParamNameFromClass(counts, "Class"));
        // A second "Class" with the same map becomes mClass1.
        assertEquals("mClass1", MethodUtil.inferParamNameFromClass(counts, "Class"));

        // main uses its own counts and prints three "Class" names, numbered up to 2.
        assertEquals(String.format("mClass%nmClass1%nmClass2%n"), printedBy(() -> MethodUtil.main(new String[0])));
    }

    @Test
    public void primitiveArraysToBoxedValues() {
        // Each primitive array type gives a list of its boxed values, and a null array gives an
        // empty list.
        assertEquals(Arrays.asList((byte) 1, (byte) 2), Util.asArrayList(new byte[]{1, 2}));
        assertEquals(Arrays.asList('a'), Util.asArrayList(new char[]{'a'}));
        assertEquals(Arrays.asList(1.5d), Util.asArrayList(new double[]{1.5}));
        assertEquals(Arrays.asList(2.5f), Util.asArrayList(new float[]{2.5f}));
        assertEquals(Arrays.asList(3), Util.asArrayList(new int[]{3}));
        assertEquals(Arrays.asList(4L), Util.asArrayList(new long[]{4}));
        assertEquals(Arrays.asList((short) 5), Util.asArrayList(new short[]{5}));
        assertEquals(Arrays.asList(true), Util.asArrayList(new boolean[]{true}));
        assertTrue(Util.asArrayList((int[]) null).isEmpty());

        // Primitive arrays come back as an Object[] of boxed values, while an array of objects is
        // returned as the same instance.
        assertArrayEquals(new Object[]{1, 2}, (Object[]) Util.basicTypes(new int[]{1, 2}));
        assertArrayEquals(new Object[]{'x'}, (Object[]) Util.basicTypes(new char[]{'x'}));
        String[] notPrimitive = {"a"};
        assertSame(notPrimitive, Util.basicTypes(notPrimitive));
    }

    @Test
    public void readStreamToItsEnd() throws IOException {
        byte[] data = new byte[10000];
        Arrays.fill(data, (byte) 7);
        // A one-element array, so the anonymous subclass can set the flag.
        boolean[] closed = new boolean[1];
        ByteArrayInputStream in = new ByteArrayInputStream(data) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        assertArrayEquals(data, Util.readStream(in, false));
        // With false the stream is left open.
        assertFalse(closed[0]);
        // Rewinds to the start, so the second read sees the data again.
        in.reset();
        Util.readStream(in, true);
        assertTrue(closed[0]);
        // A null stream gives an IOException rather than a NullPointerException.
        assertThrows(IOException.class, () -> Util.readStream(null, true));
    }

    @Test
    public void version() {
        // Pins the version string that Version reports.
        assertEquals("1.5.3-beta", Version.getVersion());
    }
}
