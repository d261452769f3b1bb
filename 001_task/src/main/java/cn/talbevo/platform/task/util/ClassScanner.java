/*
 * Asks the class loader for every resource at the package's path and handles each one by URL
 * protocol: file URLs are walked as directories, and jar URLs are read entry by entry. Classes are
 * loaded without being initialized and are gathered in a LinkedHashSet, so a class found twice is
 * kept once and the order follows discovery. Failures are printed and skipped, so the result can
 * be partial or empty rather than an exception.
 */
package cn.talbevo.platform.task.util;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 扫描 classpath 上某个包的类，类目录和 jar 包中的都能找到
 */
public class ClassScanner {

	/**
	 * Captured when the scanner is constructed, so a later change of the thread's context loader
	 * does not affect it. Both the resource lookup and Class.forName use this loader.
	 */
	private ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

	/**
	 * @param packageName 包名，如 a.b.c
	 * @param recursive 是否包括子包
	 */
	public Set<Class<?>> getClassOfPackage(String packageName, boolean recursive) {
		Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
		// Resource lookups use slash paths: a.b.c becomes a/b/c.
		String packagePath = packageName.replace('.', '/');
		try {
			Enumeration<URL> urls = classLoader.getResources(packagePath);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					// The URL path is percent-encoded, so it is decoded (for example %20 back to a
					// space) before it becomes a File.
					findInFolder(packageName, new File(URLDecoder.decode(url.getFile(), "UTF-8")), recursive, classes);
				} else if ("jar".equals(url.getProtocol())) {
					// The connection yields the whole JarFile, so findInJar filters its entries by
					// path prefix. Protocols other than file and jar are skipped.
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					findInJar(packagePath, jar, recursive, classes);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return classes;
	}

	private void findInFolder(String packageName, File folder, boolean recursive, Set<Class<?>> classes) {
		// listFiles returns null when the path is not a readable directory; in that case nothing
		// is added.
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (recursive) {
					// Appends the directory name, so class names found below stay fully qualified.
					findInFolder(packageName + "." + file.getName(), file, recursive, classes);
				}
			} else if (file.getName().endsWith(".class")) {
				// Drops the 6 characters of ".class", so Foo.class becomes a.b.c.Foo. Inner class
				// files such as Foo$Bar.class are loaded as well.
				addClass(packageName + "." + file.getName().substring(0, file.getName().length() - 6), classes);
			}
		}
	}

	private void findInJar(String packagePath, JarFile jar, boolean recursive, Set<Class<?>> classes) {
		Enumeration<JarEntry> entries = jar.entries();
		while (entries.hasMoreElements()) {
			String name = entries.nextElement().getName();
			// The trailing slash keeps package a/bc from matching a/b.
			if (!name.endsWith(".class") || !name.startsWith(packagePath + "/")) {
				continue;
			}
			// 不包括子包时，只取包下直接的类
			if (!recursive && name.lastIndexOf('/') > packagePath.length()) {
				continue;
			}
			// Turns the entry path into a class name: a/b/C.class becomes a.b.C.
			addClass(name.substring(0, name.length() - 6).replace('/', '.'), classes);
		}
	}

	private void addClass(String className, Set<Class<?>> classes) {
		try {
			// Passing false means no static initializer runs during the scan. Throwable is caught
			// because loading can fail with errors such as NoClassDefFoundError, which is not an
			// Exception.
			classes.add(Class.forName(className, false, classLoader));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
