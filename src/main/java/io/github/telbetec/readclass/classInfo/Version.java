/*
 * Holds a fixed version string, readable as a constant or through a static getter.
 */
package io.github.telbetec.readclass.classInfo;

public class Version {
    public static final String Version
            = "1.5.3-beta";
    public static
    String getVersion() {

        return Version;
    }
}
