/*
 * Prints the skeleton of the class named by the "class" property from the jar named by "jar".
 * ClassReader drives ClassAttributeVisitor over the bytes. The visitor holds the same ClassFile to
 * load member classes, so the try block keeps the jar open until printing finishes.
 */
package io.github.telbetec.readclass.classInfo;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telbetec.org.objectweb.asm.ClassReader;

/**
 * The README's example: prints the skeleton of the class -Dclass=a/b/C in the jar -Djar=...
 * It runs under Robolectric, as on Android; its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadClassExample {

    @Test
    public void printSkeleton() throws IOException {
        try (ClassFile classFile = new ClassFile(System.getProperty("jar"))) {
            byte[] classData = classFile.loadClassFileData(System.getProperty("class"));
            // A missing entry prints a notice and ends without failing the test.
            if (classData == null) {
                System.out.println("The jar has no class " + System.getProperty("class"));
                return;
            }
            ClassAttributeVisitor visitor = new ClassAttributeVisitor(classFile);
            new ClassReader(classData).accept(visitor, 0);
            System.out.println(visitor.getInfoValue());
        }
    }
}
