/*
 * Checks how interface default and static methods appear in skeletons, and which of their
 * signatures are handed to the default-method list. Before each test the shared static provider in
 * DefaultMethodAllowedList is replaced by one that records each added signature and passes lookups
 * to the saved provider. After each test the saved provider is put back and default methods are
 * enabled again, so no test leaks this static state into another. Skeletons come from the
 * ClassAttributeVisitorTest helpers, which copy classes from the class path into a temporary jar.
 */
package io.github.telbetec.readclass.classInfo;

import static io.github.telbetec.readclass.classInfo.ClassAttributeVisitorTest.assertContains;
import static io.github.telbetec.readclass.classInfo.ClassAttributeVisitorTest.jarOf;
import static io.github.telbetec.readclass.classInfo.ClassAttributeVisitorTest.skeleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultMethodTest {

    /**
     * Internal name with slashes, as the jar and skeleton helpers expect.
     */
    private static final String SHAPE = ClassAttributeVisitorTest.FIXTURE + "Shape";

    /**
     * Filled in call order, so the assertion on it also checks the order of handing on.
     */
    private final List<String> handedOn = new ArrayList<>();
    /**
     * The provider in place before the test, restored in reset.
     */
    private DefaultMethodAllowedProvider.Provider provider;

    // 记录交给列表的签名
    @Before
    public void recordHandedOn() {
        // Saved before the swap, so lookups can still reach it and reset can restore it.
        provider = DefaultMethodAllowedList.provider;
        DefaultMethodAllowedList.provider = new DefaultMethodAllowedProvider.Provider() {
            @Override
            public void addDefaultMethod(String methodSign) {
                handedOn.add(methodSign);
            }

            @Override
            public boolean hasDefaultMethod(String methodSign) {
                // Lookups go to the saved provider, so the built-in list still answers while
                // additions are only recorded.
                return provider.hasDefaultMethod(methodSign);
            }
        };
    }

    @After
    public void reset() {
        DefaultMethodAllowedList.provider = provider;
        // The disable switch is static too; without this reset, later tests would see
        // commented-out methods.
        DefaultMethodAllowedList.setDisableDefaultMethod(false);
    }

    @Test
    public void interfaceDefaultAndStaticMethods() throws IOException {
        ClassFile classFile = jarOf(SHAPE);
        String shape = skeleton(classFile, SHAPE);
        assertContains(shape, "\n\tpublic abstract double area() {}\n\n\t/* default */\n\tpublic String describe(String prefix) {}\n"
                + "\n\t/* @static */\n\tpublic static Shape unit() {}\n\n\tpublic abstract double volume() {}\n");
        // Handed-on signatures use the dotted class name and fully qualified parameter types.
        String dotted = SHAPE.replace('/', '.');
        // Only describe and unit are handed on; the abstract area and volume are not.
        assertEquals(Arrays.asList(dotted + ".describe(java.lang.String)", dotted + ".unit()"), handedOn);

        // 禁用后注释掉并排在最后
        DefaultMethodAllowedList.setDisableDefaultMethod(true);
        // The same ClassFile is read again; once disabled, both methods are commented out with //
        // and placed after the abstract ones.
        shape = skeleton(classFile, SHAPE);
        assertContains(shape, "\n\tpublic abstract double area() {}\n\n\tpublic abstract double volume() {}\n"
                + "\n\t//public String describe(String prefix) {}\n\n\t//public static Shape unit() {}\n");
    }

    @Test
    public void bootInterfacesHandOnTheFormOfDefaultProvider() throws IOException {
        ClassFile classFile = jarOf("java/util/Map", "java/lang/Iterable", "java/util/Comparator");
        for (String name : new String[]{"java/util/Map", "java/lang/Iterable", "java/util/Comparator"}) {
            // Run only for its side effect of handing signatures to the recording provider.
            skeleton(classFile, name);
        }
        DefaultProvider known = new DefaultProvider();
        // Signatures keep the type parameters of the class and method and drop spaces inside
        // wildcards, as in "?superT", so they match the form of DefaultProvider's built-in list.
        for (String sign : new String[]{
                "java.util.Map<K,V>.getOrDefault(java.lang.Object,V)",
                "java.util.Map<K,V>.ofEntries<K,V>(java.util.Map.Entry<?extendsK,?extendsV>...)",
                "java.lang.Iterable<T>.forEach(java.util.function.Consumer<?superT>)",
                "java.util.Comparator<T>.comparing<T,U>(java.util.function.Function<?superT,?extendsU>)"}) {
            assertTrue(sign, handedOn.contains(sign));
            assertTrue(sign, known.hasDefaultMethod(sign));
        }
    }

    @Test
    public void defaultProviderKnowsOnlyItsBuiltInList() {
        DefaultProvider known = new DefaultProvider();
        assertTrue(known.hasDefaultMethod("java.util.zip.Checksum.update(byte[])"));
        assertFalse(known.hasDefaultMethod("a.B.c()"));
        known.addDefaultMethod("a.B.c()");
        // Adding does not make a signature known to DefaultProvider; only its built-in list
        // answers.
        assertFalse(known.hasDefaultMethod("a.B.c()"));
    }
}
