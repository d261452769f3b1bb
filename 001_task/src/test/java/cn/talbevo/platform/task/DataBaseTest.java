/*
 * Runs against an in-memory MongoDB and a started TaskContainer with the output executor from
 * application.properties and no stored jobs. Records are written directly through
 * OutputJobToDataBaseService and read back through DataFactory's executor, to check paging,
 * newest-first order and filters. All tests share one server and database, so each uses its own
 * job ids, groups and collection names to keep its totals apart.
 */
package cn.talbevo.platform.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mongodb.BasicDBObject;

import cn.talbevo.platform.task.db.DBUtil;
import cn.talbevo.platform.task.quartz.JobEntity;
import cn.talbevo.platform.task.quartz.JobExecutedEntity;
import cn.talbevo.platform.task.quartz.data.DataFactory;
import cn.talbevo.platform.task.quartz.data.OutputJobInfoExecutor;
import cn.talbevo.platform.task.quartz.data.OutputJobToDataBaseService;
import cn.talbevo.platform.task.quartz.vo.JobLifecycleHistory;
import cn.talbevo.platform.task.quartz.vo.Pagination;
import de.bwaldvogel.mongo.MongoServer;

/**
 * The history queries and DBUtil's helpers, on a service started with no stored jobs.
 */
public class DataBaseTest {

	private static MongoServer server;

	@BeforeClass
	public static void start() throws Exception {
		// Passing null keeps the configured output executor. This must run before
		// TaskContainer.start, which reads the properties it installs.
		server = TestMongo.start(null);
		TaskContainer.start();
	}

	@AfterClass
	public static void stop() {
		// Shuts the container down while its database is still reachable.
		TaskContainer.shutdown();
		server.shutdownNow();
	}

	/**
	 * Only jobId, group and finalFireTime vary between records, so the filters and the sort key
	 * can be told apart. Name n, status NORMAL and runtime 7 are fixed.
	 */
	private static JobExecutedEntity record(String jobId, String group, long finalFireTime) {
		JobExecutedEntity jee = new JobExecutedEntity();
		jee.setJobId(jobId);
		jee.setJobGroup(group);
		jee.setJobName("n");
		jee.setStatus("NORMAL");
		jee.setRuntime(7);
		jee.setFinalFireTime(new Date(finalFireTime));
		return jee;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void executedHistoryIsPagedNewestFirstAndFiltered() {
		// Saved out of time order (1000, 3000, 2000), so the expected order can only come from
		// sorting on finalFireTime, not from insertion.
		OutputJobToDataBaseService.saveJobExecHistory(record("JOB1", "g1", 1000));
		OutputJobToDataBaseService.saveJobExecHistory(record("JOB1", "g1", 3000));
		OutputJobToDataBaseService.saveJobExecHistory(record("JOB1", "g1", 2000));
		OutputJobToDataBaseService.saveJobExecHistory(record("JOB2", "g2", 4000));
		OutputJobInfoExecutor output = DataFactory.getOutputJobInfoExecutor();

		// A null group and an empty name still count all four records.
		Map<String, Object> all = output.getJobExecutedHistory(1, 3, null, "", null, null, null);
		assertEquals(4, ((Pagination) all.get("page")).getTotal());
		List<JobExecutedEntity> list = (List<JobExecutedEntity>) all.get("list");
		assertEquals(3, list.size());
		// Newest first: 4000 (JOB2), then 3000, then 2000 as the third row. 1000 falls to page 2,
		// whose single row the next assertion checks.
		assertEquals(4000, list.get(0).getFinalFireTime().getTime());
		assertEquals(3000, list.get(1).getFinalFireTime().getTime());
		assertEquals(7, list.get(1).getRuntime());
		assertEquals(1, ((List<?>) output.getJobExecutedHistory(2, 3, null, null, null, null, null).get("list")).size());

		// JOB2 fails the group and job filters, and 1000 lies before the range. That leaves 2000
		// and 3000, which shows both ends of the range are inclusive.
		Map<String, Object> filtered = output.getJobExecutedHistory(1, 10, "g1", "n", new Date(2000), new Date(3000), "JOB1");
		assertEquals(2, ((Pagination) filtered.get("page")).getTotal());
		list = (List<JobExecutedEntity>) filtered.get("list");
		assertEquals(3000, list.get(0).getFinalFireTime().getTime());
		assertEquals(2000, list.get(1).getFinalFireTime().getTime());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void lifecycleHistoryIsPagedNewestFirstAndFiltered() throws Exception {
		JobEntity job = new JobEntity();
		job.setJobId("JOB3");
		job.setJobGroup("g3");
		// Taken before either save, so the range from begin to now covers both records.
		Date begin = new Date();
		OutputJobToDataBaseService.saveJobLifecycleHistory(job, "ADD");
		// Keeps the two saves apart in time, so the newest-first order between them is fixed.
		Thread.sleep(20);
		OutputJobToDataBaseService.saveJobLifecycleHistory(job, "PAUSE");
		OutputJobInfoExecutor output = DataFactory.getOutputJobInfoExecutor();

		// With a page size of 1 the total is still 2, and the one row shown is the later PAUSE.
		Map<String, Object> all = output.getJobLifecycleHistory(1, 1, null, null, null, null, null, null);
		assertEquals(2, ((Pagination) all.get("page")).getTotal());
		assertEquals("PAUSE", ((List<JobLifecycleHistory>) all.get("list")).get(0).getAction());
		// Group g3, the range, action ADD and JOB3 together leave only the first record.
		List<JobLifecycleHistory> list = (List<JobLifecycleHistory>) output
				.getJobLifecycleHistory(1, 10, "g3", null, begin, new Date(), "ADD", "JOB3").get("list");
		assertEquals(1, list.size());
		assertEquals("JOB3", list.get(0).getJobId());
	}

	@Test
	public void counterAndCollectionHelpers() {
		// A named counter starts at 1 and rises by 1 on each call.
		assertEquals(1, DBUtil.nextValue("test"));
		assertEquals(2, DBUtil.nextValue("test"));
		// Creates a collection explicitly, then checks that it exists and that a document inserted
		// into it is counted.
		DBUtil.createCollection("created", new BasicDBObject());
		assertTrue(DBUtil.CollectionExists("created"));
		DBUtil.getColl("created").insert(new BasicDBObject("a", 1));
		assertEquals(1, DBUtil.getColl("created").count());
	}
}
