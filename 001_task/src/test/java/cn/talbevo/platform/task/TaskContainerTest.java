/*
 * Starts StandaloneQuartz against an in-memory MongoDB seeded with eight jobs, one per case:
 * normal, throwing, paused, error, an error job on a daily cron, complete, a one-shot cron 8 s
 * ahead, and another app's job. The tests check how start schedules each status, that runs and
 * failures are written to the job and history collections, that the one-shot job becomes COMPLETE,
 * and that @Init hooks in scanned classes and in a jar were called. All tests share the one
 * started service and database, so they see each other's effects whatever their order.
 */
package cn.talbevo.platform.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import cn.talbevo.platform.task.annotation.Init;
import cn.talbevo.platform.task.quartz.SchedulerUtil;
import cn.talbevo.platform.task.quartz.job.PlatformJob;
import de.bwaldvogel.mongo.MongoServer;

/**
 * Starts the service (surefire sets scanPackage) on stored jobs of every status.
 */
public class TaskContainerTest {

	/**
	 * Does nothing on each fire, so only the scheduler's bookkeeping is observed.
	 */
	public static class CountJob implements PlatformJob {
		@Override
		public void execute(JobExecutionContext context) {
		}
	}

	/**
	 * Every run fails with the message boom, which the tests expect to find as the stored
	 * errorMessage.
	 */
	public static class FailJob implements PlatformJob {
		@Override
		public void execute(JobExecutionContext context) throws JobExecutionException {
			throw new JobExecutionException("boom");
		}
	}

	private static MongoServer server;
	/**
	 * A separate client to the same server, so assertions read the stored documents directly.
	 */
	private static MongoClient client;
	private static DBCollection jobs;
	private static DBCollection history;

	@BeforeClass
	public static void start() throws Exception {
		// The hook jar goes on the context class loader along with the properties, so the package
		// scan can find a class inside a jar.
		server = TestMongo.start(null, hookJar());
		client = new MongoClient(server.getLocalAddress().getHostString(), server.getLocalAddress().getPort());
		jobs = client.getDB("task").getCollection("job");
		history = client.getDB("task").getCollection("job_exec_history");
		String every = "* * * * * ?";
		// The jobs must be in the collection before StandaloneQuartz.main, because the tests
		// expect start to schedule them.
		storeJob("JOB1", "task", "run", every, CountJob.class, "NORMAL");
		// The empty status is scheduled too, as checkExists on fail shows.
		storeJob("JOB2", "task", "fail", every, FailJob.class, "");
		storeJob("JOB3", "task", "paused", every, CountJob.class, "PAUSED");
		storeJob("JOB4", "task", "error", every, CountJob.class, "ERROR");
		// Fires only at midnight, so it stays quiet while the tests run; it exists to be resumed
		// from ERROR.
		storeJob("JOB5", "task", "errorResumed", "0 0 0 * * ?", CountJob.class, "ERROR");
		storeJob("JOB6", "task", "complete", every, CountJob.class, "COMPLETE");
		// Formats a moment 8 s ahead as second, minute, hour, day, month and year fields, so the
		// cron matches exactly once and the trigger then ends.
		String once = new SimpleDateFormat("s m H d M ? yyyy").format(new Date(System.currentTimeMillis() + 8000));
		storeJob("JOB7", "task", "once", once, CountJob.class, "NORMAL");
		// A different appName; storedJobsAreScheduledByStatus expects this job to stay out of the
		// scheduler.
		storeJob("JOB8", "other", "otherApp", every, CountJob.class, "NORMAL");
		// The tests run only after main has returned with the scheduler started.
		StandaloneQuartz.main(new String[0]);
	}

	@AfterClass
	public static void stop() {
		// Stops the service before closing the client and the server it writes to.
		StandaloneQuartz.shutdown();
		client.close();
		server.shutdownNow();
	}

	/**
	 * Writes a job document straight into the job collection, with the job id as _id and fixed
	 * values: taskId t1, group g, param p, priority 5 and stopExecutingWhenException true.
	 */
	private static void storeJob(String id, String appName, String name, String cron, Class<? extends Job> jobClass, String status) {
		jobs.insert(new BasicDBObject("_id", id).append("taskId", "t1").append("appName", appName).append("jobGroup", "g")
				.append("jobName", name).append("cronExpression", cron).append("jobParam", "p").append("jobClass", jobClass.getName())
				.append("priority", 5).append("stopExecutingWhenException", true).append("runtime", 0L).append("status", status));
	}

	private static DBObject storedJob(String id) {
		return jobs.findOne(new BasicDBObject("_id", id));
	}

	/** A jar holding jarhook.JarHook, annotated @Init, for the scan of jars. */
	private static URL hookJar() throws Exception {
		// Compiles a class at test time, so that a real jar rather than a directory holds an @Init
		// class, in its own package jarhook.
		File dir = Files.createTempDirectory("hook").toFile();
		File source = new File(dir, "JarHook.java");
		Files.write(source.toPath(), ("package jarhook; @cn.talbevo.platform.task.annotation.Init public class JarHook {"
				+ " public static void init() { System.setProperty(\"hook.jar\", \"called\"); } }").getBytes("UTF-8"));
		// The compiler needs the annotation on its classpath, and this is the location Init was
		// loaded from.
		String classpath = new File(Init.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// A result of 0 means compilation succeeded. This needs a JDK, because ToolProvider
		// returns no compiler on a plain JRE.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classpath, "-d", dir.getPath(), source.getPath()));
		File jar = new File(dir, "hook.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// The jarhook/ directory entry lets a lookup of the package path find this jar, and
			// with it a jar URL for the scanner.
			out.putNextEntry(new JarEntry("jarhook/"));
			out.putNextEntry(new JarEntry("jarhook/JarHook.class"));
			out.write(Files.readAllBytes(new File(dir, "jarhook/JarHook.class").toPath()));
		}
		return jar.toURI().toURL();
	}

	@Test
	public void initHooksOfScannedPackagesAreCalled() {
		// These properties are set during start by InitHook.init, MethodHook.prepare and the jar's
		// JarHook.init.
		assertEquals("called", System.getProperty("hook.init"));
		// Expects "called", which means the @Init-marked prepare() ran and the class's init() did
		// not overwrite it.
		assertEquals("called", System.getProperty("hook.method"));
		assertEquals("called", System.getProperty("hook.jar"));
	}

	@Test
	public void storedJobsAreScheduledByStatus() {
		// NORMAL jobs and jobs with an empty status are scheduled.
		assertTrue(SchedulerUtil.checkExists("g", "run"));
		assertTrue(SchedulerUtil.checkExists("g", "fail"));
		// A PAUSED job is scheduled but paused, and its stored status stays PAUSED.
		assertEquals("PAUSED", SchedulerUtil.getJob("g", "paused").getStatus());
		assertEquals("PAUSED", storedJob("JOB3").get("status"));
		// ERROR, COMPLETE and other-app jobs are not put in the scheduler.
		assertFalse(SchedulerUtil.checkExists("g", "error"));
		assertFalse(SchedulerUtil.checkExists("g", "complete"));
		assertFalse(SchedulerUtil.checkExists("g", "otherApp"));
	}

	@Test
	public void runIsRecorded() throws Exception {
		// Polls for up to 15 s for the first history record of the every-second job.
		TestMongo.waitFor(() -> history.findOne(new BasicDBObject("jobId", "JOB1")) != null);
		DBObject record = history.findOne(new BasicDBObject("jobId", "JOB1"));
		assertEquals("NORMAL", record.get("status"));
		assertEquals("run", record.get("jobName"));
		assertNotNull(record.get("finalFireTime"));
		// The stored job document also gets its last and next fire times.
		assertNotNull(storedJob("JOB1").get("finalFireTime"));
		assertNotNull(storedJob("JOB1").get("nextFireTime"));
		// The paused job never fires, so it has no history.
		assertEquals(null, history.findOne(new BasicDBObject("jobId", "JOB3")));
	}

	@Test
	public void failingRunStoresErrorAndPausesTheJob() throws Exception {
		// Waits for both the stored status and the history record, because they are separate
		// writes and either can appear first.
		TestMongo.waitFor(() -> "ERROR".equals(storedJob("JOB2").get("status"))
				&& history.findOne(new BasicDBObject("jobId", "JOB2")) != null);
		assertEquals("boom", storedJob("JOB2").get("errorMessage"));
		assertEquals("ERROR", history.findOne(new BasicDBObject("jobId", "JOB2")).get("status"));
		// The failing job stays in the scheduler, but paused.
		assertEquals("PAUSED", SchedulerUtil.getJob("g", "fail").getStatus());
	}

	@Test
	public void endedTriggerStoresComplete() throws Exception {
		// The one-shot cron fires about 8 s after seeding. After that last fire the job is stored
		// as COMPLETE and a COMPLETE lifecycle record is written.
		TestMongo.waitFor(() -> "COMPLETE".equals(storedJob("JOB7").get("status")));
		assertNotNull(client.getDB("task").getCollection("job_lifecycle_history")
				.findOne(new BasicDBObject("jobId", "JOB7").append("action", "COMPLETE")));
	}

	@Test
	public void resumingAnErrorJobMissingFromTheSchedulerRecreatesIt() {
		// JOB5 was left out of the scheduler at start because its status was ERROR. Resuming it
		// adds it back and stores NORMAL.
		SchedulerUtil.resumeJob("JOB5");
		assertTrue(SchedulerUtil.checkExists("g", "errorResumed"));
		assertEquals("NORMAL", storedJob("JOB5").get("status"));
	}
}
