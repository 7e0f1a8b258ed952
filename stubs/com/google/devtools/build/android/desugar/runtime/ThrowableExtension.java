/*
 * Stand-in for the desugar runtime's ThrowableExtension (Android's build tools add it to desugared
 * code; it is not a published artifact): only the called method.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
