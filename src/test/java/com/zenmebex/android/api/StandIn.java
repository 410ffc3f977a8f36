package com.zenmebex.android.api;

import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

/**
 * Starts a stand-in server of stubs/servers in the test's JVM, on a free port.
 */
public class StandIn {

    /**
     * Compiles the single-file program and runs its main with the port and the given arguments.
     */
    public static int start(String source, String... args) throws Exception {
        int port;
        // Port 0 asks the OS for a free port; the socket is closed so the server can bind that
        // port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path classes = Files.createTempDirectory("stand-in");
        // getSystemJavaCompiler gives null without a JDK, and a non-zero result means the source
        // did not compile.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", classes.toString(), source) != 0) {
            throw new IllegalStateException("Cannot compile " + source);
        }
        String[] mainArgs = new String[args.length + 1];
        mainArgs[0] = String.valueOf(port);
        System.arraycopy(args, 0, mainArgs, 1, args.length);
        // The loader's parent is the system loader, so the server sees the JDK and test classpath.
        ClassLoader loader = new URLClassLoader(new URL[]{classes.toUri().toURL()}, ClassLoader.getSystemClassLoader());
        // The class is loaded by the file's name, so the source must declare that class in the
        // default package.
        String name = Path.of(source).getFileName().toString().replace(".java", "");
        // main runs on this thread, so it must start the server and return, or start never
        // returns. The cast passes the array as the single String[] argument.
        loader.loadClass(name).getMethod("main", String[].class).invoke(null, (Object) mainArgs);
        return port;
    }
}
