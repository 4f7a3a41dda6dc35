/*
 * Defines the app's custom permission name, "getui.permission.GetuiService." with the package name
 * appended.
 */
package net.mirifen.littleboy;

public final class Manifest {
    public static final class permission {
        public static final String littleboy=
                "getui.permission.GetuiService."
                        +"net.mirifen.littleboy";
    }
}
