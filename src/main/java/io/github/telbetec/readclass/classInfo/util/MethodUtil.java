/*
 * Builds readable method signature text and picks parameter names for generated code.
 * getMethodSignatureSummary joins a method name with its declaration, and getTypesFromDeclaration
 * splits a parameter list into its top-level types. The public inferParamNameFromClass turns a
 * type name into a lower-camel variable name and counts repeats in a map the caller owns. Any name
 * that lands on an entry of JavaKeyWordSet is rewritten; the static block fills that set from
 * JavaKeyWords when the class loads.
 */
package io.github.telbetec.readclass.classInfo.util;

import io.github.telbetec.readclass.classInfo.signature.SignatureResolve;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MethodUtil {

    /**
     * When the declaration has text before its first '(', that text is dropped and the formal type
     * parameter string is placed after the name instead. A declaration that starts with '(' or has
     * no '(' at all is appended as it is.
     */
    public static String getMethodSignatureSummary(String methodName, SignatureResolve signatureResolve) {
        String declaration = signatureResolve.getDeclaration();
        StringBuilder summary = new StringBuilder(methodName);
        boolean isResolved = !declaration.startsWith("(");
        if (isResolved
                && declaration.contains("(")) {
            // <>
            summary.append(signatureResolve.getFormalTypeParameterString());
            // 获取方法的参数列表
            // 必须找到(
            declaration = declaration.substring(declaration.indexOf('('));
        }
        summary.append(declaration);
        return summary.toString();
    }

    /**
     * Scans only [beginIndex, endIndex) and cuts at ',' or ')' while the '<' nesting depth is
     * zero, so commas inside generics stay in one type. A '(' restarts the current type, leading
     * spaces are skipped, and empty segments such as "()" add nothing. Example: "(int, List<A,B>)"
     * over 0..16 gives "int" and "List<A,B>". A last type that has no ',' or ')' after it inside
     * the range is not added.
     */
    public static List<String> getTypesFromDeclaration(String declaration, int beginIndex, int endIndex) {
        List<String> types = new ArrayList<String>();
        int depth = 0;
        int typeStart = beginIndex;
        for (int i = beginIndex; i < endIndex; i++) {
            char ch = declaration.charAt(i);
            switch (ch) {
                case '<':
                    depth++;
                    break;
                case '>':
                    depth--;
                    break;
                case '(':
                    typeStart = i + 1;
                    break;
                case ',':
                case ')':
                    if (depth == 0
                            && i - typeStart > 0) {
                        types.add(declaration.substring(typeStart, i));
                        typeStart = i + 1;
                    }
                    break;
                case ' ':
                    if (i - typeStart == 0) {
                        typeStart = typeStart + 1;
                    }
                    break;
            }
        }
        return types;
    }

    /**
     * For each base name the map stores the count of earlier hand-outs minus one. The first call
     * returns the bare name and stores 0, and later calls append 1, 2 and so on. A null className
     * returns null, and a null map skips the counting.
     */
    public static String inferParamNameFromClass(Map<String, Integer> map, String className) {
        if (className == null) {
            return className;
        }
        className = inferParamNameFromClass(className);
        if (map == null) {
            return className;
        }
        StringBuilder name = new StringBuilder(className);
        Integer count = map.get(className);
        if (count == null) {
            count = 0;
            map.put(className, count);

            return name.toString();
        }
        count++;
        name.append(count);
        map.put(className, count);
        return name.toString();
    }

    /**
     * Truncates at each of "<", "[", "..." and " " found past index 0, then drops any package
     * prefix, so "java.util.List<String>" becomes "List" and then "list". A result that is in the
     * set, like "int" from "int[]", becomes just "p".
     */
    private static String inferParamNameFromClass(String className) {
        for (String suffix : splitSuffixes) {
            int indexOf = className.indexOf(suffix);
            if (indexOf <= 0) {
                continue;
            }

            className = className.substring(0, indexOf);
        }
        int indexOf = className.lastIndexOf('.');
        if (indexOf > 0) {
            className = className.substring(indexOf + 1);
        }
        StringBuilder name = new StringBuilder();
        if (isJavaKeyword(className)) {
            name.append('p');
            return name.toString();
        }

        return normalizeIdentifier(className, name);
    }

    private static final String[] splitSuffixes = {"<", "[", "...", " "};

    /**
     * Lowers the first letter. If that gives a word in the set, the loop runs again, prefixes 'm'
     * and capitalises the first letter. Every set entry is lower case, so the second pass always
     * ends the loop: "Class" becomes "class" and then "mClass". name is scratch space that is
     * cleared after each pass.
     */
    private static String normalizeIdentifier(String identifier, StringBuilder name) {
        do {
            char[] chars = identifier.toCharArray();
            if (MethodUtil.isJavaKeyword(identifier)) {
                // 首字母大写
                name.append('m');
                if (chars[0] >= 'a' && chars[0] <= 'z') {
                    chars[0] += 'A' - 'a';
                }
            } else if (chars[0] >= 'A' && chars[0] <= 'Z') {
                chars[0] += 'a' - 'A';
            }
            identifier = name.append(chars).toString();
            name.setLength(0);
        } while (isJavaKeyword(identifier));
        return identifier;
    }

    public static boolean isJavaKeyword(String word) {
        return JavaKeyWordSet.contains(word);
    }

    /**
     * An exact, case-sensitive lookup built from JavaKeyWords. It also holds words that are not
     * Java keywords, such as "var" and "null", and names matching those are rewritten too.
     */
    public static Set<String> JavaKeyWordSet = new HashSet<>();

    public static String[] JavaKeyWords = {
            // 基本数据类型
            "long", "double", "float", "int", "byte", "short", "char",
            "boolean", "true", "false", "instanceof", "new", "void",
            // 关键词
            "catch", "continue", "default", "do", "else", "if", "return",
            "for", "while", "finally", "throw", "this", "super", "volatile",
            "transient", "class", "extends", "implements", "interface",
            "package", "import", "throws",
            "abstract", "assert", "break", "case", "const", "enum", "final", "goto", "native", "private",
            "protected", "public", "static", "strictfp", "switch", "synchronized", "try",
            // 不常用关键词
            "cat", "future", "generic", "innerr", "operator", "outer", "rest", "var", "null"};
    static {
        JavaKeyWordSet.addAll(Arrays.asList(JavaKeyWords));
    }

    /**
     * With one shared map, prints "mClass", "mClass1", then "mClass2".
     */
    public static void main(String[] args) {
        Map<String, Integer> countMap = new HashMap<>();
        System.out.println(inferParamNameFromClass(countMap, "Class"));
        System.out.println(inferParamNameFromClass(countMap, "Class"));
        System.out.println(inferParamNameFromClass(countMap, "Class"));
    }
}
