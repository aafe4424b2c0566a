/*
 * A small reflection-based injector kept as one static instance. start scans the APK for classes
 * under the chosen package prefixes and creates each @Manager class through its public no-argument
 * constructor. It registers those objects, the application and the default SharedPreferences in a
 * map keyed by class. It then fills the @Use fields of every collected client from that map, and
 * finally calls the public @PostInit methods on each registered object. Objects passed to inject
 * before start are queued and filled during start; after start they are filled at once.
 */
package org.mivaro.and.essentials;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.mivaro.and.essentials.annotations.ApplicationContext;
import org.mivaro.and.essentials.annotations.Manager;
import org.mivaro.and.essentials.annotations.PostInit;
import org.mivaro.and.essentials.annotations.Use;
import org.mivaro.and.essentials.util.PropertyUtils;

public class Injector {
    private static final Injector instance = new Injector();

    private BaseApplication application;
    private HashMap<Class, Object> usables = new HashMap<>();
    /**
     * Targets filled by injectAll during start. inject adds to it only before start.
     */
    private Set<Object> clients = new HashSet<>();

    /**
     * Replaced for each scanned package and read by getAnnotatedClasses.
     */
    private Set<Class<?>> classes;
    private SharedPreferences preferences;
    private boolean started;

    private Injector() {
    }

    public static Injector getInstance() {
        return instance;
    }

    public static void inject(Object target) {
        if (instance.started)
            instance.injectOne(target);
        else
            instance.clients.add(target);
    }

    public static void start(BaseApplication myApplication) {
        // Repeated calls are ignored, so managers are created only once.
        if (instance.started) return;
        instance.application = myApplication;

        instance.usables.put(Application.class, myApplication);
        instance.usables.put(BaseApplication.class, myApplication);
        // The application is registered under Application, BaseApplication and its concrete class,
        // so a @Use field of any of these types receives it.
        instance.usables.put(myApplication.getClass(), myApplication);
        instance.usables.put(SharedPreferences.class, PreferenceManager.getDefaultSharedPreferences(myApplication));
        instance.clients.add(myApplication);

        // Without @ApplicationContext, only the application's own package prefix is scanned. With
        // it, the annotation's scan list replaces that default.
        String[] packageNames = {myApplication.getClass().getPackage().getName()};
        if (myApplication.getClass().isAnnotationPresent(ApplicationContext.class)) {
            ApplicationContext ac = myApplication.getClass().getAnnotation(ApplicationContext.class);
            packageNames = ac.scan();
        }
        // The order matters. scan fills usables before injectAll reads it, and postInit runs after
        // injection so @PostInit methods see their fields set. started is set before injectAll, so
        // later inject calls are served directly.
        instance.scan(packageNames);
        instance.started = true;
        instance.injectAll();
        instance.postInit();

    }

    /**
     * Matches class names by case-insensitive prefix with no dot boundary, so "com.a" also matches
     * "com.ab.X". Returns an empty set on an I/O or class-loading failure.
     */
    public static Set<Class<?>> getClasspathClasses(Context context, String packageName) {
        Set<Class<?>> classes = new HashSet<>();
        try {
            // Reads class names from the installed APK file and loads each match through the
            // thread's context class loader.
            DexFile dex = new DexFile(context.getApplicationInfo().sourceDir);
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            Enumeration<String> enumeration = dex.entries();
            while (enumeration.hasMoreElements()) {
                String className = enumeration.nextElement();
                if (className.toLowerCase().startsWith(packageName.toLowerCase())) {
                    classes.add(classLoader.loadClass(className));
                }
            }

            dex.close();
            return classes;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return new HashSet<>();
    }

    private void postInit() {
        // The application is stored under three keys, so each object is taken once.
        for (Object object : new HashSet<>(usables.values())) {
            // getMethods lists only public methods, inherited ones included, so a non-public
            // @PostInit method is not run. invoke passes no arguments.
            for (Method method : object.getClass().getMethods()) {
                if (method.isAnnotationPresent(PostInit.class)) {
                    try {
                        method.invoke(object);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    private void injectOne(Object target) {
        Set<Field> use = PropertyUtils.getAnnotatedFields(target, Use.class);
        for (Field field : use) {
            // A @Use field whose type has no entry receives null, overwriting any value it had.
            Object object = usables.get(field.getType());
            field.setAccessible(true);
            try {
                field.set(target, object);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    private void injectAll() {
        for (Object target : clients) {
            injectOne(target);
        }
    }

    private void scan(String[] packageNames) {
        for (String packageName : packageNames) {
            // Overwrites classes, so the annotated set below covers this package only.
            classes = getClasspathClasses(application,  packageName);
            Set<Class<?>> annotatedClasses = getAnnotatedClasses(Manager.class);
            for (Class<?> managedClass : annotatedClasses) {
                System.out.println(managedClass.getCanonicalName());
                try {
                    // Requires a public no-argument constructor. A class without one is skipped
                    // after the error is printed.
                    Constructor<?> ctor = managedClass.getConstructor();
                    Object object = ctor.newInstance();
                    // Each manager is both offered for injection and itself injected.
                    usables.put(managedClass, object);
                    clients.add(object);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Filters the classes loaded by the most recent scan step. classes is null until scan runs.
     */
    public Set<Class<?>> getAnnotatedClasses(Class annotation) {
        Set<Class<?>> classes = new HashSet<>();
        for (Class<?> cls : this.classes) {
            if (cls.isAnnotationPresent(annotation)) {
                classes.add(cls);
            }
        }
        return classes;
    }
}
