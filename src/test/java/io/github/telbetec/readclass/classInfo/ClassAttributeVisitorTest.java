package io.github.telbetec.readclass.classInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telbetec.org.objectweb.asm.ClassReader;
import telbetec.org.objectweb.asm.ClassWriter;
import telbetec.org.objectweb.asm.MethodVisitor;
import telbetec.org.objectweb.asm.Opcodes;

@RunWith(RobolectricTestRunner.class)
public class ClassAttributeVisitorTest {

    static final String FIXTURE = "io/github/telbetec/readclass/classInfo/fixture/";
    static final String BOX = FIXTURE + "Box";

    // 把类路径上的class写入一个jar
    static ClassFile jarOf(String... internalNames) throws IOException {
        Map<String, byte[]> classes = new LinkedHashMap<>();
        for (String name : internalNames) {
            classes.put(name, ClassLoader.getSystemResourceAsStream(name + ".class").readAllBytes());
        }
        return jar(classes);
    }

    static ClassFile jar(Map<String, byte[]> classes) throws IOException {
        File jar = File.createTempFile("classes", ".jar");
        jar.deleteOnExit();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (Map.Entry<String, byte[]> entry : classes.entrySet()) {
                out.putNextEntry(new JarEntry(entry.getKey() + ".class"));
                out.write(entry.getValue());
            }
        }
        return new ClassFile(jar.getPath());
    }

    static String skeleton(ClassFile classFile, String internalName) {
        ClassAttributeVisitor visitor = new ClassAttributeVisitor(classFile);
        new ClassReader(classFile.loadClassFileData(internalName)).accept(visitor, 0);
        return visitor.getInfoValue();
    }

    static void assertContains(String text, String part) {
        assertTrue(text, text.contains(part));
    }

    @Test
    public void skeletonOfAClassInAJar() throws IOException {
        String box = skeleton(jarOf(BOX, BOX + "$Level", BOX + "$Inner", BOX + "$Nested"), BOX);

        assertTrue(box, box.startsWith("package io.github.telbetec.readclass.classInfo.fixture;\n\nimport "));
        assertContains(box, "\npublic class Box<T extends Number & Comparable<T>> extends Object implements Comparable<Box<T>> {\n");
        assertContains(box, "\n\tpublic static final int SIZE = 0x10 /*16*/;\n\tpublic static final char LETTER = 'x';"
                + "\n\tpublic static final char RETURN = '\\r';\n\tpublic static final boolean ON = true;\n");
        // 引号、反斜杠与不可打印字符转义
        assertContains(box, "\n\tpublic static final String QUOTE = \"\\\"\";\n\tpublic static final String PATH = \"C:\\\\dir\\u0009\\r\";\n");
        assertContains(box, "\n\tpublic Box(T first, String label) {}\n");
        assertContains(box, "\n\tpublic <R extends Object> R map(Function<? super T, R> mapper) throws IOException {}\n");
        assertContains(box, "\n\tpublic static enum Level {\n\t\tLOW,\n\t\tHIGH;");
        assertContains(box, "\n\tpublic static class Nested extends Object {\n\n\t\tString value;\n\t\tpublic Nested() {}\n\n\t}\n");
        // 成员类跳过方法体读取，参数名由类型生成
        assertContains(box, "\n\tpublic class Inner extends Object {\n\n\t\tpublic Inner(int p, String string) {}\n");
        // 只有构造函数隐藏外部类参数
        assertContains(box, "\n\t\tpublic void join(Box<T> box, int p) {}\n");
        // 泛型签名不含外部类参数，首个声明参数保留
        assertContains(box, "\n\t\tpublic Inner(Box<T> box, List<T> list) {}\n");
        assertTrue(box, box.endsWith("\n}\n"));
    }

    @Test
    public void parameterNamesVarargsAndByteValues() throws IOException {
        // javac 21起，成员类构造函数的外部类参数在MethodParameters中没有名称
        ClassWriter outer = new ClassWriter(0);
        outer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, "p/Outer", null, "java/lang/Object", null);
        outer.visitInnerClass("p/Outer$Inner", "p/Outer", "Inner", Opcodes.ACC_PUBLIC);
        ClassWriter inner = new ClassWriter(0);
        inner.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, "p/Outer$Inner", null, "java/lang/Object", null);
        MethodVisitor init = inner.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "(Lp/Outer;ILjava/lang/String;)V", null, null);
        init.visitParameter(null, Opcodes.ACC_FINAL | Opcodes.ACC_MANDATED);
        init.visitParameter("count", 0);
        init.visitParameter("label", 0);
        Map<String, byte[]> classes = new HashMap<>();
        classes.put("p/Outer", outer.toByteArray());
        classes.put("p/Outer$Inner", inner.toByteArray());
        assertContains(skeleton(jar(classes), "p/Outer"), "\n\t\tpublic Inner(int count, String label) {}\n");

        String box = skeleton(jarOf(BOX), BOX);
        assertContains(box, "public void mix(String[] plain, int... rest) {}");
        // 局部变量表按槽位取参数名
        assertContains(box, "public int count(List<String> names, int limit) {}");
        assertContains(skeleton(jarOf(FIXTURE + "Marker"), FIXTURE + "Marker"), "public abstract byte small() default 1;");
    }

    @Test
    public void annotationValues() throws IOException {
        String box = skeleton(jarOf(BOX), BOX);
        assertContains(box, "\n@Marker(level=Box.Level.HIGH,type=String.class,tags={\"a\",\"b\"},nested=@Tag(value=\"n\"))\npublic class Box");
        assertContains(box, "\n\t@Tag(value=\"f\") protected List<T> items;\n");
        // 同一参数的多个注解都保留
        assertContains(box, "public void annotated(@Deprecated @Tag(value=\"p\") String text) {}");
        String marker = skeleton(jarOf(FIXTURE + "Marker"), FIXTURE + "Marker");
        assertContains(marker, "\n\tpublic abstract String[] tags() default {\"x\",\"y\"};\n");
        // 单个注解默认值不带花括号，注解数组只有一对
        assertContains(marker, "\n\tpublic abstract Tag inner() default @Tag(value=\"i\");\n");
        assertContains(marker, "\n\tpublic abstract Tag[] marks() default {@Tag(value=\"a\"),@Tag(value=\"b\")};\n");
        assertContains(marker, "\n\tpublic abstract String[] none() default {};\n");
    }

    @Test
    public void importsAndNameClashes() throws IOException {
        Map<String, String> imports = new HashMap<>();
        assertEquals("Map.Entry", ClassAttributeVisitor.addConvertClassName(imports, "Ljava/util/Map$Entry;"));
        assertEquals("List", ClassAttributeVisitor.addConvertClassName(imports, "java/util/List"));
        // 简单名已被其他类占用时写全名，且不记录import
        assertEquals("java.awt.List", ClassAttributeVisitor.addConvertClassName(imports, "java/awt/List"));
        assertEquals(Map.of("Map", "java.util.Map", "List", "java.util.List"), imports);

        String box = skeleton(jarOf(BOX, BOX + "$Level"), BOX);
        assertContains(box, "\nimport java.io.IOException;\nimport java.lang.Comparable;\n");
        assertContains(box, "\nimport java.util.function.Function;\nimport java.util.List;\n\n@Marker");
        // 与成员类同名的类写全名
        assertContains(box, "public void log(java.util.logging.Level level) {}");
        assertFalse(box, box.contains("import java.util.logging"));
    }

    @Test
    public void jarWithoutTheClass() throws IOException {
        ClassFile classFile = jarOf(BOX);
        assertNull(classFile.loadClassFileData("no/such/Type"));
        // 缺少的成员类不输出
        String box = skeleton(classFile, BOX);
        assertFalse(box, box.contains("Nested"));
        assertTrue(box, box.endsWith("public void mix(String[] plain, int... rest) {}\n\n}\n"));

        // 名为$的成员类（AIDL生成）简单名为空，不输出
        ClassWriter outer = new ClassWriter(0);
        outer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, "p/Outer", null, "java/lang/Object", null);
        outer.visitInnerClass("p/Outer$$", "p/Outer", "$", Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC);
        ClassWriter dollar = new ClassWriter(0);
        dollar.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, "p/Outer$$", null, "java/lang/Object", null);
        Map<String, byte[]> classes = new HashMap<>();
        classes.put("p/Outer", outer.toByteArray());
        classes.put("p/Outer$$", dollar.toByteArray());
        assertEquals("package p;\n\nimport java.lang.Object;\n\npublic class Outer extends Object {\n\n}\n", skeleton(jar(classes), "p/Outer"));
    }
}
