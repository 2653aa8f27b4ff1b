// Stand-in for the desugar runtime class that Android's build tools add; here the JVM's own
// Throwable.printStackTrace does the work.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
