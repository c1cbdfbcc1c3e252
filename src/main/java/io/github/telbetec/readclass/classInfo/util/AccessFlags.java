/*
 * Wraps a raw access-flag int and turns it into ordered modifier words for classes, fields and
 * methods. Each get*Modifiers call masks the flags down to what that member kind can carry and
 * walks two parallel arrays. The resulting set therefore follows array order, not bit order. The
 * set is then rendered by ClassAttributeVisitor.modifiersToString.
 */
package io.github.telbetec.readclass.classInfo.util;

import io.github.telbetec.readclass.classInfo.ClassAttributeVisitor;

import java.util.LinkedHashSet;
import java.util.Set;

import telbetec.org.objectweb.asm.Opcodes;

/**
 * 访问标志及其修饰符
 */
public class AccessFlags {

    // 修饰符按Java惯用顺序排列
    private static final int[] MODIFIER_FLAGS = {
            Opcodes.ACC_PUBLIC, Opcodes.ACC_PROTECTED, Opcodes.ACC_PRIVATE,
            Opcodes.ACC_ABSTRACT, Opcodes.ACC_STATIC, Opcodes.ACC_FINAL,
            Opcodes.ACC_TRANSIENT, Opcodes.ACC_VOLATILE, Opcodes.ACC_SYNCHRONIZED,
            Opcodes.ACC_NATIVE, Opcodes.ACC_STRICT};
    /**
     * Must stay index-aligned with MODIFIER_FLAGS; entry i names flag i.
     */
    private static final String[] MODIFIER_WORDS = {
            "public", "protected", "private",
            "abstract", "static", "final",
            "transient", "volatile", "synchronized",
            "native", "strictfp"};

    private static final int VISIBILITY = Opcodes.ACC_PUBLIC | Opcodes.ACC_PROTECTED | Opcodes.ACC_PRIVATE;

    private final int flags;

    public AccessFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isStatic() {
        return (flags & Opcodes.ACC_STATIC) != 0;
    }

    public boolean isAbstract() {
        return (flags & Opcodes.ACC_ABSTRACT) != 0;
    }

    public boolean isPrivate() {
        return (flags & Opcodes.ACC_PRIVATE) != 0;
    }

    public boolean isSynthetic() {
        return (flags & Opcodes.ACC_SYNTHETIC) != 0;
    }

    // 以下两项与字段的volatile、transient同值，只对方法有意义
    public boolean isBridge() {
        return (flags & Opcodes.ACC_BRIDGE) != 0;
    }

    public boolean isVarargs() {
        return (flags & Opcodes.ACC_VARARGS) != 0;
    }

    public Set<String> getClassModifiers() {
        // ACC_SYNCHRONIZED shares the value 0x20 with ACC_SUPER on classes, so it is kept out of
        // this mask.
        return getModifiers(VISIBILITY | Opcodes.ACC_ABSTRACT | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL);
    }

    public Set<String> getFieldModifiers() {
        // Volatile and transient appear only in this mask because their bits equal bridge and
        // varargs on methods.
        return getModifiers(VISIBILITY | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL
                | Opcodes.ACC_TRANSIENT | Opcodes.ACC_VOLATILE);
    }

    public Set<String> getMethodModifiers() {
        return getModifiers(VISIBILITY | Opcodes.ACC_ABSTRACT | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL
                | Opcodes.ACC_SYNCHRONIZED | Opcodes.ACC_NATIVE | Opcodes.ACC_STRICT);
    }

    // 只取mask允许的标志，同值的标志按用途区分
    private Set<String> getModifiers(int mask) {
        Set<String> modifiers = new LinkedHashSet<>();
        for (int i = 0; i < MODIFIER_FLAGS.length; i++) {
            // Example: flags public|static|final (0x19) under the field mask yield public, static,
            // final in that order.
            if ((flags & mask & MODIFIER_FLAGS[i]) != 0) {
                modifiers.add(MODIFIER_WORDS[i]);
            }
        }
        return modifiers;
    }

    public static String toModifiersString(Set<String> modifiers) {
        return ClassAttributeVisitor.modifiersToString(modifiers);
    }
}
