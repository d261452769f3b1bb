/*
 * start binds the server on a free port, copies the test classpath's application.properties with
 * the Mongo host pointed at that port, and can override the output executor. useProperties then
 * installs a class loader that answers application.properties with the temporary copy. The change
 * affects only the calling thread and lasts until the next call, so it must happen before the code
 * under test reads its settings.
 */
package cn.talbevo.platform.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;
import java.util.concurrent.Callable;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Test helper: an in-process MongoDB (mongo-java-server) on a free loopback port, and an
 * application.properties pointing at it, served through the context class loader that
 * TaskConfig reads.
 */
public class TestMongo {

	public static MongoServer start(String outputExecutor, URL... jars) throws IOException {
		MongoServer server = new MongoServer(new MemoryBackend());
		// Binds on a free port and returns the address, whose port goes into the properties.
		int port = server.bind().getPort();
		Properties properties = new Properties();
		try (InputStream in = TestMongo.class.getClassLoader().getResourceAsStream("application.properties")) {
			properties.load(in);
		}
		properties.setProperty("mongodb.task.host", "127.0.0.1:" + port);
		if (outputExecutor != null) {
			properties.setProperty("output.jobinfo.executor", outputExecutor);
		}
		useProperties(properties, jars);
		return server;
	}

	public static void useProperties(Properties properties, URL... jars) throws IOException {
		File file = File.createTempFile("application", ".properties");
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		}
		final URL url = file.toURI().toURL();
		// The test class loader is the parent and is asked first, so the extra jars only add
		// classes the test classpath lacks.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(jars, TestMongo.class.getClassLoader()) {
			@Override
			public URL getResource(String name) {
				// Only this name is redirected. Other resources, and getResources lookups such as
				// the scanner's, go through the normal path.
				return "application.properties".equals(name) ? url : super.getResource(name);
			}
		});
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 100 ms for up to 15 s, then fails the test with an AssertionError.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(100);
		}
	}
}
