/*
 * Integration tests that start an in-memory Mongo server and the Standalone console on a free port
 * in a background thread, then drive the console's pages and *.do endpoints over plain HTTP and
 * check the JSON replies. Jobs are added with ParamJob, which records each run's jobParam in the
 * shared lastParam map, so tests can wait for a scheduled or manual run. The start method must see
 * /_ping answer ok before any test runs, and shutdown stops the console before the Mongo server.
 * All tests share one console, and each test uses its own job names.
 */
package cn.talbevo.platform.task.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobExecutionContext;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.talbevo.platform.task.TestMongo;
import cn.talbevo.platform.task.quartz.JobEntity;
import cn.talbevo.platform.task.quartz.SchedulerUtil;
import cn.talbevo.platform.task.quartz.job.PlatformJob;
import de.bwaldvogel.mongo.MongoServer;

/**
 * The console started by Standalone on a free port, over HTTP.
 */
public class ConsoleTest {

	/** The jobParam of each job's last run, by job name. */
	static final Map<String, String> lastParam = new ConcurrentHashMap<String, String>();

	/**
	 * Run by the scheduler: it reads the JobEntity stored under SchedulerUtil.JOB_DATAMAP and
	 * records its jobParam under the job's name, a null param being stored as the string "null".
	 */
	public static class ParamJob implements PlatformJob {
		@Override
		public void execute(JobExecutionContext context) {
			JobEntity job = (JobEntity) context.getMergedJobDataMap().get(SchedulerUtil.JOB_DATAMAP);
			lastParam.put(job.getJobName(), String.valueOf(job.getJobParam()));
		}
	}

	/**
	 * Shared by all tests and set once in start.
	 */
	private static MongoServer server;
	private static Thread console;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		server = TestMongo.start(null);
		// Port 0 makes the OS pick a free port, whose number is published as the jetty.port
		// property before the console starts.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("jetty.port", String.valueOf(socket.getLocalPort()));
		}
		base = "http://127.0.0.1:" + System.getProperty("jetty.port");
		// The console runs in its own thread, so startup errors are only printed, and readiness is
		// learned by polling /_ping.
		console = new Thread(() -> {
			try {
				Standalone.main(new String[] { "/" });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		console.start();
		// Polls until /_ping answers ok; a refused connection counts as not yet ready.
		TestMongo.waitFor(() -> {
			try {
				return "ok".equals(get("/_ping"));
			} catch (IOException e) {
				return false;
			}
		});
	}

	@AfterClass
	public static void shutdown() throws Exception {
		// Waits up to 10 seconds for the console thread, then stops Mongo; the assertion fails if
		// the thread is still alive.
		Standalone.shutdown();
		console.join(10000);
		server.shutdownNow();
		assertFalse(console.isAlive());
	}

	private static String get(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		// A non-200 answer returns its status code as text, e.g. "404", so tests compare it
		// instead of catching the exception the input stream would throw.
		if (connection.getResponseCode() != 200) {
			return String.valueOf(connection.getResponseCode());
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Calls a *.do with name, value pairs as parameters. */
	private static JsonObject call(String path, String... params) throws IOException {
		StringBuilder query = new StringBuilder();
		// Pairs are read two at a time, so params must have even length; only values are encoded,
		// e.g. ("jobName", "a b") gives "?jobName=a+b".
		for (int i = 0; i < params.length; i += 2) {
			query.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return JsonParser.parseString(get(path + query)).getAsJsonObject();
	}

	/** Adds a job; the first value of a parameter counts, so more overrides the defaults. */
	private static JsonObject add(String jobName, String cron, String... more) throws IOException {
		String[] params = { "taskId", "t1", "jobGroup", "console", "jobName", jobName, "cronExpression", cron,
				"jobClass", ParamJob.class.getName(), "jobParam", "p1" };
		String[] all = new String[params.length + more.length];
		// The extra pairs go first: with more = {"priority", "-1"} the query begins
		// "?priority=-1&taskId=t1", and a repeated name such as jobClass carries the caller's
		// value first.
		System.arraycopy(more, 0, all, 0, more.length);
		System.arraycopy(params, 0, all, more.length, params.length);
		return call("/job/add.do", all);
	}

	private static JsonObject load(String jobName) throws IOException {
		// Every helper job lives in the console group, so only the name varies.
		return call("/job/load.do", "jobGroup", "console", "jobName", jobName).getAsJsonObject("data");
	}

	private static boolean contains(JsonArray jobs, String jobName) {
		// Linear scan over each element's jobName, returning true on the first match.
		for (JsonElement job : jobs) {
			if (jobName.equals(job.getAsJsonObject().get("jobName").getAsString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pingAndResources() throws Exception {
		assertEquals("ok", get("/_ping"));
		assertTrue(get("/job/add.html").contains("add.do"));
		assertTrue(get("/job/view.html").contains("history.do"));
		assertTrue(get("/job/update.html").contains("update.do"));
		// The script is served by ResourceJs; a missing script comes back as "404" through get's
		// status fallback.
		assertTrue(get("/job/job.js").contains("function run("));
		assertEquals("404", get("/job/missing.js"));
	}

	@Test
	public void addedJobIsStoredScheduledAndRuns() throws Exception {
		// A cron firing every second lets ParamJob run soon, so the wait for p1 ends quickly.
		JsonObject result = add("added", "* * * * * ?");
		assertTrue(result.toString(), result.get("success").getAsBoolean());
		// The stored jobId must be JOB followed by eight digits.
		assertTrue(load("added").get("jobId").getAsString().matches("JOB\\d{8}"));
		assertTrue(contains(call("/job/list.do").getAsJsonArray("data"), "added"));
		TestMongo.waitFor(() -> "p1".equals(lastParam.get("added")));

		// Adding the same group and name again must fail with the duplicate message.
		JsonObject duplicate = add("added", "* * * * * ?");
		assertFalse(duplicate.get("success").getAsBoolean());
		assertEquals("分组与job名已同时存在，请换一个试试。", duplicate.get("message").getAsString());
	}

	@Test
	public void errorsAnswerResultError() throws Exception {
		// jobGroup is omitted entirely, and the whole reply is compared, including data null.
		JsonObject noGroup = call("/job/add.do", "jobName", "n", "cronExpression", "* * * * * ?", "jobClass", ParamJob.class.getName());
		assertEquals("{\"success\":false,\"message\":\"参数[jobGroup]不能为空！\",\"data\":null}", noGroup.toString());
		// The expected message names the rejected value, not the parameter.
		assertEquals("参数[-1]只能为整型数字！", add("negative", "* * * * * ?", "priority", "-1").get("message").getAsString());
		assertEquals("参数[jobId]不能为空！", call("/job/update.do", "taskId", "t1").get("message").getAsString());
		JsonObject badClass = add("badClass", "* * * * * ?", "jobClass", "no.such.Job");
		assertFalse(badClass.get("success").getAsBoolean());
		assertTrue(badClass.get("message").getAsString().contains("no.such.Job"));
	}

	@Test
	public void jobIsManagedByItsId() throws Exception {
		// A cron in 2099 does not fire during the test, so runs come only from executeWithParams.
		add("managed", "0 0 0 1 1 ? 2099");
		String jobId = load("managed").get("jobId").getAsString();

		assertTrue(call("/job/pause.do", "jobId", jobId).get("success").getAsBoolean());
		assertEquals("PAUSED", load("managed").get("status").getAsString());
		// The list page must offer resume for a paused job and pause for a running one, keyed by
		// jobId.
		assertTrue(get("/job/list.html").contains("resume(\"" + jobId + "\""));
		call("/job/resume.do", "jobId", jobId);
		assertEquals("NORMAL", load("managed").get("status").getAsString());
		assertTrue(get("/job/list.html").contains("pause(\"" + jobId + "\""));

		// The second wait lets the status return to NORMAL before the ADD events are counted.
		call("/job/executeWithParams.do", "jobId", jobId, "jobParam", "p2");
		TestMongo.waitFor(() -> "p2".equals(lastParam.get("managed")));
		TestMongo.waitFor(() -> "NORMAL".equals(load("managed").get("status").getAsString()));
		// running now does not add the job again
		assertEquals(1, call("/job/lifecycle/history.do", "jobId", jobId, "action", "ADD").getAsJsonObject("data")
				.getAsJsonObject("page").get("total").getAsInt());

		JsonObject updated = call("/job/update.do", "jobId", jobId, "taskId", "t1", "jobGroup", "console", "jobName", "managed",
				"cronExpression", "0 0 0 2 1 ? 2099", "jobClass", ParamJob.class.getName(), "jobParam", "p3");
		assertTrue(updated.toString(), updated.get("success").getAsBoolean());
		assertEquals("p3", load("managed").get("jobParam").getAsString());
		assertEquals("0 0 0 2 1 ? 2099", load("managed").get("cronExpression").getAsString());
		// a failed update keeps the old job scheduled, paused as it was
		call("/job/pause.do", "jobId", jobId);
		JsonObject badCron = call("/job/update.do", "jobId", jobId, "taskId", "t1", "jobGroup", "console", "jobName", "managed",
				"cronExpression", "bad", "jobClass", ParamJob.class.getName());
		assertFalse(badCron.get("success").getAsBoolean());
		assertEquals("PAUSED", load("managed").get("status").getAsString());

		// Both memory/list.do and list.do are checked after removal, so the job must leave the
		// scheduler and the stored list.
		assertTrue(contains(call("/job/memory/list.do").getAsJsonArray("data"), "managed"));
		call("/job/remove.do", "jobId", jobId);
		assertFalse(contains(call("/job/memory/list.do").getAsJsonArray("data"), "managed"));
		assertFalse(contains(call("/job/list.do").getAsJsonArray("data"), "managed"));
	}

	@Test
	public void historyCalls() throws Exception {
		add("history", "* * * * * ?");
		String jobId = load("history").get("jobId").getAsString();
		// Waits for the every-second job to record at least one execution.
		TestMongo.waitFor(() -> call("/job/execute/history.do", "jobId", jobId).getAsJsonObject("data")
				.getAsJsonObject("page").get("total").getAsInt() > 0);
		// With pageSize 1 the list must hold exactly one entry, belonging to this job.
		JsonObject executed = call("/job/execute/history.do", "jobId", jobId, "pageSize", "1").getAsJsonObject("data");
		assertEquals(1, executed.getAsJsonArray("list").size());
		assertEquals(jobId, executed.getAsJsonArray("list").get(0).getAsJsonObject().get("jobId").getAsString());
		// A beginTime one hour ahead (now plus 3,600,000 ms) must match no executions, while the
		// unfiltered history must hold at least one.
		String future = String.valueOf(System.currentTimeMillis() + 3600000);
		assertEquals(0, call("/job/execute/history.do", "jobId", jobId, "beginTime", future)
				.getAsJsonObject("data").getAsJsonObject("page").get("total").getAsInt());
		assertTrue(call("/job/execute/history.do").getAsJsonObject("data").getAsJsonObject("page").get("total").getAsInt() > 0);

		// With endTime an hour ahead, the job's single ADD event is still counted.
		JsonObject lifecycle = call("/job/lifecycle/history.do", "jobId", jobId, "action", "ADD", "endTime", future)
				.getAsJsonObject("data");
		assertEquals(1, lifecycle.getAsJsonObject("page").get("total").getAsInt());
		assertTrue(call("/job/lifecycle/history.do").getAsJsonObject("data").getAsJsonObject("page").get("total").getAsInt() > 0);
	}
}
