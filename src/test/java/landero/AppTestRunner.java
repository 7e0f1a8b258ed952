package landero;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.Sandbox;

import server.StandInServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Timer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.SSLContext;

/**
 * Runs each test in a new process of the app, as Android starts one: before the Application is
 * created, the singletons that an earlier test left in the app's classes are dropped; the device's
 * clock is set to the time of day, and the stand-in server is started (once).
 */
public class AppTestRunner extends RobolectricTestRunner {
    private static final List<String> PACKAGES = List.of("landero/", "com/daltedex/", "com/eldedor/", "daltedex/",
            "com/google/firebase/", "com/android/billingclient/", "com/facebook/", "com/litesuits/", "org/greenrobot/eventbus/");
    private static List<String> classNames;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            // The JDK's TLS is set up before the device's security providers are installed, and the
            // maker's server runs beside the device, outside it.
            SSLContext.getDefault().createSSLEngine();
            StandInServer.start();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
        newProcess(loader);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // the device's clock shows the time of day
        loader.loadClass("android.os.SystemClock").getMethod("setCurrentTimeMillis", long.class).invoke(null, System.currentTimeMillis());
    }

    /**
     * A later launch within a test: a new process of the app, whose Application is created again
     * over the files and settings that the first launch left.
     */
    public static void relaunch() throws Exception {
        newProcess(AppTestRunner.class.getClassLoader());
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Clears the loaded classes' static fields that hold the app's own objects (the app's classes,
     * and the event bus that its screens subscribe to), and stops timers.
     */
    private static void newProcess(ClassLoader loader) throws Exception {
        Method findLoaded = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
        findLoaded.setAccessible(true);
        for (String name : classNames()) {
            Class<?> type = (Class<?>) findLoaded.invoke(loader, name);
            if (type == null) continue;
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) continue;
                String held = field.getType().getName().replace('.', '/');
                if (field.getType() != Timer.class && PACKAGES.stream().noneMatch(held::startsWith)) continue;
                field.setAccessible(true);
                if (field.get(null) instanceof Timer) ((Timer) field.get(null)).cancel();
                field.set(null, null);
            }
        }
    }

    private static synchronized List<String> classNames() throws IOException {
        if (classNames == null) {
            Path root = Paths.get("target/classes");
            try (Stream<Path> files = Files.walk(root)) {
                classNames = Stream.concat(Stream.of("org.greenrobot.eventbus.EventBus"), files.map(p -> root.relativize(p).toString())
                        .filter(p -> p.endsWith(".class") && PACKAGES.stream().anyMatch(p::startsWith))
                        .map(p -> p.substring(0, p.length() - 6).replace('/', '.')))
                        .collect(Collectors.toList());
            }
        }
        return classNames;
    }
}
